/*
 * Forwards each incoming intent to one of two activities, chosen by its transaction extra, and
 * then closes itself.
 */
package com.evrivel.ue4.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.wechat.WeChatAgentActivity;

/**
 * The one entry that WeChat answers. The answer to an H5 panel's share (its transaction is the
 * panel's: the share type and a time) goes to the panels' WXEntryActivity, which calls back the
 * page; every other request or answer goes to the MSDK's WeChatAgentActivity.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy of the incoming intent, so the target receives every extra unchanged.
        Intent intent = new Intent(getIntent());
        String transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
        // Example: "img42" or "webpage123" goes to the panel entry, while "img", "share42" or a
        // missing transaction goes to the agent.
        boolean panelShare = transaction != null && transaction.matches("(text|img|video|webpage)\\d+");
        intent.setClass(this, panelShare ? com.tencent.vasd.h5ui.WXEntryActivity.class : WeChatAgentActivity.class);
        startActivity(intent);
        // Finishing at once leaves no empty instance of this activity on the back stack.
        finish();
    }
}
