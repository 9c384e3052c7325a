/*
 * Gives the cache folder where the control file lives, and a decrypt step for that file that
 * always yields null after logging a warning.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;

import com.belmeno.mgpa.gradish.SdkConstants;

public class SdkUtil {

    /**
     * The app's cache folder, where the cloud control file is kept; "" without a context.
     */
    public static String getCacheDir() {
        Context context = AppUtil.getAppContext();
        // Without a context the empty string comes back, so a caller must check for it before
        // building a path from it.
        return context == null ? "" : context.getCacheDir().getAbsolutePath();
    }

    /**
     * The key of the encrypted control file is not in this code, so nothing is decrypted: the
     * answer is null and the caller reads no switches from such a file. A plain JSON control file
     * is read as it is.
     */
    public static String AESdecrypt(String value) {
        LogUtil.w(SdkConstants.LOG_TAG, "[AESdecrypt]: no key, encrypted control file skipped");
        return null;
    }
}
