/*
 * Has a single method; GeneralObserver is the shown implementation, which logs notices.
 */
package com.tencent.gcloud.gpm.messageobserver;

/**
 * Receives the SDK's result notices: a code (0 success, negative for errors) and a text.
 */
public interface IMessageObserver {
    void onMessage(int code, String msg);
}
