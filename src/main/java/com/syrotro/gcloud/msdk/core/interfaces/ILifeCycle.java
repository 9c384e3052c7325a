/*
 * Each method has the same name and arguments as the Activity callback it stands for, so a manager
 * can forward calls one to one.
 */
package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * Listener of the game activity's lifecycle, as relayed by the MSDK lifecycle manager.
 */
public interface ILifeCycle {
    void onCreate(Bundle bundle);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
