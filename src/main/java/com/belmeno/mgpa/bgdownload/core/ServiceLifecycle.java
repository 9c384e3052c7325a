/*
 * Implemented by the engine, so the keep-alive service can restart an unfinished download when it
 * is created and stop the run when it is destroyed.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

/**
 * Lifecycle of the service that keeps the process alive while a download runs.
 */
public interface ServiceLifecycle {

    void onCreate(Service context, String token);

    void onDestroy(Service context);
}
