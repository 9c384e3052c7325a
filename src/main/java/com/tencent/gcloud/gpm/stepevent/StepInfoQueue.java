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

        // Takes the newest entry, so a backlog drains last in, first out.
        return mStepInfoQueue.removeLast();
    }

    public synchronized boolean pushStepInfo(StepInfo stepInfo) {
        if (stepInfo == null) {
            return false;
        }

        mStepInfoQueue.add(stepInfo);

        return true;
    }
}
