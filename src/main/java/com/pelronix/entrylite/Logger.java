/*
 * Forwards debug, error and warning messages unchanged to the matching PxLog methods.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxLog;

class Logger {
    public static void Debug(String msg) {
        PxLog.Debug(msg);
    }

    public static void Error(String msg) {
        PxLog.Error(msg);
    }

    public static void Warn(String msg) {
        PxLog.Warn(msg);
    }
}
