/*
 * Gates entry to a target activity behind a policy consent screen and then a permission notice,
 * keeping its progress in the MSDK_POLICY_PREFERENCES shared preferences. onCreate first resets
 * stored consent when the manifest policy version has risen. It then wires the policy layout and
 * asks shouldShowPolicyLayout whether to keep it visible; that check may instead navigate onward
 * or open the permission layout. Confirming the policy stores consent, then opens the permission
 * layout or navigates when isPermissionContentEmpty is set. Confirming permissions stores that
 * flag and passes the required permissions to requestPermissions, while rejecting the policy
 * finishes the activity.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class MSDKPolicyActivity extends MSDKPolicyBaseActivity {

    /**
     * Keys in the MSDK_POLICY_PREFERENCES file; the permission-confirmed key is written inline as
     * MSDK_PERMISSION_CONFIRMED.
     */
    private static final String MSDK_POLICY_ALLOWED_KEY = "MSDK_POLICY_ALLOWED";
    private static final String MSDK_POLICY_VERSION_KEY = "MSDK_POLICY_VERSION";
    private static final String MSDK_POLICY_CONTENT_FILE = "msdk_policy_content.html";

    /**
     * The permission layout stays null until initPermissionLayout runs, which happens only on the
     * paths that need it.
     */
    MSDKPermissionLayout permissionLayout;
    MSDKPolicyLayout policyLayout;

    @Override
    protected void dismissPermissionContent() {
        if (permissionLayout != null) {
            // INVISIBLE hides the layout but keeps its space in the parent.
            permissionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each call looks the view up again, makes it visible, replaces its listener and reloads the
     * HTML text, so repeated calls reach the same state but repeat the file read.
     */
    protected void initPermissionLayout() {
        MSDKPolicyLog.i("initPermissionLayout");
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("initPermissionLayout"));
        permissionLayout = (MSDKPermissionLayout) findViewById(MSDKPolicyResourceUtil.getId(this, "msdk_perimission_layout"));
        permissionLayout.setVisibility(View.VISIBLE);
        permissionLayout.setOnClickListener(new MSDKPermissionLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                // 点击权限弹窗的确认按钮时，将 MSDK_PERMISSION_CONFIRMED 设为true
                Context context = getApplicationContext();
                SharedPreferences preferences = context.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The flag is saved before the system request, so it stays true whatever the user
                // grants; a later launch with every permission granted then skips straight to the
                // target activity.
                editor.putBoolean("MSDK_PERMISSION_CONFIRMED", true);
                editor.apply();

                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                String[] permissions = (String[]) requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissions);
            }
        });

        String permissionContent = readFromHtml(this, "msdk_permission_content.html");
        permissionLayout.setPermissionContentWithHtml(permissionContent);
    }

    private void initPolicyLayout() {
        MSDKPolicyLog.i("initPolicyLayout");
        policyLayout = (MSDKPolicyLayout) findViewById(MSDKPolicyResourceUtil.getId(this, "msdk_policy_layout"));
        policyLayout.setOnClickListener(new MSDKPolicyLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                // 开启TDM设备信息上报
                MSDKPolicyTDMHelper.enableDeviceInfo(true);

                // 点击协议弹窗的确认按钮时，将 MSDK_POLICY_ALLOWED 设为true
                Context context = getApplicationContext();
                SharedPreferences preferences = context.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, true);
                editor.apply();

                MSDKPolicyLog.i("initPolicyLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onConfirmBtnClick"));

                // Consent is already saved above, so both branches let a later launch get past the
                // policy screen.
                if (isPermissionContentEmpty) {
                    MSDKPolicyLog.d("permission content is empty, navigate to target activity");
                    navigateTargetActivity();
                } else {
                    if (policyLayout != null) {
                        policyLayout.setLayoutVisibility(View.INVISIBLE);
                    }
                    // On a first launch shouldShowPolicyLayout returned true before creating the
                    // permission layout, so it is created here.
                    if (permissionLayout == null) {
                        initPermissionLayout();
                    }
                    permissionLayout.setLayoutVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRejectBtnClick() {
                // 关闭TDM设备信息上报
                MSDKPolicyTDMHelper.enableDeviceInfo(false);

                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));

                // Nothing is written on reject, so the next launch shows the policy again unless
                // the result file exists.
                policyLayout.onDestroy();
                finish();
            }
        });

        // 从html中读取协议内容
        String policyContent = readFromHtml(this, MSDK_POLICY_CONTENT_FILE);
        // Content is loaded even when onCreate later hides the layout.
        policyLayout.setPolicyContentWithHtml(policyContent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当应用的新版本有更新了隐私协议及权限列表，需要使用新版本号更新 AndroidManifest.xml 文件中的 MSDK_POLICY_VERSION 值
        resetAllowedFlagIfVersionUpdate();
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this,"activity_msdk_policy"));
        initPolicyLayout();
        // initPolicyLayout has already wired the listener, so hiding the layout here keeps it.
        // shouldShowPolicyLayout may already have navigated or shown the permission layout.
        if (!shouldShowPolicyLayout()) {
            if (policyLayout != null) {
                policyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each layout's onDestroy clears its listener, so later taps no longer call back into this
        // activity.
        if (policyLayout != null) {
            policyLayout.onDestroy();
        }
        if (permissionLayout != null) {
            permissionLayout.onDestroy();
        }
        policyLayout = null;
        permissionLayout = null;
    }

    // 当应用新版本有更新隐私协议及权限列表，需要使用新版本号更新AndroidMainfest.xml上的MSDK_POLICY_VERSION值
    // 这里比较MSDK_POLICY_VERSION值和Preferences中记录的值，如果清单中的值更大说明版本有更新，并把preferences中的版本号更新为清单中的值
    // 如果之前隐私协议已经同意，那么就重置同意状态
    private void resetAllowedFlagIfVersionUpdate() {
        // Any exception, for example while reading meta-data, is logged and skipped; apply is then
        // never reached, so stored values stay unchanged.
        try {
            SharedPreferences preferences = getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            boolean isPolicyAllowed = preferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            int versionInPreferences = preferences.getInt(MSDK_POLICY_VERSION_KEY, 0);
            Bundle bundle = MSDKPolicyHelper.getMetaDataInActivity(this);
            // Bundle.getInt gives 0 for a missing key. For example, manifest 2 and stored 1 with
            // consent given resets consent. On a first run stored is 0 and consent is false, so
            // only the version is saved. A lower manifest value is also written back.
            int versionInManifest = bundle.getInt(MSDK_POLICY_VERSION_KEY);
            boolean needPopupPolicy = compareVersion(versionInManifest, versionInPreferences);
            MSDKPolicyLog.d("isPolicyAllowed: " + isPolicyAllowed + "  versionInManifest: " + versionInManifest
                    + " versionInPreference: " + versionInPreferences + " needPopupPolicy: " + needPopupPolicy);
            if (needPopupPolicy && isPolicyAllowed) {
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            }
            editor.putInt(MSDK_POLICY_VERSION_KEY, versionInManifest);
            editor.apply();
        } catch (Exception exception) {
            MSDKPolicyLog.e("error and skip to continue: " + exception.getMessage());
        }
    }

    /**
     * Strictly greater: equal versions never trigger a reset.
     */
    private boolean compareVersion(int subject, int object) {
        return subject > object;
    }

    private boolean shouldShowPolicyLayout() {
        MSDKPolicyLog.i("shouldShowPolicyLayout");
        // 检查 SharedPreferences 中是否已经记录"隐私协议已同意"
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
        boolean isPolicyAllowed = preferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);

        // 开启TDM设备信息上报
        if (isPolicyAllowed) {
            // Device info reporting is switched on for consent given on an earlier launch; the
            // policy confirm handler does the same for new consent.
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
        }

        // 检查 MSDK_RESULT_FILE_NAME 指定的文件是否存在
        String fileName = MSDKPolicyHelper.getMetaDataInActivity(this).getString("MSDK_RESULT_FILE_NAME");
        MSDKPolicyLog.d("MSDK_RESULT_FILE_NAME : " + fileName);
        boolean isFileExist = false;
        // A missing or empty file name counts as no file.
        if (null != fileName && fileName.length() > 0) {
            isFileExist = MSDKPolicyHelper.isFileExist(this, fileName);
        }
        MSDKPolicyLog.d("policy allowed: " + isPolicyAllowed + ", file exists: " + isFileExist);

        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("shouldShowPolicyLayout"));

        // 检查 SharedPreferences 中是否已经记录"权限弹窗已同意"
        boolean isPermissionConfirmed = preferences.getBoolean("MSDK_PERMISSION_CONFIRMED", false);

        // 如果 SharedPreferences 中未记录 并且 文件不存在
        if (!isPolicyAllowed && !isFileExist) {
            // 显示协议弹窗：需要重新弹出隐私协议弹窗
            return true; // 显示 PolicyLayout
        }

        // 如果 SharedPreferences 中已记录 或者 文件存在
        if (isPermissionContentEmpty) {
            // 文案为空直接跳转游戏
            MSDKPolicyLog.d("permission content is empty, navigate to target activity");
            navigateTargetActivity();
            return false;
        }
        // 检查是否所有权限都允许了
        String[] permissions = (String[]) requiredPermissions.toArray(new String[requiredPermissions.size()]);
        // An empty required list is treated as all granted.
        if (!requiredPermissions.isEmpty() && !checkPermissionAllGranted(permissions)) {
            // 如果有必需权限未获得，显示权限弹窗
            MSDKPolicyLog.d("shouldShowPolicyLayout - not all permission granted, go to permission layout");
            initPermissionLayout();
        } else {
            // 所有权限已获得
            MSDKPolicyLog.d("shouldShowPolicyLayout - all permission already granted");
            // All granted but never confirmed still shows the permission layout, so the user taps
            // confirm once.
            if (isPermissionConfirmed) {
                // 如果已经同意过权限列表而且此时已经全部获取到权限了，跳转游戏
                navigateTargetActivity();
                return false;
            } else {
                // 需要提供用户点击确定同意
                initPermissionLayout();
            }
        }
        // Returns false also when the permission layout was shown, so onCreate hides the policy
        // layout.
        return false;
    }
}
