/*
 * init reads the PROCESS_ALIVE_MONITOR flag from the cloud-control strategy and logs it in debug
 * mode. It starts nothing and keeps no state; a null strategy throws.
 */
package com.tencent.gcloud.gpm.service;

import android.content.Context;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * The SDK's process-alive monitor. It runs no service of its own here; init only notes whether
 * cloud control asks for it.
 */
public class ServiceAgent {
    public void init(Context context, APMCCStrategy strategy) {
        GPMLogger.d("process alive monitor: " + strategy.isFeatureEnabled("PROCESS_ALIVE_MONITOR"));
    }
}
