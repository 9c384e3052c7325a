/*
 * One shared Config instance. Its field is volatile, so when a new BgDownloadCloudConfig is put
 * there from another thread, readers see it at once.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgDownloadCloudConfig;

/**
 * The SDK's current cloud configuration.
 */
public class GlobalConfigHolder {

    private static final GlobalConfigHolder INSTANCE = new GlobalConfigHolder();

    public final Config config = new Config();

    public static GlobalConfigHolder getInstance() {
        return INSTANCE;
    }

    public static class Config {

        /**
         * Background pre-download settings; the defaults until the cloud sends others.
         */
        public volatile BgDownloadCloudConfig bgPreDownloadConfig = BgDownloadCloudConfig.createDefaultConfig();
    }
}
