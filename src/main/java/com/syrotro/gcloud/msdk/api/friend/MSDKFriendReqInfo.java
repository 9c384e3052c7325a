/*
 * Describes one friend request, message or share: a numeric type plus target user, title,
 * description, image, thumbnail and media paths, link and extra JSON, each tagged with its JSON
 * key. Instances come from a JSON string or object through JsonSerializable, or are filled field
 * by field after the empty constructor. The constants below name the request types.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendReqInfo extends JsonSerializable
{
    /**
     * Regular request types run from 10000 to 10018; nothing in this class checks that type is one
     * of them.
     */
    public static final int FRIEND_REQ_TEXT = 10000;
    public static final int FRIEND_REQ_LINK = 10001;
    public static final int FRIEND_REQ_IMG = 10002;
    public static final int FRIEND_REQ_INVITE = 10003;
    public static final int FRIEND_REQ_MUSIC = 10004;
    public static final int FRIEND_REQ_VIDEO = 10005;
    public static final int FRIEND_REQ_MINI_APP = 10006;
    public static final int FRIEND_REQ_PULL_UP_MINI_APP = 10007;

    public static final int FRIEND_REQ_ARK = 10008;
    public static final int FRIEND_REQ_OPEN_BUSINESS_VIEW = 10009;

    public static final int FRIEND_REQ_WX_GAMELINE = 10010;
    public static final int FRIEND_REQ_WX_CHANNEL_SHARE_VIDEO = 10011;
    public static final int FRIEND_REQ_STATE_TEXT = 10012;
    public static final int FRIEND_REQ_STATE_IMAGE = 10013;
    public static final int FRIEND_REQ_STATE_VIDEO = 10014;

    public static final int FRIEND_REQ_WX_CHANNEL_START_LIVE = 10015;
    public static final int FRIEND_REQ_COMMON_SHARE = 10016;
    public static final int FRIEND_REQ_WX_NATIVE_GAME_PAGE = 10017;
    public static final int FRIEND_REQ_STATE_IMAGE_OPEN_MINI_APP = 10018;

    /**
     * Silent variants exist only for the first seven types and sit exactly 10000 above them, so
     * FRIEND_REQ_TEXT 10000 becomes 20000 and FRIEND_REQ_MINI_APP 10006 becomes 20006; types from
     * 10007 up have no silent form.
     */
    public static final int FRIEND_REQ_TEXT_SILENT = 20000;
    public static final int FRIEND_REQ_LINK_SILENT = 20001;
    public static final int FRIEND_REQ_IMG_SILENT = 20002;
    public static final int FRIEND_REQ_INVITE_SILENT = 20003;
    public static final int FRIEND_REQ_MUSIC_SILENT = 20004;
    public static final int FRIEND_REQ_VIDEO_SILENT = 20005;
    public static final int FRIEND_REQ_MINI_APP_SILENT = 20006;

    @JsonProp("type")
    public int type;

    @JsonProp("user")
    public String user;

    @JsonProp("title")
    public String title;

    @JsonProp("desc")
    public String desc;

    @JsonProp("imagePath")
    public String imagePath;

    @JsonProp("thumbPath")
    public String thumbPath;

    @JsonProp("mediaPath")
    public String mediaPath;

    @JsonProp("link")
    public String link;

    @JsonProp("extraJson")
    public String extraJson;

    public MSDKFriendReqInfo()
    {
    }

    public MSDKFriendReqInfo(String data) throws JSONException
    {
        super(data);
    }

    public MSDKFriendReqInfo(JSONObject data) throws JSONException
    {
        super(data);
    }

    @Override
    public String toString() {
        // Prints every field declared here, quoting strings and leaving type unquoted, so a null
        // path shows as 'null'.
        return "MSDKFriendReqInfo{" +
                "type=" + type + ", " +
                "user='" + user + "', " +
                "title='" + title + "', " +
                "desc='" + desc + "', " +
                "imagePath='" + imagePath + "', " +
                "thumbPath='" + thumbPath + "', " +
                "mediaPath='" + mediaPath + "', " +
                "link='" + link + "', " +
                "extraJson='" + extraJson + "'" +
                "}";
    }
}
