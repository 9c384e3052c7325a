/*
 * Pairs a WebViewActivity with its integer scene ID, so one event value carries both. The fields
 * are public.
 */
package com.tencent.vasd.entities;

import com.tencent.vasd.h5ui.WebViewActivity;

public class ActivityEventEntity {
    public WebViewActivity webActivity;
    public int sceneID;

    public ActivityEventEntity(WebViewActivity webActivity, int sceneID)
    {
        this.webActivity = webActivity;
        this.sceneID = sceneID;
    }
}
