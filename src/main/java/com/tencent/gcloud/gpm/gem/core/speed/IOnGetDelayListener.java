/*
 * Callback taking a single measured delay as a short.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

interface IOnGetDelayListener {
    void onGetDelay(short delay);
}
