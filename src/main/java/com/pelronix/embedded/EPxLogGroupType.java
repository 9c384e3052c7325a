/*
 * The order is fixed: Core 0, Script 1, Jni 2, Java 3. Java's mask bit is therefore 1 << 3 = 8.
 */
package com.pelronix.embedded;

/**
 * Log groups. The ordinal is sent to native and is the bit index of PxLog's group mask: the first
 * three follow native's numbering, EPxLogGroupJava is the Java side's own.
 */
public enum EPxLogGroupType {
	EPxLogGroupCore,
	EPxLogGroupScript,
	EPxLogGroupJni,
	EPxLogGroupJava,
}
