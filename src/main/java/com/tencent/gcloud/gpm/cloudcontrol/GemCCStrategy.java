/*
 * Same layering under the module key "GEM": the module must be on, and each feature key falls back
 * to on.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

/**
 * GEM's switches: every feature is on unless cloud control turns it, or the module ("GEM"), off.
 */
public class GemCCStrategy extends CCStrategyTemplate {
    @Override
    public boolean checkModuleEnabled() {
        return getBool("GEM", true);
    }

    @Override
    public boolean isFeatureEnabled(String key) {
        return checkModuleEnabled() && getBool(key, true);
    }
}
