/*
 * Builds signed request descriptions for the popup service: the info fetch, the condition query
 * and the data report. Each builder starts from defaults taken from the MSDKPopupLoginState
 * singleton and sets the target URL. For the two POST calls it also fills a JSON body with login
 * and popup fields. generateUri then appends the common query parameters and an MD5 signature over
 * the path, those parameters, the body and the game key, so the body text sent must match the text
 * that was signed.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.json.JSONException;

/**
 * 拼接uri和生成加密串
 */
public class MSDKPopupUriUtils {

    /**
     * Parameter names for the common query part of every URL; their order in generateUri fixes the
     * order of the signed text.
     */
    private static String REQUEST_KEY_GAME_ID = "game_id";
    private static String REQUEST_KEY_INSTALL_ID = "install_id";
    private static String REQUEST_KEY_OS = "os";
    private static String REQUEST_KEY_VERSION = "version";

    /**
     * JSON body keys for the POST requests; the same names appear inside the signed body text.
     */
    private static String REQUEST_KEY_CHANNEL_ID = "channel_id";
    private static String REQUEST_KEY_GOPEN_ID = "gopenid";
    private static String REQUEST_KEY_TOKEN = "token";
    private static String REQUEST_KEY_POP_ID = "pop_id";
    private static String REQUEST_KEY_SCENE = "scene";
    private static String REQUEST_KEY_JWT_TOKEN = "jwt_token";
    private static String REQUEST_KEY_SIG = "sig";
    private static String REQUEST_KEY_EXTRA = "extra";
    private static String REQUEST_KEY_DATA = "data";

    /**
     * Returns the full request URI: base URL, optional action path, common parameters and sig. The
     * signature input is path, then "?", then the common part, then the body JSON, then the game
     * key, with the body left out when it is the empty object "{}".
     */
    private static Uri generateUri(MSDKPopupUrlParams params) {
        String commonPart = String.format("%s=%s&%s=%s&%s=%d&%s=%s",
                REQUEST_KEY_GAME_ID, params.gameID,
                REQUEST_KEY_INSTALL_ID, params.installID,
                REQUEST_KEY_OS, params.os,
                REQUEST_KEY_VERSION, params.version);
        String postPart = params.postInfo.toString();
        String stringForMd5 = String.format("%s?%s%s%s",
                !TextUtils.isEmpty(params.actionPath) ? params.actionPath : Uri.parse(params.urlStr).getPath(),
                commonPart, TextUtils.equals("{}", postPart) ? "" : postPart, params.gameKey);
        String sig = Md5.md5(stringForMd5);
        String urlStr = params.urlStr;
        String uriStr;
        // Three layouts: urlStr plus actionPath with a new query; a urlStr that already holds a
        // query, extended with "&"; or a bare urlStr given a new "?".
        if (!TextUtils.isEmpty(params.actionPath)) {
            uriStr = String.format("%s%s?%s&%s=%s", params.urlStr, params.actionPath, commonPart, REQUEST_KEY_SIG, sig);
        } else if (urlStr.contains("?")) {
            uriStr = String.format("%s&%s&%s=%s", urlStr, commonPart, REQUEST_KEY_SIG, sig);
        } else {
            uriStr = String.format("%s?%s&%s=%s", urlStr, commonPart, REQUEST_KEY_SIG, sig);
        }
        return Uri.parse(uriStr);
    }

    private static MSDKPopupUrlParams getDefaultUrlParams() {
        MSDKPopupUrlParams params = new MSDKPopupUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        params.gameID = loginState.gameID;
        params.gameKey = loginState.sdkKey;
        params.installID = loginState.getInstallId();
        // Fixed version string, sent and signed with every request.
        params.version = "1.0.0.327";
        return params;
    }

    public static MSDKRequest getInfo() {
        MSDKPopupUrlParams params = getDefaultUrlParams();
        params.urlStr = MSDKPopupUriConstants.HOST;
        // No body is sent here, so postInfo stays empty and is dropped from the signature.
        params.actionPath = "/popup/get_info";
        String postData = "";
        Uri uri = generateUri(params);
        return new MSDKRequest(RequestType.GET, uri, postData);
    }

    public static MSDKRequest queryCondition(MSDKPopupConfig popupConfig) {
        MSDKPopupUrlParams params = getDefaultUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        // The check URL comes from the popup config instead of the fixed host and has no action
        // path, so its own path is what gets signed.
        params.urlStr = popupConfig.checkUrl;
        String postData = "";
        try {
            params.postInfo.put(REQUEST_KEY_CHANNEL_ID, loginState.channelID);
            params.postInfo.put(REQUEST_KEY_GOPEN_ID, loginState.gOpenID);
            params.postInfo.put(REQUEST_KEY_TOKEN, loginState.token);
            params.postInfo.put(REQUEST_KEY_POP_ID, popupConfig.popID);
            params.postInfo.put(REQUEST_KEY_SCENE, popupConfig.scene);
            params.postInfo.put(REQUEST_KEY_JWT_TOKEN, loginState.jwtToken);
            // postData is the same toString text that generateUri signs, because postInfo is not
            // changed between the two calls.
            postData = params.postInfo.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
        Uri uri = generateUri(params);
        return new MSDKRequest(RequestType.POST, uri, postData);
    }

    public static MSDKRequest reportData(MSDKPopupConfig popupConfig, String reportData) {
        MSDKPopupUrlParams params = getDefaultUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        params.urlStr = popupConfig.reportUrl;
        String postData = "";
        try {
            params.postInfo.put(REQUEST_KEY_CHANNEL_ID, loginState.channelID);
            params.postInfo.put(REQUEST_KEY_GOPEN_ID, loginState.gOpenID);
            params.postInfo.put(REQUEST_KEY_TOKEN, loginState.token);
            params.postInfo.put(REQUEST_KEY_POP_ID, popupConfig.popID);
            params.postInfo.put(REQUEST_KEY_SCENE, popupConfig.scene);
            params.postInfo.put(REQUEST_KEY_JWT_TOKEN, loginState.jwtToken);
            // Same body as queryCondition plus the caller's report text under data, which is
            // signed as part of the body.
            params.postInfo.put(REQUEST_KEY_DATA, reportData);
            postData = params.postInfo.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
        Uri uri = generateUri(params);
        return new MSDKRequest(RequestType.POST, uri, postData);
    }

    /**
     * Everything request needs to send one call: method, signed URI and body text, empty for GET.
     */
    public static class MSDKRequest {
        public RequestType requestType;
        public Uri uri;
        public String postData;

        public MSDKRequest(RequestType requestType, Uri uri, String postData){
            this.requestType = requestType;
            this.uri = uri;
            this.postData = postData;
        }
    }

    public enum RequestType {
        GET,
        POST,
    }

}
