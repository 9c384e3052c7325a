/*
 * All events share one table of last-stage times keyed by flow type. A non-result stage records
 * its time for the next stage of that type. A result stage removes the entry, so the type's next
 * flow measures from the init time again. init resets that base time and drops every open flow.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * One stage of a login flow. Its delay counts from the flow's previous stage, or from init for a
 * flow's first stage; the flow ends with its result stage.
 */
final class LoginEvent {
    private static long sInitTime = SystemClock.elapsedRealtime();
    private static final Map<String, Long> sLastStageTime = new HashMap<>();

    final String type;
    final int stage;
    final boolean succeeded;
    final boolean nextStageNeedAuthorize;
    final String extraMsg;
    final boolean isLoginResult;
    final long delayFromLastStage;

    LoginEvent(String type, int stage, boolean succeeded, boolean nextStageNeedAuthorize, String extraMsg,
               boolean isLoginResult) {
        this.type = type;
        this.stage = stage;
        this.succeeded = succeeded;
        this.nextStageNeedAuthorize = nextStageNeedAuthorize;
        this.extraMsg = extraMsg;
        this.isLoginResult = isLoginResult;
        long now = SystemClock.elapsedRealtime();
        synchronized (sLastStageTime) {
            // put returns the previous stamp and stores now, while remove returns the previous
            // stamp and ends the flow. With init at 1000 ms, stages at 1500 and 2300 and a result
            // at 2500 give delays of 500, 800 and 200.
            Long last = isLoginResult ? sLastStageTime.remove(type) : sLastStageTime.put(type, now);
            delayFromLastStage = now - (last != null ? last : sInitTime);
        }
    }

    static void init() {
        synchronized (sLastStageTime) {
            sInitTime = SystemClock.elapsedRealtime();
            sLastStageTime.clear();
        }
    }

    boolean isEnd() {
        return isLoginResult;
    }

    @Override
    public String toString() {
        return "LoginEvent{" + type + " s" + stage + " " + succeeded + "_" + extraMsg + " t=" + delayFromLastStage
                + (nextStageNeedAuthorize ? " auth" : "") + (isLoginResult ? " end" : "") + "}";
    }
}
