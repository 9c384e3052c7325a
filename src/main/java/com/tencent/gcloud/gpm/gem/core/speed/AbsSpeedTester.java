/*
 * Base for speed testers that runs the subclass's getDelayInternal and passes the result to an
 * optional listener before returning it.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

abstract class AbsSpeedTester implements ISpeedTester {
    private IOnGetDelayListener mOnGetDelayListener;

    /**
     * Uses nanoTime divided down to milliseconds, which only suits measuring intervals, not
     * wall-clock time.
     */
    protected long getCurrentTimeMills() {
        return System.nanoTime() / 1000000;
    }

    @Override
    public short getDelay(InetAddress addr, int RTTThreshold, int threadNum) {
        short delay = getDelayInternal(addr, RTTThreshold, threadNum);
        // Reads the field once, so a concurrent setOnDelayListener(null) cannot empty it between
        // the check and the call.
        IOnGetDelayListener listener = mOnGetDelayListener;
        if (listener != null) {
            listener.onGetDelay(delay);
        }
        return delay;
    }

    protected abstract short getDelayInternal(InetAddress addr, int RTTThreshold, int threadNum);

    @Override
    public void setOnDelayListener(IOnGetDelayListener listener) {
        mOnGetDelayListener = listener;
    }
}
