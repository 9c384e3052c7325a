/*
 * Simplest strategy: the module switch "GPM" gates every feature, and each feature key falls back
 * to on through the base class's getBool.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

/**
 * Agent-wide switches: every feature is on unless cloud control turns it, or the whole SDK
 * ("GPM"), off.
 */
public class GPMCCStrategy extends CCStrategyTemplate {
    @Override
    public boolean checkModuleEnabled() {
        return getBool("GPM", true);
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        return checkModuleEnabled() && getBool(key, true);
    }
}
