/*
 * Filters and dispatches Java-side log messages and mirrors the native log switches. A message
 * passes OutPutLog only if Java logging is on and the bits for both its group and its level are
 * set in two masks. It then goes to every registered listener, or to Android logcat when none are
 * registered. The Switch methods update the native side and the local masks together, so both
 * apply the same filter.
 */
package com.pelronix.embedded;

import android.util.Log;

import androidx.annotation.Keep;

import com.pelronix.embedded.Native.PxEmbedNative;

import java.io.IOException;
import java.util.ArrayList;

@Keep
public class PxLog {
	static private String gStrLogTag = "[PelroNix Embedded Java]";
	static private boolean gBeOpenJavaLog = true; // 是否开启Java日志
	/**
	 * Starts at -1, with every bit set, so all groups pass until one is switched off; bit n
	 * belongs to the group with ordinal n, so closing ordinal 2 clears the value 4.
	 */
	static private int gIntSwitchGroup = -1; // 开启那几类日志中以位来判断哪几类开启日志
	static private int gIntSwitchType = -1; // 打开那几种日志输出级别
	static private ArrayList<IPxLogListener> gArrayLogListener = new ArrayList<>();	//日志监听器

	static public void EnableJniLog(boolean bEnableJniLog) {
		PxEmbedNative.EnableJniLog(bEnableJniLog);
	}

	static public void EnableJniLogToJava(boolean bJniLogToJava) {
		PxEmbedNative.EnableJniLogToJava(bJniLogToJava);
	}

	static public void EnableJavaLog(boolean bEnableJavaLog) {
		gBeOpenJavaLog = bEnableJavaLog;
	}

	static public void SwitchJniLogGroup(EPxLogGroupType group, boolean bOpen) {
		PxEmbedNative.SwitchJniLogGroup(group, bOpen);
		if (bOpen)
			gIntSwitchGroup |= (1 << group.ordinal());
		else
			gIntSwitchGroup &= ~(1 << group.ordinal());
	}

	static public void SwitchJniLogType(EPxLogLevelType level, boolean bOpen) {
		PxEmbedNative.SwitchJniLogType(level, bOpen);
		if (bOpen)
			gIntSwitchType |= (1 << level.ordinal());
		else
			gIntSwitchType &= ~(1 << level.ordinal());
	}

	static public void Debug(String str) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelDebug, str);
	}

	static public void Log(String str) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelLog, str);
	}

	static public void Warn(String str) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelWarn, str);
	}

	static public void Error(String str) {
		OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelError, str);
	}

	/**
	 * Returns the same listener so the caller can keep it for RemoveLogListener.
	 */
	static public IPxLogListener AddLogListener(IPxLogListener listener) {
		synchronized (gArrayLogListener) {
			gArrayLogListener.add(listener);
			return listener;
		}		
	}
	
	static public void RemoveLogListener(IPxLogListener listener) {
		synchronized (gArrayLogListener) {
			gArrayLogListener.remove(listener);
		}
	}
	
	static private void CallLogListener(EPxLogGroupType group, EPxLogLevelType level, String message) {
		ArrayList<IPxLogListener> arrayTempListener = null;
		
		synchronized (gArrayLogListener) {
			// Listeners are called on a snapshot taken under the lock, so a listener may add or
			// remove listeners during its callback, and the lock is not held while they run.
			arrayTempListener = new ArrayList<>(gArrayLogListener);
		}
		for (IPxLogListener temp : arrayTempListener) {
			temp.LogOutPut(group, level, message);
		}
	}
	
	static private void DefaultOutPutLog(EPxLogGroupType group, EPxLogLevelType level, String str) {
		final String message = "[" + group.toString() + "][" + level.toString() + "] " + str;
		final EPxLogLevelType tempLevel = level;
		
		// Logcat calls are made on the main thread; from any other thread the same output is
		// queued through PxEmbedNative.CallInMainThread. Levels other than debug, warn and error
		// go to Log.i.
		if (PxEmbedNative.IsInMainThread()) {
			switch (tempLevel) {
			case EPxLogLevelDebug:
				Log.d(gStrLogTag, message);
				break;
			case EPxLogLevelWarn:
				Log.w(gStrLogTag, message);
				break;
			case EPxLogLevelError:
				Log.e(gStrLogTag, message);
				break;
			default:
				Log.i(gStrLogTag, message);
				break;
			}
		}
		else {
			PxEmbedNative.CallInMainThread(new PxEmbedNative.PxMainCall() {
				@Override
				public void CallInMainUI() throws IOException {
					switch (tempLevel) {
					case EPxLogLevelDebug:
						Log.d(gStrLogTag, message);
						break;
					case EPxLogLevelWarn:
						Log.w(gStrLogTag, message);
						break;
					case EPxLogLevelError:
						Log.e(gStrLogTag, message);
						break;
					default:
						Log.i(gStrLogTag, message);
						break;
					}
				}
			});
		}
	}
	
	public static boolean OutPutLog(EPxLogGroupType group, EPxLogLevelType level, String str) {
		if (!gBeOpenJavaLog) {
			return false;
		}
		
		// A result of 0 means the group's bit is cleared, so the message is dropped.
		if ((gIntSwitchGroup & (1 << group.ordinal())) <= 0) {
			return false;
		}

		if ((gIntSwitchType & (1 << level.ordinal())) <= 0) {
			return false;
		}
		
		if(gArrayLogListener.size() > 0)
			CallLogListener(group, level, str);
		else
			DefaultOutPutLog(group, level, str);
		return true;
	}
}
