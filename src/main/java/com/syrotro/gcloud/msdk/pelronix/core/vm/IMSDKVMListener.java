/*
 * Callbacks for messages and initialization results from the script VM.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

/**
 * Events of the MSDK script VM.
 */
public interface IMSDKVMListener {
    void onReceiveMessage(String message);

    void onVmInitComplete(boolean isSuccess, String arg);
}
