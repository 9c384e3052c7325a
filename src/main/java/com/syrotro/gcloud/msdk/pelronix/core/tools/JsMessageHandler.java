/*
 * The single outlet for messages bound for the scripts.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Where {@link MSDKPIXMessageUtils} sends its messages for the script VM.
 */
public interface JsMessageHandler {
    void onSendMsg(String msg);
}
