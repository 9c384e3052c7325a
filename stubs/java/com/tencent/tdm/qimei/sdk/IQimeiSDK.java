// Stand-in for the QIMEI device-id SDK (not served by any registry): the calls the app makes.
package com.tencent.tdm.qimei.sdk;

import android.content.Context;

public interface IQimeiSDK {

    QimeiStrategy getStrategy();

    void setAppVersion(String version);

    boolean init(Context context);

    void setLogAble(boolean able);

    String getSdkVersion();

    /** The id kept for this install, or null when there is none yet. */
    Qimei getQimei();

    /** Answers the id on the main thread, making one for this install when there is none yet. */
    void getQimei(IAsyncQimeiListener listener);
}
