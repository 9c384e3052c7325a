/*
 * Log 0, Warn 1, Error 2, Debug 3. Error's mask bit is therefore 1 << 2 = 4.
 */
package com.pelronix.embedded;

/**
 * Log levels in native's numbering; the ordinal is also the bit index of PxLog's level mask.
 */
public enum EPxLogLevelType {
	EPxLogLevelLog,
	EPxLogLevelWarn,
	EPxLogLevelError,
	EPxLogLevelDebug,
}
