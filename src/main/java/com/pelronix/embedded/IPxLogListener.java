/*
 * Receives each log line together with its group and level, as PxLog hands it on.
 */
package com.pelronix.embedded;

/**
 * Takes PxLog's output instead of logcat while registered.
 */
public interface IPxLogListener {
	void LogOutPut(EPxLogGroupType group, EPxLogLevelType level, String message);
}
