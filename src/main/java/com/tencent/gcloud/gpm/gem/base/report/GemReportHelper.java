/*
 * Sends a named event with string key/value pairs through TDMReportHelper, adding an "openid"
 * entry from the GemModule when the caller did not supply one. reportInitEvent builds the
 * "gsdk_init" event from a creation time and a debug flag and passes it to reportEvent.
 */
package com.tencent.gcloud.gpm.gem.base.report;

import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.reporter.TDMReportHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Map;

public final class GemReportHelper {
    private final boolean mIsDebug;
    private final GemModule mGemModule;

    public GemReportHelper(boolean isDebug, GemModule module) {
        mIsDebug = isDebug;
        mGemModule = module;
    }

    public void reportEvent(String event_name, Map<String, String> info) {
        try {
            if (null == event_name || null == info) {
                GPMLogger.w("[GemReportHelper] reportEvent: null == eventName || null == eventInfos");
                GPMLogger.dispatch(-2, "ReportEvent");
                return;
            }

            TDMReportHelper report = new TDMReportHelper(event_name);
            GPMLogger.i("[GemReportHelper] reportEvent: " + event_name);
            //筛选数据
            if (info.containsKey("openid")) {
                GPMLogger.dispatch(0, "ReportEvent");
            } else {
                if (null == mGemModule) {
                    GPMLogger.w("[GemReportHelper] reportEvent: null == mGemModule");
                } else {
                    GPMLogger.dispatch(1, "ReportEvent");
                    // This writes into the caller's map, so the caller sees the added openid
                    // afterward; if the map rejects the put, the exception is caught below and
                    // nothing is reported.
                    info.put("openid", mGemModule.getOpenId());
                }
            }

            for (Map.Entry<String, String> entry : info.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                report.addSS(key, value);
                GPMLogger.i("[GemReportHelper] " + key + ": " + value);
            }
            report.report();
            report.destory();
        } catch (Exception e) {
            GPMLogger.e("[GemReportHelper] exception:" + e);
        }
    }

    public void reportInitEvent(int create_time, boolean debug) {
        Map<String, String> initInfo = CollectionCompat.createMap(2);
        // For example, create_time 1500 and debug true become the strings "1500" and "true".
        initInfo.put("create_time", String.valueOf(create_time));
        initInfo.put("debug", String.valueOf(debug));
        reportEvent("gsdk_init", initInfo);
    }
}
