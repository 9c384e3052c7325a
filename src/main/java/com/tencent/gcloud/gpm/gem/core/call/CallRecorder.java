/*
 * Counts how many times each call label is recorded and reports the counts as one event at
 * intervals. record() bumps a per-label counter under a lock on the shared map. A
 * self-rescheduling task on the supplied handler drains the map into a "label:count,..." string,
 * sends it through the report helper, then posts itself again after the current interval. Each
 * activity stop also triggers an immediate report. If the constructor gets a null handler or
 * helper, nothing is scheduled and record() keeps adding to the map.
 */
package com.tencent.gcloud.gpm.gem.core.call;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Map;

public final class CallRecorder {

    private static final String SELF_TAG = "CallRecorder";

    private static final String CALL_STAT_EVENT_NAME = "gsdk_model_call_stat";
    private static final String CALL_STAT_KEY = "mode";
    public static final long DEFAULT_CALL_REPORT_INTERVAL_MILLS = 60 * 1000;
    /**
     * Estimated characters per entry; it only sizes the builder's starting capacity, and the
     * builder grows past it as needed.
     */
    private static final int EACH_CALL_MIN_CAPACITY = 4;

    private Handler mReportHandler = null;
    private GemReportHelper mGemReportHelper;
    private final Map<String, Integer> mCall2CountMap = CollectionCompat.createMap();
    /**
     * Volatile so a value set from another thread is seen by the handler thread when it
     * reschedules; a change applies from the next reschedule on, not to a post already pending.
     */
    private volatile long mCallReportIntervalMills;
    private final Runnable mCallReportTask = new Runnable() {
        @Override
        public void run() {
            try {
                report();
                // Removing pending copies first keeps a single scheduled chain: onActivityStopped
                // posts an extra immediate run, and without this each stop would start another
                // periodic chain.
                mReportHandler.removeCallbacks(mCallReportTask);
                mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);
            } catch (Throwable ex) {
            }
        }
    };

    public CallRecorder(final Handler asyncReportHandler,
                        GemReportHelper gemReportHelper,
                        long callReportIntervalMills) {
        // The do/while(false) lets either null check break out, leaving mReportHandler null and no
        // task scheduled.
        do {
            if (null == asyncReportHandler) {
                break;
            }
            if (null == gemReportHelper) {
                break;
            }

            try {
                // A zero or negative interval falls back to the default; for example 0 gives 60000
                // ms and 5000 stays 5000.
                final long defaultCallReportIntervalMills = (0 >= callReportIntervalMills) ?
                    DEFAULT_CALL_REPORT_INTERVAL_MILLS : callReportIntervalMills;
                mReportHandler = asyncReportHandler;
                mGemReportHelper = gemReportHelper;
                mCallReportIntervalMills = defaultCallReportIntervalMills;
                mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);
                // The stop callback posts the report task to run as soon as possible, flushing
                // pending counts whenever an activity stops.
                ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(){
                    @Override
                    public void onActivityStopped(final Activity activity) {
                        super.onActivityStopped(activity);
                        try {
                            mReportHandler.post(mCallReportTask);
                        } catch (Throwable e) {
                        }
                    }
                });
            } catch (Throwable e) {
            }
        }while(false);
    }

    /**
     * Joins every entry as "key:count" followed by a comma and empties the map inside the same
     * locked block, so counts recorded afterwards land in the next report. Example: {login=2,
     * pay=1} yields "login:2,pay:1", in HashMap iteration order.
     */
    private String callStat2String() {

        StringBuilder builder = new StringBuilder(mCall2CountMap.size() * EACH_CALL_MIN_CAPACITY);

        synchronized (mCall2CountMap) {
            for (final Map.Entry<String, Integer> entry : mCall2CountMap.entrySet()) {
                builder.append(entry.getKey()).append(':').append(entry.getValue()).append(',');
            }
            mCall2CountMap.clear();
        }

        builder.setLength(builder.length() - 1); // delete the last ','
        return builder.toString();
    }

    /**
     * Returns early when nothing was recorded since the last drain, so idle intervals send no
     * event.
     */
    private void report() {
        synchronized (mCall2CountMap) {
            if (mCall2CountMap.isEmpty()) {
                return;
            }
        }

        if (null == mGemReportHelper) {
            return;
        }

        final Map<String, String> params = CollectionCompat.createMap(1);
        params.put(CALL_STAT_KEY, callStat2String());
        mGemReportHelper.reportEvent(CALL_STAT_EVENT_NAME, params);
    }

    /**
     * Null or empty labels are ignored; otherwise the label's count starts at 1 or is incremented,
     * under the same lock that the drain uses.
     */
    public void record (String callStat) {
        if (TextUtils.isEmpty(callStat)) {
            return;
        }

        GPMLogger.d(SELF_TAG + " record: " + callStat);
        synchronized (mCall2CountMap) {
            if (mCall2CountMap.containsKey(callStat)) {
                int corrCount = mCall2CountMap.get(callStat);
                mCall2CountMap.put(callStat, corrCount + 1);
            } else {
                mCall2CountMap.put(callStat, 1);
            }
        }

    }

    /**
     * Same fallback as the constructor: a non-positive value becomes 60000 ms.
     */
    public void setCallReportIntervalMills(long intervalMills) {
        mCallReportIntervalMills = (0 >= intervalMills) ? DEFAULT_CALL_REPORT_INTERVAL_MILLS : intervalMills;
    }

}
