// Stand-in for the QIMEI device-id SDK (not served by any registry): the asynchronous answer.
package com.tencent.tdm.qimei.sdk;

public interface IAsyncQimeiListener {

    /** The id, or null when the SDK could not give one. */
    void onQimeiDispatch(Qimei qimei);
}
