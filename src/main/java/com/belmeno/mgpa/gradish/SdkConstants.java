/*
 * Shared constants: the tag the SDK logs under, and the name of the cloud control file.
 */
package com.belmeno.mgpa.gradish;

public class SdkConstants {

    public static final String LOG_TAG = "MGPA";

    /**
     * The cloud control file in SdkUtil.getCacheDir(): JSON with the "switch" and "config" objects.
     */
    public static final String CONTROL_FILE_NAME = "mgpa_control.json";
}
