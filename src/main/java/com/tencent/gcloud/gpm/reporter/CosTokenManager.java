/*
 * Process-wide holder of the latest cosInfo map; each update replaces every entry under the
 * instance lock rather than merging.
 */
package com.tencent.gcloud.gpm.reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Object-storage upload tokens from the report server's "cosInfo" answer.
 */
public class CosTokenManager {
    private static final CosTokenManager INSTANCE = new CosTokenManager();
    private final Map<String, String> mToken = new HashMap<>();

    public static CosTokenManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateCosToken(Map<String, String> cosInfo) {
        // Clearing before putAll means keys missing from the new answer do not survive from an
        // older one.
        mToken.clear();
        mToken.putAll(cosInfo);
    }
}
