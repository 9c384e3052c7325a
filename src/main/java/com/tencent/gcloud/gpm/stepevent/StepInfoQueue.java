package com.tencent.gcloud.gpm.stepevent;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Synchronized so the portal and processor threads can share it.
 */
public class StepInfoQueue {

    private Deque<StepInfo> mStepInfoQueue;

    public StepInfoQueue() {
        mStepInfoQueue = new LinkedList<StepInfo>();
    }

    public synchronized StepInfo consumeStepEvent() {
        if (mStepInfoQueue.isEmpty()) {
            return null;
        }

        // Takes the oldest entry, so a backlog drains in posting order and a link marker comes
        // before the events posted after it.
        return mStepInfoQueue.removeFirst();
    }

    public synchronized boolean pushStepInfo(StepInfo stepInfo) {
        if (stepInfo == null) {
            return false;
        }

        mStepInfoQueue.add(stepInfo);

        return true;
    }
}
