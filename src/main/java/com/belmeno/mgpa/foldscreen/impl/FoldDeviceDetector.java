/*
 * Answers whether the device folds. Either vendor detector settles it first, and only otherwise is
 * the cloud configuration consulted.
 */
package com.belmeno.mgpa.foldscreen.impl;

import com.belmeno.mgpa.foldscreen.FoldScreenCloudConfig;

public class FoldDeviceDetector {

    /**
     * A fold device is one that a vendor detector supports, or one that the cloud control file
     * names as such while the fold-screen feature is switched on.
     */
    public static boolean isFoldDevice() {
        if (PrimaryFoldDetector.isSupported() || SecondaryFoldDetector.isSupported()) {
            return true;
        }
        // A new config object is built on every call that gets this far.
        FoldScreenCloudConfig cloudConfig = new FoldScreenCloudConfig();
        return !cloudConfig.isFoldScreenFeatureNotOpen() && cloudConfig.isFoldDeviceInCloud();
    }
}
