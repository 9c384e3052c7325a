/*
 * Turns a local file path into something WeChat can open: a content URI string from this
 * FileProvider when WeChat's supported API level and the device allow it, otherwise the plain
 * path. A null, empty or missing file gives an empty string.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

public class WeChatFileProvider extends FileProvider {
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Compared against getWXAppSupportAPI(); WeChat installs reporting a lower value get the raw
     * file path.
     */
    private static final int MSDK_WECHAT_FILE_PROVIDER_SUPPORT_VERSION = 0x27000D00;
    public static String getFileUri(Activity activity, IWXAPI api, String filePath, String type) {
        if (filePath == null || filePath.length() == 0) {
            Log.e("WeChatFileProvider", "filePath is null or empty");
            return "";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.e("WeChatFileProvider", "file not exists");
            return "";
        }

        if (api.getWXAppSupportAPI() >= MSDK_WECHAT_FILE_PROVIDER_SUPPORT_VERSION &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断微信版本是否支持
            Log.d("WeChatFileProvider", " API version match, return Uri");
            try {
                // The authority is the package name plus .wechat.fileprovider and must match a
                // provider declared for this app; otherwise getUriForFile throws, the exception is
                // logged and the plain path is returned.
                Uri file_uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".wechat.fileprovider", file);
                // Read access to this single URI is granted to the WeChat package only.
                activity.grantUriPermission(WeChatFileProvider.WECHAT_PACKAGE_NAME, file_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return file_uri.toString();
            } catch (Exception exception) {
                Log.e("WeChatFileProvider", exception.getMessage());
            }
        }
        Log.d("WeChatFileProvider", " API version not match, return file path");
        return file.getPath();
    }
}
