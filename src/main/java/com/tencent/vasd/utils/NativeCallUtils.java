/*
 * Declares an empty utility class with no members.
 */
package com.tencent.vasd.utils;

public class NativeCallUtils {
}
