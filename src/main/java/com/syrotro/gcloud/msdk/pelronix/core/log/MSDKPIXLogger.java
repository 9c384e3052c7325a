/*
 * Writes Android log lines under a single tag, each formatted as level, a shared game ID, the
 * current thread ID, a sequence ID and the calling file, line and method, followed by the message.
 * The overloads without a sequence ID generate one, and the others use the given one unless it is
 * null or empty. All methods are static and share gameID and seqNum, so setGameID affects every
 * line written after it.
 */
package com.syrotro.gcloud.msdk.pelronix.core.log;

import android.os.Process;
import android.util.Log;

import java.util.Locale;

public class MSDKPIXLogger {
    /**
     * format takes element 4 of the current thread's trace. The frames before it include format
     * itself and the public d, e, i or w method, so adding another call layer between a caller and
     * format changes which frame is reported.
     */
    private static final int TRACE_STACK_DEPTH = 5;
    private static final String TAG = "MSDKPIX";
    private static final String TYPE_DEBUG = "D";
    private static final String TYPE_ERROR = "E";
    private static final String TYPE_INFO = "I";
    private static final String TYPE_WARNING = "W";

    private static int gameID = 0;
    /**
     * Counter behind genSeqID; the pre-increment makes the first generated ID end in 1.
     */
    private static int seqNum = 0;

    public static void d(String seqID, String msg) {
        Log.d(TAG, format(TYPE_DEBUG, getGameID(), seqID, msg));
    }

    public static void e(String seqID, String msg) {
        Log.e(TAG, format(TYPE_ERROR, getGameID(), seqID, msg));
    }

    public static void i(String seqID, String msg) {
        Log.i(TAG, format(TYPE_INFO, getGameID(), seqID, msg));
    }

    public static void w(String seqID, String msg) {
        Log.w(TAG, format(TYPE_WARNING, getGameID(), seqID, msg));
    }

    public static void d(String msg) {
        String seqID = genSeqID();
        Log.d(TAG, format(TYPE_DEBUG, getGameID(), seqID, msg));
    }

    public static void e(String msg) {
        String seqID = genSeqID();
        Log.e(TAG, format(TYPE_ERROR, getGameID(), seqID, msg));
    }

    public static void i(String msg) {
        String seqID = genSeqID();
        Log.i(TAG, format(TYPE_INFO, getGameID(), seqID, msg));
    }

    public static void w(String msg) {
        String seqID = genSeqID();
        Log.w(TAG, format(TYPE_WARNING, getGameID(), seqID, msg));
    }

    public static void setGameID(int gameID) {
        MSDKPIXLogger.gameID = gameID;
    }

    private static int getGameID() {
        return gameID;
    }

    private static String format(String level, int gameID, String seqID, String msg) {
        String fileName;
        int lineNumber;
        String methodName;
        long threadID = Process.myTid();
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // A trace shorter than five elements falls back to placeholder file and method names and
        // line -1 instead of indexing past the end.
        if (trace.length >= TRACE_STACK_DEPTH) {
            StackTraceElement e = trace[TRACE_STACK_DEPTH - 1];
            fileName = e.getFileName();
            lineNumber = e.getLineNumber();
            methodName = e.getMethodName();
        } else {
            fileName = "Unknown.java";
            lineNumber = -1;
            methodName = "UnknownFunction";
        }

        // The two-argument overloads passed null or "" still get a generated ID here.
        if (seqID == null || seqID.length() <= 0) {
            seqID = genSeqID();
        }

        return String.format(Locale.getDefault(), "[%s][MSDK][%d][%d][%s](%s:%d) %s : %s", level, gameID, threadID, seqID, fileName, lineNumber, methodName, msg);
    }

    /**
     * Example: with game ID 7, currentTimeMillis 1234567 and two earlier calls, the result is
     * "7-00000000-0000-0000-0000-000000000000-1234-3", because the millis are cut to whole
     * seconds.
     */
    private static String genSeqID() {
        return String.format(Locale.getDefault(), "%d-00000000-0000-0000-0000-000000000000-%d-%d", getGameID(), System.currentTimeMillis() / 1000, ++seqNum);
    }
}
