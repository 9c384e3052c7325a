/*
 * Gate activity that runs before the game's target activity. onCreate collects the dangerous
 * permissions the package requests and checks whether the notice asset has text. The answer to
 * requestPermissions either reaches onPermissionsGranted, which hides the notices and launches the
 * target, or shows MSDKPermissionLayoutSecond. The buttons of that notice ask again, open the
 * system settings or finish. requiredPermissions is filled once and reused, so it decides what a
 * retry asks for.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base of the policy screens: works out the runtime permissions that the manifest asks for, asks
 * for them, answers a refusal with the second permission notice, and opens the activity named by
 * the meta-data MSDK_TARGET_ACTIVITY.
 */
public class MSDKPolicyBaseActivity extends Activity {

    /**
     * Meta-data key on this activity's manifest entry; its value is the class name to launch next.
     */
    private static final String MSDK_TARGET_ACTIVITY = "MSDK_TARGET_ACTIVITY";
    private static final String MSDK_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";
    /**
     * Request tag; results that carry any other code are passed to super and otherwise ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /** The manifest's dangerous (runtime) permissions. */
    protected ArrayList<String> requiredPermissions = new ArrayList<String>();
    /** True when the permission notice has no text: the permission step is skipped. */
    protected boolean isPermissionContentEmpty;

    /**
     * Created on the first refusal and kept, so later refusals reuse the same view.
     */
    private MSDKPermissionLayoutSecond permissionLayoutSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up first; onRequestPermissionsResult later reports events through it.
        MSDKPolicyTDMHelper.init(this);
        initRequiredPermissions();
        // An unreadable asset also gives "", so a missing file counts as empty; an asset holding
        // only spaces and newlines trims to empty as well.
        isPermissionContentEmpty = TextUtils.isEmpty(readFromHtml(this, MSDK_PERMISSION_CONTENT_FILE).trim());
    }

    private void initRequiredPermissions() {
        // Before API 23, permissions are granted at install, so the list stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return;
            }
            for (String permission : info.requestedPermissions) {
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    // protectionLevel can carry flag bits above the base level, so it is masked
                    // first; a dangerous level with a flag added still matches.
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        requiredPermissions.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    MSDKPolicyLog.w("unknown permission: " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            MSDKPolicyLog.e("read permissions failed: " + e.getMessage());
        }
        MSDKPolicyLog.d("required permissions: " + requiredPermissions);
    }

    /**
     * Hides the permission notice; the subclass that shows one overrides it.
     */
    protected void dismissPermissionContent() {
    }

    /**
     * Asks for those of the permissions that are not granted yet; with none left, goes on to the
     * target activity.
     */
    protected void requestPermissions(String[] permissions) {
        // Each permission is checked alone, so missing holds exactly the ungranted ones; for
        // example, with CAMERA granted out of [CAMERA, RECORD_AUDIO], only RECORD_AUDIO is
        // requested.
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermissionAllGranted(new String[]{permission})) {
                missing.add(permission);
            }
        }
        // An empty input array also ends here and goes straight to the target.
        if (missing.isEmpty()) {
            onPermissionsGranted();
            return;
        }
        MSDKPolicyLog.i("request permissions: " + missing);
        // This is the two-argument Activity.requestPermissions, not a recursive call; its answer
        // arrives in onRequestPermissionsResult.
        requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST_CODE);
    }

    protected boolean checkPermissionAllGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // A single refusal is enough to report the event and show the second notice; the remaining
        // results are not checked.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onRequestPermissionsResult-denied"));
                showPermissionLayoutSecond();
                return;
            }
        }
        // An empty result means the request was cancelled: nothing is granted then.
        if (grantResults.length == 0) {
            showPermissionLayoutSecond();
            return;
        }
        // Reached only when there was at least one result and every result was granted.
        onPermissionsGranted();
    }

    private void onPermissionsGranted() {
        MSDKPolicyLog.i("all permissions granted");
        dismissPermissionContent();
        // The second notice exists only after a refusal, which is why it is checked for null.
        if (permissionLayoutSecond != null) {
            permissionLayoutSecond.setLayoutVisibility(View.INVISIBLE);
        }
        navigateTargetActivity();
    }

    /**
     * The notice that answers a refusal: quit, open the app's settings, or ask again.
     */
    private void showPermissionLayoutSecond() {
        dismissPermissionContent();
        if (permissionLayoutSecond == null) {
            // Added once over the current content and filling the window; later calls only make it
            // visible again.
            permissionLayoutSecond = new MSDKPermissionLayoutSecond(this);
            addContentView(permissionLayoutSecond, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            permissionLayoutSecond.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
                @Override
                public void onConfirmBtnClick() {
                    // A retry asks again for the full list, and requestPermissions drops the ones
                    // granted meanwhile, for example ones the user switched on in settings.
                    requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]));
                }

                @Override
                public void onQuitBtnClick() {
                    finish();
                }

                @Override
                public void onSettingBtnClick() {
                    // Opens this app's details page in the system settings; this activity stays
                    // open, so the user can retry after coming back.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            });
        }
        permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
    }

    /**
     * Opens the activity named by the meta-data MSDK_TARGET_ACTIVITY, handing on this intent's
     * extras and data, and closes this screen.
     */
    protected void navigateTargetActivity() {
        // getMetaDataInActivity never returns null, so a missing key gives null here, which the
        // empty check below catches.
        String target = MSDKPolicyHelper.getMetaDataInActivity(this).getString(MSDK_TARGET_ACTIVITY);
        MSDKPolicyLog.i("navigate to " + target);
        if (TextUtils.isEmpty(target)) {
            MSDKPolicyLog.e("meta-data " + MSDK_TARGET_ACTIVITY + " is missing");
            // Without a target, this screen stays shown and nothing is launched or finished.
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, target);
        Intent launchIntent = getIntent();
        // Extras and data are copied so that the target sees the launch this screen received, such
        // as a data URI.
        if (launchIntent != null) {
            if (launchIntent.getExtras() != null) {
                intent.putExtras(launchIntent.getExtras());
            }
            intent.setData(launchIntent.getData());
        }
        startActivity(intent);
        // finish follows startActivity, so this screen leaves the back stack and Back does not
        // return to it.
        finish();
    }

    /**
     * The asset's text, or "" when it can't be read.
     */
    protected String readFromHtml(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded as one whole, so a multi-byte character split across two
            // 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            MSDKPolicyLog.e("read " + fileName + " failed: " + e.getMessage());
            // Any failure, such as a missing asset, yields "" instead of an exception.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
