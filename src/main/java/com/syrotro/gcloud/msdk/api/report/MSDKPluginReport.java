/*
 * Routes report calls to a per-platform ReportInterface plugin that is created by reflection and
 * cached in a static map keyed by platform ID. Each public method looks up or builds the plugin on
 * the calling thread, so a missing class, a missing public no-argument constructor or a class that
 * does not implement ReportInterface throws to the caller. Only after that does it pass the actual
 * plugin call to ThreadUtils.runOnMainThread.
 */
package com.syrotro.gcloud.msdk.api.report;

import com.syrotro.gcloud.msdk.core.report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.util.HashMap;

public class MSDKPluginReport {

    /**
     * Holds one plugin per platform ID. An entry is added on first use and is never removed, so
     * later calls with the same ID reuse that instance.
     */
    private static HashMap<String , ReportInterface> reportPlugins = new HashMap<>();

    private static Object getReportInstance(String platID) throws Exception
    {
        ReportInterface instance = reportPlugins.get(platID);
        if(instance == null)
        {
            // The platform ID goes into the class name as given: "Foo" loads
            // com.syrotro.gcloud.msdk.pelronix.report.FooReport, so its case must match.
            String classNamePath = "com.syrotro.gcloud.msdk.pelronix.report.%sReport";
            String className = String.format(classNamePath,platID);
            // If the loaded class does not implement ReportInterface, this cast throws and nothing
            // is cached, so the next call tries to load the class again.
            instance = (ReportInterface)MSDKPluginReport.newInstance(className);
            reportPlugins.put(platID,instance);
        }
        return instance;
    }

    public static void init(String platID)throws Exception
    {
        // The instance is resolved before the Runnable is posted, so lookup exceptions reach this
        // method's caller rather than the posted task.
        final ReportInterface instance = (ReportInterface) getReportInstance(platID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.init();
            }
        });
    }

    private static Object newInstance(String path) throws Exception {
        // getConstructor only finds a public no-argument constructor, so a plugin class without
        // one fails here.
        return Class.forName(path).getConstructor().newInstance();
    }

    public static void reportEvent(String platID, final String eventName, final String action, final HashMap<String, String> info, final boolean immediately, final String extraJson) throws Exception
    {
        final ReportInterface instance = (ReportInterface) getReportInstance(platID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.reportEvent(eventName,action,info,immediately,extraJson);
            }
        });
    }

    public static void setPushToken(String platID, final String platType, final String extraJson) throws Exception
    {
        final ReportInterface instance = (ReportInterface) getReportInstance(platID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.setPushToken(platType,extraJson);
            }
        });
    }
}
