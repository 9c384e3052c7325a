/*
 * Resolves the Application from a context's application context when that context is one. For a
 * null context, or an application context that is not an Application, it falls back to
 * GPMAgent.getApplication.
 */
package com.tencent.gcloud.gpm.utils;

import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.portal.GPMAgent;

public final class ApplicationProvider {
    private ApplicationProvider() {
    }

    /** The Application behind the context, else the one the process runs. */
    public static Application get(Context context) {
        if (context != null && context.getApplicationContext() instanceof Application) {
            return (Application) context.getApplicationContext();
        }
        return GPMAgent.getApplication();
    }
}
