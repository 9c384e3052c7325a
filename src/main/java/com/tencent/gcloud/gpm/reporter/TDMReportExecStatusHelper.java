/*
 * Eagerly created singleton with a private constructor, so getInstance always returns the same
 * instance and no other can be made.
 */
package com.tencent.gcloud.gpm.reporter;

/** Shared by the modules; keeps no state of its own. */
public class TDMReportExecStatusHelper {
    private static final TDMReportExecStatusHelper INSTANCE = new TDMReportExecStatusHelper();

    private TDMReportExecStatusHelper() {
    }

    public static TDMReportExecStatusHelper getInstance() {
        return INSTANCE;
    }
}
