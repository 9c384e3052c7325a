/*
 * Runs the popup service calls over HTTP with retries and turns replies into result objects. Each
 * public call takes a request description from MSDKPopupUriUtils and passes it to request, which
 * picks GET or POST and parses the body into the given handler only on status 200. The GET, POST
 * and download helpers retry recursively with a counter starting at 1, so each call makes at most
 * three attempts before giving up. A null result from getInfo, queryCondition or reportData means
 * no attempt returned 200.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;

import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.bean.IJsonHandler;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;

import java.io.File;

public class MSDKPopupHttpUtils {

    /**
     * Attempt limit checked against a counter that starts at 1, giving three tries: counters 1, 2
     * and 3 send, and 4 stops.
     */
    private static final int maxTimes = 3;

    public static HttpUtils.Response doGet(Uri uri) {
        return doGet(1, uri);
    }

    public static HttpUtils.Response doPost(Uri uri, String postData) {
        return doPost(1, uri, postData);
    }

    /**
     * Wraps the path in a File and uses the same three-attempt loop as the File overload.
     */
    public static boolean downloadFile(Uri uri, String filePath) {
        return downloadFile(1, uri, new File(filePath));
    }

    /**
     * 获取公告详情
     */
    public static PopupsInfoRet getInfo() {
        PopupsInfoRet ret = new PopupsInfoRet();
        {
            // Timing starts before the request so the server time can be matched to local time.
            // Only a successful reply that carries a server time sets the clock.
            TimeUtils.initStart();
            MSDKPopupUriUtils.MSDKRequest msdkRequest = MSDKPopupUriUtils.getInfo();
            int status = request(msdkRequest, ret);
            if (status != 200) {
                return null;
            }
            // The reply's server_time is scaled by 1000 (seconds to milliseconds) before reaching
            // TimeUtils; zero, which is also the default when the field is missing, leaves the
            // clock untouched.
            if (ret.serverTime > 0) {
                TimeUtils.initEnd(ret.serverTime * 1000);
            }
        }
        return ret;
    }

    /**
     * 查询是否弹出公告
     */
    public static QueryConditionRet queryCondition(MSDKPopupConfig config) {
        MSDKPopupUriUtils.MSDKRequest msdkRequest = MSDKPopupUriUtils.queryCondition(config);
        QueryConditionRet ret = new QueryConditionRet();
        int status = request(msdkRequest, ret);
        // Any status other than 200, including the -1 produced after exhausted retries, comes back
        // as null, so callers cannot tell a network failure from a server error.
        if (status != 200) {
            return null;
        }
        return ret;
    }

    /**
     * 上报公告数据
     */
    public static ReportDataRet reportData(MSDKPopupConfig config, String reportData) {
        MSDKPopupUriUtils.MSDKRequest msdkRequest = MSDKPopupUriUtils.reportData(config, reportData);
        ReportDataRet ret = new ReportDataRet();
        int status = request(msdkRequest, ret);
        if (status != 200) {
            return null;
        }
        return ret;
    }

    /**
     * Sends with retries, fills t from the body when the final status is 200, and returns that
     * status, or -1 for an unknown request type. The retry helpers return either a 200 reply or a
     * synthetic -1 reply, so the status seen here is one of those two.
     */
    private static <T extends IJsonHandler> int request(MSDKPopupUriUtils.MSDKRequest msdkRequest, T t) {
        HttpUtils.Response response;
        switch (msdkRequest.requestType) {
            case GET:
                response = doGet(msdkRequest.uri);
                break;
            case POST:
                response = doPost(msdkRequest.uri, msdkRequest.postData);
                break;
            default:
                return -1;
        }
        if (response.status == 200) {
            // PopupsInfoRet and QueryConditionRet catch JSON errors inside parse, so a 200 with a
            // malformed body still counts as success with default field values.
            t.parse(response.content);
        }
        return response.status;
    }

    private static HttpUtils.Response doGet(int currentTimes, Uri uri) {
        if (currentTimes > maxTimes) {
            MSDKPopupLog.e("doGet, The number of failures exceeds the limit!");
            return new HttpUtils.Response(-1, "The number of failures exceeds the limit!");
        }
        // The counter is raised before sending so the recursive call sees the next attempt number;
        // the request is repeated with identical arguments and no delay.
        currentTimes += 1;
        HttpUtils.Response response = HttpUtils.doGet(uri);
        // Every non-200 status is retried, whether it is a network failure or a server reply.
        if (response.status != 200) {
            return doGet(currentTimes, uri);
        }
        return response;
    }

    private static HttpUtils.Response doPost(int currentTimes, Uri uri, String postData) {
        if (currentTimes > maxTimes) {
            MSDKPopupLog.e("doPost, The number of failures exceeds the limit!");
            return new HttpUtils.Response(-1, "The number of failures exceeds the limit!");
        }
        currentTimes += 1;
        HttpUtils.Response response = HttpUtils.doPost(uri, postData);
        if (response.status != 200) {
            return doPost(currentTimes, uri, postData);
        }
        return response;
    }

    /**
     * Tries the download up to three times; returns false only when every attempt failed.
     */
    public static boolean downloadFile(Uri uri, File zipFile) {
        return downloadFile(1, uri, zipFile);
    }

    private static boolean downloadFile(int currentTimes, Uri uri, File zipFile) {
        if (currentTimes > maxTimes) {
            // The message reuses the doGet text, so download failures log under that name.
            MSDKPopupLog.e("doGet, The number of failures exceeds the limit!");
            return false;
        }
        currentTimes += 1;
        if (!HttpUtils.downloadFile(uri, zipFile)) {
            return downloadFile(currentTimes, uri, zipFile);
        }
        return true;
    }

}
