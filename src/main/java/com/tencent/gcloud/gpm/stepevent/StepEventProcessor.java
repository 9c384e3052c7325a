/*
 * Runs on its own thread, draining step entries that StepEventPortal queues and forwarding each
 * one to native code for reporting. The loop blocks on the shared semaphore and takes the oldest
 * queue entry. It then either records a link marker for that entry's category, or adds network
 * type and session ids to the step before sending it. Link state lives only in this worker, so a
 * marker affects only steps dequeued after it.
 */
package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class StepEventProcessor implements Runnable{

    private StepInfoQueue mStepEventQueue;
    private Context       mContext = null;
    private Semaphore     mProcessSemaphore;
    /**
     * Categories that received a link marker. Entries are never removed here, so a category stays
     * linked for the worker's lifetime.
     */
    private Map<String, Boolean> mLinkSessionMap = new HashMap<String, Boolean>();
    private SessionState mSessionState;

    public StepEventProcessor(StepInfoQueue stepEventQueue,
                              Semaphore processSemaphore,
                              Context context,
                              SessionState sessionState) {
        mContext = context;
        mProcessSemaphore = processSemaphore;
        mStepEventQueue = stepEventQueue;
        mSessionState = sessionState;
    }

    /**
     * Session ids are read when the worker handles the entry, not when it was posted, so they
     * reflect the session state at processing time.
     */
    private void fillStepEvent(StepInfo stepInfo, boolean isLinked) {
        // The network type comes from the left element of NetworkUtil's result, and is 0 when no
        // context was given.
        if (mContext != null) {
            stepInfo.networkType = (Integer) NetworkUtil.getNetworkState(mContext).getLeft();
        } else {
            stepInfo.networkType = 0;
        }

        stepInfo.sessionId = mSessionState.getSessionId();
        stepInfo.uniqueSessionId = mSessionState.getUniversalSessionId();

        if (isLinked) {
            GPMLogger.i("Linked Session");
            stepInfo.linkedSessionId = mSessionState.getUniversalSessionId();
            stepInfo.isLinked = true;
        }
    }

    @Override
    public void run() {

        while (true) {
            try {
                // An interrupt ends the worker for good; later posts keep queuing, but nothing
                // drains them.
                mProcessSemaphore.acquire();
            } catch (InterruptedException e) {
                GPMLogger.e("Semaphone acquire failed");
                return;
            }

            StepInfo stepInfo = mStepEventQueue.consumeStepEvent();

            if (stepInfo == null) {
                continue;
            }

            if (stepInfo.isLinked) {
                GPMLogger.i("Link session: " + stepInfo.eventCategory);
                String eventCategory = stepInfo.eventCategory;
                if (eventCategory != null && mLinkSessionMap.containsKey(eventCategory) == false) {
                    mLinkSessionMap.put(stepInfo.eventCategory, true);
                }
            } else {
                boolean isLinked = mLinkSessionMap.containsKey(stepInfo.eventCategory);
                fillStepEvent(stepInfo, isLinked);

                // A failure in the native send is logged and the loop moves on, so one bad step
                // does not stop the worker.
                try {
                    GPMNativeHelper.packetAndSendByTDM(stepInfo.eventCategory,
                            stepInfo.stepId, stepInfo.stepStatus, stepInfo.stepCode,
                            stepInfo.stepMsg, stepInfo.networkType,
                            stepInfo.stepTime,
                            (int) stepInfo.stepSpanTime, stepInfo.stepRandom, stepInfo.sessionId, stepInfo.uniqueSessionId,
                            stepInfo.linkedSessionId, stepInfo.extDefinedKey);
                } catch (Exception e) {
                    GPMLogger.e("StepEvent error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Each call starts another thread on this same runnable; the portal calls it once, when it
     * first creates the processor.
     */
    public void startProcess() {
        Thread thread;
        thread = new Thread(this);
        thread.setName("APM-StepEvent Processing Thread");
        thread.start();
    }
}
