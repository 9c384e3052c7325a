/*
 * Collects staged login events per type and hands each finished sequence to the ReportHints
 * callback as a flat string map. init must run first, since record throws until a callback is set.
 * record stores each event in the shared hub. When an event ends its sequence, record drains that
 * type and reports it with isBack 0. When an activity stops, a task posted to the report handler
 * drains the buffered types and reports them with isBack 1. Custom params added per type go into
 * that type's next report and are then cleared.
 */
package com.tencent.gcloud.gpm.gem.core.login;

import android.app.Activity;
import android.os.Handler;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoginEventRecorder {
    private static LoginEventHub sEventHub = new LoginEventHub();
    /**
     * Extra key/value pairs per type, merged into that type's next report and emptied afterwards.
     */
    private static Map<String, Map<String, String>> customMap_InLogin = new ConcurrentHashMap<>();
    private static ReportHints sReportHints = null;
    private static Handler sReportHandler = null;

    /**
     * The first call for a type stores the given map itself. Later calls merge into it, so a
     * repeated key keeps the latest value.
     */
    public static void addCustomParams(String type, Map<String, String> param) {
        if (customMap_InLogin != null) {
            Map<String, String> customs = customMap_InLogin.get(type);
            if (customs != null) {
                customs.putAll(param);
            } else {
                customMap_InLogin.put(type, param);
            }
        }
    }

    /**
     * Builds "isBack" as 1 or 0, then two keys per event: "s<stage>" as "<succeeded>_<extraMsg>"
     * and "t<stage>" as the delay since the previous stage. For example, stage 2 succeeding with
     * extraMsg "ok" after 150 gives s2=true_ok and t2=150. A repeated stage overwrites its earlier
     * keys. Custom params go in last and win on a key clash. The capacity is two keys per event,
     * plus one, plus the custom count.
     */
    private static Map<String, String> events2Map(String type, List<LoginEvent> events, boolean isBack) {
        if (events.isEmpty()) {
            return Collections.emptyMap();
        }

        int size = 0;
        if (customMap_InLogin.get(type) != null) {
            size = customMap_InLogin.get(type).size();
        }
        Map<String, String> result = CollectionCompat.createMap(2 * events.size() + 1 + size);

        result.put("isBack", String.valueOf(isBack ? 1 : 0));
        for (LoginEvent event: events) {
            result.put("s" + event.stage, event.succeeded + "_" + event.extraMsg);
            result.put("t" + event.stage, String.valueOf(event.delayFromLastStage));
        }

        Map<String, String> customs = customMap_InLogin.get(type);
        if (customs != null) {
            result.putAll(customs);
            // Cleared so each set of custom params is reported once.
            customs.clear();
        }

        return result;
    }

    public static void init(Handler reportHandler, ReportHints reportHints) {
        if (reportHints == null) {
            throw new IllegalArgumentException("reportHints can not be null");
        }
        sReportHandler = reportHandler;
        sReportHints = reportHints;
        LoginEvent.init();
        // Each stop of an activity posts the flush to sReportHandler, off the lifecycle callback.
        // Any error in posting or in the flush is caught.
        ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                try {
                    sReportHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A copy, because consumeAll removes the type from the hub.
                                Set<String> categories = new HashSet<>(sEventHub.getAllEventCategory());

                                for (String type : categories) {
                                    LoginEvent lastEvent = sEventHub.getLastEvent(type);
                                    // Scanning stops at the first type whose last event is missing
                                    // or waits for authorization, so that type and any types after
                                    // it stay buffered.
                                    if (lastEvent == null || lastEvent.nextStageNeedAuthorize) {
                                        break;
                                    }
                                    List<LoginEvent> eventList = sEventHub.consumeAll(type);
                                    sReportHints.needReport(type, events2Map(type, eventList, true));
                                }
                            } catch (Throwable e) {
                                GPMLogger.d("CallRecorder onActivityStopped exception: " + e);
                            }
                        }
                    });
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Throws IllegalStateException before init. An event that does not end its sequence is only
     * stored. Errors from the hub or the callback are logged, not thrown.
     */
    public static void record(String type, int stage, boolean succeeded, boolean nextStageNeedAuthorize, String extraMsg, boolean isLoginResult) {
        if (sReportHints == null) {
            throw new IllegalStateException("LoginEventRecorder has not initialized yet");
        }

        LoginEvent event = new LoginEvent(type, stage, succeeded, nextStageNeedAuthorize, extraMsg, isLoginResult);
        GPMLogger.d("postStepEvent Record " + event);

        try {
            sEventHub.put(type, event);

            if (!event.isEnd()) {
                GPMLogger.dispatch(1, "SetEvent");
            } else {
                if (event.succeeded) {
                    GPMLogger.dispatch(3, "SetEvent");
                } else {
                    GPMLogger.dispatch(2, "SetEvent");
                }

                // The ending event is already in the hub, so the report includes it along with
                // every earlier stage of this type.
                List<LoginEvent> eventList = sEventHub.consumeAllAndReset(type);
                sReportHints.needReport(type, events2Map(type, eventList, false));
            }
        } catch (Exception e) {
            GPMLogger.w(e, "Record event failed");
        }
    }

    public interface ReportHints {
        public void needReport(String type, Map<String, String> events);
    }

}
