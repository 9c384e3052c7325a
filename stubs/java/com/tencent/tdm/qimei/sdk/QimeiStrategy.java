// Stand-in for the QIMEI device-id SDK (not served by any registry): which device data it may
// collect. This stand-in collects none; it keeps the switches as set.
package com.tencent.tdm.qimei.sdk;

public class QimeiStrategy {

    boolean androidId = true;
    boolean mac = true;
    boolean oaid = true;
    boolean imei = true;
    boolean imsi = true;

    public QimeiStrategy enableAndroidId(boolean enable) {
        androidId = enable;
        return this;
    }

    public QimeiStrategy enableMAC(boolean enable) {
        mac = enable;
        return this;
    }

    public QimeiStrategy enableOAID(boolean enable) {
        oaid = enable;
        return this;
    }

    public QimeiStrategy enableIMEI(boolean enable) {
        imei = enable;
        return this;
    }

    public QimeiStrategy enableIMSI(boolean enable) {
        imsi = enable;
        return this;
    }
}
