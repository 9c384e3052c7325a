/*
 * Posts report files and a networking request to a server over HTTP and applies the server's reply
 * to shared state. A single instance, built once by initOnce, sets its base URL in the constructor
 * from SetUploadURL, else from manifest meta-data, else the built-in value, and the static entry
 * points forward to it. report uploads an internal file and then deletes it. reportNetWork sends
 * only device fields and passes the reply to GetServerInfo, which fills the upload-file list,
 * posts trace-route rules, syncs server time and hands a token map to CosTokenManager. request
 * drives the retries and one manual redirect through executePost, getHttpUrlConnection and
 * readResponse.
 */
package com.tencent.gcloud.gpm.reporter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.JsonReader;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.standalonecc.CCFetcher;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestImp {

    /**
     * Timeouts in milliseconds for HttpURLConnection: 10 s to read and 30 s to connect.
     */
    public static final int READ_TIMEOUT = 10000;
    public static final int CONNECT_TIMEOUT = 30000;

    public static final int RETRY_TIMES = 1;
    public static final int RETRY_PERIOD = 10000;

    /**
     * request follows at most this many redirects: its loop runs while redirect_count is at most
     * 1, so a second redirect ends the loop and null is returned.
     */
    public static final int MAX_REDIRECT_TIMES = 1;

    /**
     * Base URL that suffix paths such as /apmApi/android/perf are appended to; the constructor
     * replaces this initial value, and standalone reporting is enabled only when the result
     * differs from "NA".
     */
    private String url = "NA";

    private String mAppid = "";
    private String mOpenId = "";
    private DeviceInfoHelper mDeviceInfo = null;
    private Context mContext = null;
    /**
     * Shared instance set by the first initOnce call; while it is null the static entry points do
     * nothing or return false or an empty array.
     */
    private static RequestImp instance = null;
    /**
     * URL set through SetUploadURL; only the constructor reads it, so it must be set before
     * initOnce to take effect.
     */
    private static String url_by_api_ = "";
    private static Object mUploadFileListLockObject = new Object();
    private static Object cosInfoHashMapLockObject = new Object();

    /**
     * Headers of the latest 200 response, one value per name; each successful request replaces the
     * map.
     */
    public Map<String, String> responseHeaders = null;

    /**
     * Flat list of pairs filled by GetServerInfo, a record id followed by its file name; guarded
     * by mUploadFileListLockObject and only ever appended to within this class.
     */
    private ArrayList<String> mUploadFileList = new ArrayList<>();
    /**
     * Wall-clock time of the latest 200 response; reset to 0 at the start of each request and
     * passed to the native time sync.
     */
    private long responseTime = 0;
    /**
     * Entries from every cosInfo object received, merged by key and never cleared here, so keys
     * from older replies persist.
     */
    private Map<String, String> cosInfoHashMap = new HashMap<>();
    private static final String PRE_PREFIX = "pre-";

    private RequestImp(Context context, String appid, String uid, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        url = Tools.decodeToString("");
        mAppid = appid;
        mOpenId = uid;
        mDeviceInfo = deviceInfoHelper;


        // The manifest is read only when no URL was set through SetUploadURL.
        if (url_by_api_.equals("")) {
            String value = "";
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                try {

                    ApplicationInfo appInfo = packageManager.getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
                    // The meta-data key PERFSIGHT.REPORT_URL overrides the URL; without meta-data
                    // or without that key, the current url is kept.
                    value = appInfo.metaData == null ? url : appInfo.metaData.getString("PERFSIGHT.REPORT_URL", url);
                    GPMLogger.d("getManifestTargetURL: " + value);
                    // A configured URL that already ends with the perf endpoint loses those 20
                    // characters, e.g. host/apmApi/android/perf becomes host, so appended suffixes
                    // are not doubled.
                    if (value.endsWith("/apmApi/android/perf")) {
                        value = value.substring(0, value.length() - 20);
                    }
                    url = value;

                } catch (PackageManager.NameNotFoundException e) {
                    GPMLogger.d("getManifestTargetURL " + e.getMessage());
                }
            }
        } else {
            url = url_by_api_;
        }

        if (!url.equals("NA")) {
            GPMNativeHelper.enableStandaloneReport();
            if (FileUtil.CheckDebugFile("__apm_cc_pre")) {
                int pos = url.indexOf("://");
                url = url.substring(0, pos + 3) + PRE_PREFIX + url.substring(pos + 3);
                GPMLogger.e("Use prepub test:" + url);
            }
        }
    }

    /**
     * Affects only instances built afterwards, because the constructor is the only reader.
     */
    public static void SetUploadURL(String url) {
        RequestImp.url_by_api_ = url;
    }

    /**
     * Key prefixes in the server's strategyMap; the text after a prefix links related entries,
     * e.g. fileName_7 with recordId_7.
     */
    public static final String FILE_NAME_PREFIX = "fileName_";
    public static final String RECORD_ID_PREFIX = "recordId_";
    public static final String TRACE_ROUTE_TARGET_PREFIX = "tr_task_target_";
    public static final String TRACE_ROUTE_SCENE_PREFIX = "tr_task_scene_";
    public static final String TRACE_ROUTE_COUNTER_PREFIX = "tr_task_counter_";

    /**
     * Parses a JSON reply holding flushTime, strategyMap and cosInfo and skips any other field. It
     * sorts strategyMap entries by prefix, keeping only those with a non-empty suffix and value,
     * pairs file names with record ids, posts trace-route rules to native code, syncs server time
     * using responseTime from the request that produced the data, and hands the merged cosInfo map
     * to CosTokenManager. An IOException while parsing is logged and skips every later step.
     */
    private void GetServerInfo(byte[] data) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        JsonReader reader = null;

        Map<String, String> stateMap = new HashMap<>();
        Map<String, String> recordIdMap = new HashMap<>();
        Map<String, String> trTargetMap = new HashMap<>();
        Map<String, String> trSceneMap = new HashMap<>();
        Map<String, String> trCounterMap = new HashMap<>();
        // Stays 0 when the reply has no flushTime.
        long flushTime = 0;

        try {

            reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("flushTime")) {
                    flushTime = reader.nextLong();
                } else if (name.equals("strategyMap")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        String value = reader.nextString();
                        // The prefix checks run in order and the first match wins; a key that
                        // matches none of them is dropped.
                        if (key.startsWith(FILE_NAME_PREFIX) && key.length() > FILE_NAME_PREFIX.length()
                                && !value.isEmpty()) {
                            stateMap.put(key.substring(FILE_NAME_PREFIX.length()), value);
                            continue;
                        }
                        if (key.startsWith(RECORD_ID_PREFIX) && key.length() > RECORD_ID_PREFIX.length()
                                && !value.isEmpty()) {
                            recordIdMap.put(key.substring(RECORD_ID_PREFIX.length()), value);
                            continue;
                        }
                        if (key.startsWith(TRACE_ROUTE_TARGET_PREFIX) && key.length() > TRACE_ROUTE_TARGET_PREFIX.length()
                                && !value.isEmpty()) {
                            trTargetMap.put(key.substring(TRACE_ROUTE_TARGET_PREFIX.length()), value);
                            continue;
                        }
                        if (key.startsWith(TRACE_ROUTE_SCENE_PREFIX) && key.length() > TRACE_ROUTE_SCENE_PREFIX.length()
                                && !value.isEmpty()) {
                            trSceneMap.put(key.substring(TRACE_ROUTE_SCENE_PREFIX.length()), value);
                            continue;
                        }
                        if (key.startsWith(TRACE_ROUTE_COUNTER_PREFIX)&& key.length() > TRACE_ROUTE_COUNTER_PREFIX.length()
                                && !value.isEmpty()) {
                            trCounterMap.put(key.substring(TRACE_ROUTE_COUNTER_PREFIX.length()), value);
                            continue;
                        }
                    }
                    reader.endObject();
                } else if (name.equals("cosInfo")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        String value = reader.nextString();

                        synchronized (cosInfoHashMapLockObject) {
                            cosInfoHashMap.put(key, value);
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            // A file name without a matching record id is ignored. Example: fileName_7=a.log and
            // recordId_7=r1 append r1 and then a.log.
            for (String key : stateMap.keySet()) {
                if (recordIdMap.containsKey(key)) {
                    synchronized (mUploadFileListLockObject) {
                        mUploadFileList.add(recordIdMap.get(key));
                        mUploadFileList.add(stateMap.get(key));
                        GPMLogger.d("add upload file by network " + recordIdMap.get(key) + " " + stateMap.get(key));
                    }
                }
            }

            // Only the first rule posted gets clearRule true, and the HashMap's iteration order
            // decides which target comes first.
            boolean clearRule = true;
            for (String key : trTargetMap.keySet()) {
                String targetString = trTargetMap.get(key);

                String sceneString = "";
                if (trSceneMap.containsKey(key)) {
                    sceneString = trSceneMap.get(key);
                }

                // Stays -1 when no counter is given or it does not parse as an int.
                int counter = -1;
                if (trCounterMap.containsKey(key)) {
                    try {
                        counter =  Integer.parseInt(trCounterMap.get(key));
                    }catch (Exception ex) {

                    }
                }

                GPMNativeHelper.PostTraceRouteTaskRules(targetString, sceneString, counter, clearRule);
                clearRule = false;
            }

            GPMLogger.d("Server sync " + flushTime + " " + responseTime);
            // Runs even when the reply had no flushTime, in which case it passes 0.
            GPMNativeHelper.syncServerTime(flushTime, responseTime, 2);
            // The whole accumulated map is passed, not only this reply's entries, under the same
            // lock that guards writes to it.
            synchronized (cosInfoHashMapLockObject) {
                CosTokenManager.getInstance().updateCosToken(cosInfoHashMap);
            }
        } catch (IOException ex) {
            GPMLogger.w(ex.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * Returns false for names with the prefixes GetServerInfo consumes (fileName_, recordId_ and
     * any tr_task_ key) and true for all other names.
     */
    public static boolean IsCloudControlFiled(String name) {
        if (name.startsWith(FILE_NAME_PREFIX)) {
            return false;
        }
        if (name.startsWith(RECORD_ID_PREFIX)) {
            return false;
        }
        if (name.startsWith("tr_task_")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the pair list copied into an array under its lock, so callers never see it while it
     * is being updated; the array is empty before initialization or while the list is empty.
     */
    public static String[] GetUploadFileName() {
        synchronized (mUploadFileListLockObject) {
            if (instance == null || instance.mUploadFileList.isEmpty()) {
                return new String[0];
            }
            String[] name = new String[instance.mUploadFileList.size()];
            instance.mUploadFileList.toArray(name);
            return name;
        }
    }


    /**
     * Uploads the internal file perfsight_report in a single try with no retry.
     */
    public static boolean reportByPerfSight() {
        if (instance == null) {
            return false;
        }

        return instance.report("perfsight_report", "/apmApi/android/perf", 1, 0);

    }

    public static void reportNetWorkByPerfSight(boolean usingStandaloneCC) {
        if (instance == null) {
            return;
        }
        instance.reportNetWork(usingStandaloneCC);
    }

    /**
     * Uploads perfsight_file_report with up to 5 tries spaced 1 second apart.
     */
    public static boolean uploadFileByPerfSight() {
        if (instance == null) {
            return false;
        }

        return instance.report("perfsight_file_report", "/apmApi/android/file", 5, 1);
    }

    /**
     * Later calls are ignored, so the first call's arguments fix the app id, the user id and the
     * URL.
     */
    public static void initOnce(Context context, String appid, String uid, DeviceInfoHelper deviceInfoHelper) {
        if (instance == null) {
            instance = new RequestImp(context, appid, uid, deviceInfoHelper);
        }
    }


    /**
     * Opens a POST to targetUrl, sends each param as a URL-encoded request header, and writes the
     * file's bytes in 1 KB chunks as the body, or a single zero byte when file is null. The
     * connection is returned without reading the response; the caller's getResponseCode completes
     * the exchange. Any failure while writing is logged and returns null.
     */
    protected HttpURLConnection executePost(String targetUrl, File file, Map<String, String> params) {
        if (targetUrl == null) {
            GPMLogger.e("destUrl is null.");
            return null;
        }

        HttpURLConnection httpURLConnection = getHttpUrlConnection(targetUrl);
        if (null == httpURLConnection) {
            GPMLogger.e("Failed to get HttpURLConnection object.");
            return null;
        }

        int totalSz = 0;
        FileInputStream fis = null;
        try {
            if (params != null && params.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                Map.Entry<String, String> entry = null;
                while (iterator.hasNext()) {
                    entry = (Map.Entry<String, String>) iterator.next();
                    GPMLogger.d("key = " + entry.getKey() + ", value = " + entry.getValue());
                    httpURLConnection.setRequestProperty(entry.getKey(), URLEncoder.encode(entry.getValue(), "utf-8"));
                }
            }

            OutputStream out = httpURLConnection.getOutputStream();

            if (null != file) {
                fis = new FileInputStream(file);
                GPMLogger.d("outputStream.write...");

                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = fis.read(buffer)) != -1) {
                    totalSz += len;
                    out.write(buffer, 0, len);
                }
                GPMLogger.i(targetUrl + " outputStream.write done, totalSz: " + totalSz);
            } else {
                out.write(0);
            }
        } catch (Throwable t) {
            GPMLogger.e("Failed to upload, please check your network. " + t.getMessage());
            httpURLConnection = null;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }

        return httpURLConnection;
    }

    /**
     * Builds a POST connection with fixed timeouts, caching off and automatic redirects off, so
     * request can count and follow redirects itself; returns null if the URL is malformed or the
     * connection cannot be opened.
     */
    protected HttpURLConnection getHttpUrlConnection(String targetUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(targetUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);  // indicates POST method
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }

        return conn;
    }

    /**
     * Reads the whole body into a byte array, from the input stream on 200 and from the error
     * stream otherwise; any failure, a missing error stream included, is logged and returns null.
     */
    protected byte[] readResponse(HttpURLConnection conn) {
        if (null == conn) {
            return null;
        }
        BufferedInputStream bis = null;
        try {
            InputStream remoteSocketInput;
            if (conn.getResponseCode() == 200) {
                remoteSocketInput = conn.getInputStream();
            } else {
                remoteSocketInput = conn.getErrorStream();
            }

            bis = new BufferedInputStream(remoteSocketInput);
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesReaded = 0;

            // read returns -1 at the end of the stream, and the > 0 test also stops the loop
            // there.
            while ((bytesReaded = bis.read(buffer)) > 0) {
                response.write(buffer, 0, bytesReaded);
            }

            response.flush();
            return response.toByteArray();
        } catch (Throwable e) {
            GPMLogger.w(e.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Maps each header name to its first value and skips names whose value list is null or empty;
     * returns null when the connection reports no headers at all.
     */
    private Map<String, String> getResponseHeaders(HttpURLConnection connection) {
        HashMap<String, String> responseHeader = new HashMap<>();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if (headerFields != null && headerFields.size() != 0) {
            Iterator<?> iter = headerFields.keySet().iterator();

            while (true) {
                String key;
                List<String> list;
                do {
                    if (!iter.hasNext()) {
                        return responseHeader;
                    }

                    key = (String) iter.next();
                    list = headerFields.get(key);
                } while (list == null);

                if (list.size() >= 1) {
                    String header = (String) list.get(0);
                    responseHeader.put(key, header);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Uploads an internal-storage file with device fields sent as headers and returns true for any
     * non-null response. A missing or empty file returns false and is left in place; otherwise the
     * file is deleted after the request, whether it succeeded or not.
     */
    public boolean report(String fileName, String uploadSuffixPath, int retry_times, int retry_period) {

        if (mContext == null) {
            return false;
        }

        if (!FileUtil.checkFileExists(mContext, fileName)) {
            return false;
        }

        File file = mContext.getFileStreamPath(fileName);
        if (file.length() == 0) {
            return false;
        }

        Map<String, String> params = new HashMap<>();
        params.put("platformId", "0");
        params.put("appId", mAppid);
        params.put("userId", mOpenId);
        params.put("model", mDeviceInfo.mModel);
        params.put("osVersion", Integer.toString(mDeviceInfo.mOsSDKLevel));
        // deviceId carries the session's universal session id taken from SessionState.
        params.put("deviceId", SessionState.getInstance().getUniversalSessionId());
        params.put("appVersion", mDeviceInfo.mAppDistVersion + "." + mDeviceInfo.mAppBuildVersion);
        params.put("bundleId", mDeviceInfo.mBundleId);
        params.put("sdkVersion", Integer.toString(833));

        byte[] result = request(url + uploadSuffixPath, file, params, retry_times, retry_period);

        file.delete();
        if (result == null) {
            return false;
        }
        return true;
    }

    /**
     * Posts device fields with no file body, up to 5 tries 1 second apart. A non-empty reply is
     * stored through CCFetcher only when usingStandaloneCC is false, and GetServerInfo parses it
     * in both cases.
     */
    public void reportNetWork(boolean usingStandaloneCC) {

        if (mContext == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("platformId", "0");
        params.put("appId", mAppid);
        params.put("userId", mOpenId);
        params.put("model", mDeviceInfo.mModel);
        params.put("osVersion", Integer.toString(mDeviceInfo.mOsSDKLevel));
        params.put("deviceId", SessionState.getInstance().getUniversalSessionId());
        params.put("appVersion", mDeviceInfo.mAppDistVersion + "." + mDeviceInfo.mAppBuildVersion);
        params.put("bundleId", mDeviceInfo.mBundleId);
        params.put("sdkVersion", Integer.toString(833));

        byte[] result = request(url + "/apmApi/android/networking", null, params, 5, 1);
        if (result != null && result.length > 0) {
            GPMLogger.d("netwk rt " + result.length);
            if (!usingStandaloneCC) {
                CCFetcher.storeStandaloneCC(mContext, result);
            }
            GetServerInfo(result);
        }
    }


    /**
     * Posts until a 200 arrives, the tries run out or a second redirect is seen. retry_period is
     * in seconds and is slept before every try after the first. A 200 sets responseHeaders and
     * responseTime and returns readResponse's bytes; other codes, IOExceptions and failed posts
     * move on to the next try. Example: retry_times 5 and retry_period 1 give up to five posts
     * with four 1-second waits.
     */
    public byte[] request(String url, File file, Map<String, String> params, int retry_times, int retry_period) {
        int try_count = 0;
        int redirect_count = 0;
        boolean waitRetryTimePeriod = false;
        GPMLogger.d("rqs url " + url);
        responseTime = 0;

        if (url == null) {
            GPMLogger.e("reportByPerfSight, Failed for no URL.");
            return null;
        }

        while (try_count < retry_times && redirect_count <= MAX_REDIRECT_TIMES) {
            if (waitRetryTimePeriod) {
                waitRetryTimePeriod = false;
            } else {
                ++try_count;
                if (try_count > 1) {
                    GPMLogger.d("try time: " + try_count);
                    SystemClock.sleep(1000 * retry_period);
                }
            }

            HttpURLConnection httpURLConnection = executePost(url, file, params);
            if (null != httpURLConnection) {
                try {
                    int responseCode = httpURLConnection.getResponseCode();
                    GPMLogger.i("ret code " + responseCode);
                    if (responseCode == 200) {
                        responseHeaders = getResponseHeaders(httpURLConnection);
                        responseTime = System.currentTimeMillis();
                        return readResponse(httpURLConnection);
                    }
                    // On a redirect the Location URL replaces url, try_count restarts at 0, and
                    // waitRetryTimePeriod skips the next increment and sleep, so the redirected
                    // post is sent at once.
                    if (isRedirect(responseCode)) {
                        ++redirect_count;
                        String newUrl = httpURLConnection.getHeaderField("Location");
                        // A redirect without a Location header ends the request with null.
                        if (newUrl == null) {
                            GPMLogger.e("Failed to redirect: %d" + responseCode);
                            return null;
                        } else {
                            GPMLogger.i("redirect code: " + responseCode + " ,to: " + newUrl);
                            url = newUrl;
                            try_count = 0;
                            waitRetryTimePeriod = true;
                        }
                    }
                } catch (IOException exception) {
                    GPMLogger.e("getResponse " + exception.getMessage());
                } finally {
                    try {
                        // Runs after every response, and on the 200 path only after readResponse
                        // has finished.
                        httpURLConnection.disconnect();
                    } catch (Throwable ignored) {

                    }
                }
            } else {
                GPMLogger.e("Failed to execute post.");
            }
        }
        // try all try_number but failed
        return null;
    }

    /**
     * Any code other than 200 that is not listed here counts as a failure and leads to another
     * try.
     */
    protected boolean isRedirect(int responseCode) {
        return responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307;
    }
}
