/*
 * Sends messages to the script VM through a native method, logging each one first.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * Java face of the MSDK script VM, which runs in the native MSDK core: messages for the scripts
 * are handed to it asynchronously.
 */
public class MSDKScriptVMManager {

    private static native void nativeSendAsyncMessage(String message);

    public static void sendAsyncMessage(String message) {
        // Logs the full message text at debug level before sending it.
        MSDKLog.d("", "send async message to script VM: " + message);
        nativeSendAsyncMessage(message);
    }
}
