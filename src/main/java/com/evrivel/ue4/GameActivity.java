/*
 * Hosts the game. On create it relays to the MSDK lifecycle object, sets a FrameLayout as the
 * content view, initialises FoldScreenHelper and registers itself with EngineUtil, and it clears
 * that registration on destroy. Every lifecycle and result callback goes to the MSDK relay after
 * the platform's own handling. Start, stop and configuration changes also go to FoldScreenHelper.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;
import com.belmeno.mgpa.toolkit.util.EngineUtil;
import com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;

import java.util.ArrayList;

/**
 * The game's main activity. The engine draws into its content view and talks to the Java
 * modules through JNI; this class hands its lifecycle to the modules that the Java side joins.
 */
public class GameActivity extends Activity {

    /** Views over the game that take their own touches (read by the H5 panels through reflection). */
    public ArrayList<View> H5ExtraIgnoreViews = new ArrayList<>();

    /** The MSDK lifecycle relay: gets every lifecycle call of this activity. */
    private final PluginMSDKLifecycle msdkLifecycle = new PluginMSDKLifecycle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MSDK sees the create before the content view or the other modules are set up.
        msdkLifecycle.onCreate(this, savedInstanceState);
        setContentView(new FrameLayout(this));
        // Fold handling is set up only once the content view is in place.
        FoldScreenHelper.getInstance().init(this);
        // Registered last, so code reading EngineUtil finds this activity only after creation has
        // finished.
        EngineUtil.setGameMainActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // FoldScreenHelper hears start before MSDK does, and in onStop it likewise hears stop
        // before MSDK.
        FoldScreenHelper.getInstance().onActivityStart(this);
        msdkLifecycle.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        msdkLifecycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        msdkLifecycle.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FoldScreenHelper.getInstance().onActivityStop(this);
        msdkLifecycle.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points at this activity, so a late destroy of an older
        // instance does not wipe a newer GameActivity that already registered itself.
        if (EngineUtil.getGameMainActivity() == this) {
            EngineUtil.setGameMainActivity(null);
        }
        msdkLifecycle.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        msdkLifecycle.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        msdkLifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        msdkLifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        msdkLifecycle.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenHelper.getInstance().onActivityConfigurationChange(this, newConfig);
    }
}
