/*
 * Holds only a no-op initOnce, so callers may invoke it at startup with no side effect.
 */
package com.tencent.gcloud.gpm.reporter;

import android.content.Context;

/**
 * Uploader to object storage, with the tokens of CosTokenManager. The object-storage service is
 * not part of this app: nothing is uploaded there, reports go through RequestImp.
 */
public class RequestCosImp {
    public static void initOnce(Context context) {
    }
}
