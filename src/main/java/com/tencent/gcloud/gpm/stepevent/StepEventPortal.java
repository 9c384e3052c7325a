/*
 * Accepts step events from callers, timestamps them, and hands them to a background
 * StepEventProcessor through a shared StepInfoQueue and Semaphore. Every push onto the queue is
 * paired with one semaphore release, so the permit count tracks queued entries and the worker
 * wakes once per entry. The worker thread is created lazily on the first postStepEvent call. Link
 * markers queued by linkSession before then wait in the queue until it starts.
 */
package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

public class StepEventPortal {
    private StepInfoQueue mBufferedEventQueue ;
    private Context             mContext;
    private Semaphore           mProcessSemaphore = null;
    private StepEventProcessor  mStreamEventProcessor ;
    private Random              mRandomGen;
    private SessionState        mSessionState;
    /**
     * Last stepTime per event category, used to compute the gap between consecutive steps of the
     * same category.
     */
    private Map<String,Long> mStepSpanTimeMap;

    public StepEventPortal(Context context, SessionState sessionState) {
        mContext = context;
        mBufferedEventQueue = new StepInfoQueue();
        // Starts at zero permits so the worker blocks until something is queued.
        mProcessSemaphore = new Semaphore(0);
        mRandomGen = new Random();
        mStreamEventProcessor = null;
        mStepSpanTimeMap = new HashMap<String, Long>();
        mSessionState = sessionState;
    }

    public void linkSession(String eventCategory) {
        StepInfo stepInfo = new StepInfo();
        stepInfo.isLinked = true;
        stepInfo.eventCategory = eventCategory;
        mBufferedEventQueue.pushStepInfo(stepInfo);
        mProcessSemaphore.release();
    }

    public void postStepEvent(String eventCategory, int stepId,
                              int stepStatus, int stepCode,
                              String stepMsg, String extDefinedKey) {
        // This runs before the category check, so even a call rejected for a null category starts
        // the worker.
        if (mStreamEventProcessor == null) {
            mStreamEventProcessor = new StepEventProcessor(mBufferedEventQueue,
                    mProcessSemaphore, mContext, mSessionState);
            mStreamEventProcessor.startProcess();
        }

        if (eventCategory == null) {
            GPMLogger.e("EventCategory is NULL");
            return;
        }

        if (stepMsg == null || stepMsg.length() == 0) {
            stepMsg = "NA";
        }

        if (extDefinedKey == null || extDefinedKey.length() == 0) {
            extDefinedKey = "NA";
        }

        StepInfo stepInfo = new StepInfo();

        stepInfo.eventCategory = eventCategory;
        stepInfo.stepId = stepId;
        stepInfo.stepStatus = stepStatus;
        stepInfo.stepCode = stepCode;
        stepInfo.stepMsg = stepMsg;
        stepInfo.extDefinedKey = extDefinedKey;

        stepInfo.stepTime = System.currentTimeMillis();
        // Example: a first "login" step at 1000 ms gets span 0, and the next "login" step at 1250
        // ms gets 250. Other categories keep their own timers.
        Long previousStepTime = mStepSpanTimeMap.get(eventCategory);
        if (previousStepTime != null) {
            stepInfo.stepSpanTime = stepInfo.stepTime - previousStepTime;
        } else {
            stepInfo.stepSpanTime = 0L;
        }

        mStepSpanTimeMap.put(eventCategory, stepInfo.stepTime);

        stepInfo.stepRandom = mRandomGen.nextInt();

        mBufferedEventQueue.pushStepInfo(stepInfo);
        mProcessSemaphore.release();
    }
}
