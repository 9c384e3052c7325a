package com.tencent.gcloud.gpm.apm.app;

/** The app's own frame-rate reader; APM keeps a field of this type and uses none of it. */
public class AppFrameRate {
}
