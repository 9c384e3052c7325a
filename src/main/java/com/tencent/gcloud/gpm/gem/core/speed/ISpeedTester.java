/*
 * Measures round-trip delay to an address; a short result caps at 32767 ms.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.InetAddress;

interface ISpeedTester {
    /** Round-trip delay to addr in ms, or -1. */
    short getDelay(InetAddress addr, int rttThreshold, int threadNum);

    void setOnDelayListener(IOnGetDelayListener listener);
}
