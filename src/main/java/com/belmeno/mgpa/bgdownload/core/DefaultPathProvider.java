/*
 * Builds the default pre-download folder from the app context. Any failure in getting the context
 * or its files folder yields the empty string instead of an exception.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import java.io.File;

public class DefaultPathProvider {

    public static final String FOLDER = "predownload";

    /**
     * The app's files folder + "/predownload"; "" while there is no context.
     */
    public static String getDefaultPath() {
        try {
            Context context = AppUtil.getAppContext();
            if (context != null) {
                return new File(context.getFilesDir(), FOLDER).getAbsolutePath();
            }
        } catch (Throwable ignore) {
        }
        return "";
    }
}
