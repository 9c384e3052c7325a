/*
 * Holds one popup's settings as public fields and converts them to and from the JSON form. It also
 * orders popups for display and locates and reads the encrypted content file named after sig.
 * parse builds a config, and checkLegality reads its content and sets the valid flag. shouldPopup
 * later reads that flag through isValid, so checkLegality must run before a config can show.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One popup: where and how often it shows, its content and its buttons. Its JSON form (as in
 * assets/popup/MSDKPopupLocal.config and the server's "popups"):
 * <pre>
 * {"pop_id":1, "scene":"startup_policy", "scene_type":0, "sig":"...", "priority":0,
 *  "publish_time":0, "start_time":0, "end_time":0, "frequency":1, "content_type":1,
 *  "window_type":2, "options":"[{\"type\":\"POSITIVE\",\"text\":\"Agree\"}]", "uri":"...",
 *  "check_url":"", "report_url":""}
 * </pre>
 * Times are in seconds; a start or end time of 0 leaves that side of the window open. The content
 * (HTML) is fetched from uri (an asset path for the bundled configs, a URL for the server's) and
 * kept encrypted in getPopupFilePath.
 */
public class MSDKPopupConfig implements MSDKCloneable<MSDKPopupConfig>, Comparable<MSDKPopupConfig> {
    /**
     * The path is relative to the app's files directory; getHtmlFileDir does not create it.
     */
    private static final String HTML_FILE_DIR = "popup/html";

    public long popID;
    public String scene = "";
    public SceneType sceneType = SceneType.ERROR;
    /** Identifies this version of the popup; ONCE records are kept under it. */
    public String sig = "";
    /** Higher shows first within a scene type. */
    public int priority;
    public long publishTime;
    public long startTime;
    public long endTime;
    public Frequency frequency = Frequency.ALWAYS;
    public ContentType contentType = ContentType.HTML;
    public WindowType windowType = WindowType.CAN_SKIP;
    /** The buttons, as read by ButtonStyleUtils.getButtons. */
    public String options = "";
    public String uri = "";
    /** Server condition: when set, the server is asked whether this player should see it. */
    public String checkUrl = "";
    /** Where the player's choice is reported, when set. */
    public String reportUrl = "";

    /**
     * False until checkLegality runs. It is volatile so that a value set by checkLegality on one
     * thread is seen by shouldPopup on another.
     */
    private volatile boolean valid;

    public enum SceneType {
        ERROR(-1), STARTUP_POLICY(0), STARTUP(1), LOGIN(2);

        public final int id;

        SceneType(int id) {
            this.id = id;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by id; an unknown id gives
         * ERROR, which parse rejects.
         */
        public static SceneType valueOf(int id) {
            for (SceneType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return ERROR;
        }
    }

    public enum Frequency {
        /** Until the player has confirmed or closed it once. */
        ONCE(1),
        /** Each time it is asked for. */
        ALWAYS(2);

        public final int id;

        Frequency(int id) {
            this.id = id;
        }

        /**
         * Any id other than 1 means ALWAYS, so a missing frequency (optInt gives 0) repeats every
         * time.
         */
        static Frequency valueOf(int id) {
            return id == ONCE.id ? ONCE : ALWAYS;
        }
    }

    public enum ContentType {
        HTML(1), RICH_TEXT(2), PLUGIN(3);

        public final int id;

        ContentType(int id) {
            this.id = id;
        }

        /**
         * Unlike the other lookups, an unknown id gives null, which parse rejects; a missing key
         * has already defaulted to HTML.
         */
        static ContentType valueOf(int id) {
            for (ContentType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum WindowType {
        /** A close icon; no buttons. */
        CAN_SKIP(1),
        /** Only the buttons of options. */
        NO_SKIP(2);

        public final int id;

        WindowType(int id) {
            this.id = id;
        }

        /**
         * Any id other than 2 is CAN_SKIP, so a missing window_type shows a close icon.
         */
        static WindowType valueOf(int id) {
            return id == NO_SKIP.id ? NO_SKIP : CAN_SKIP;
        }
    }

    /**
     * Null when the object lacks a scene or a sig, or names an unknown scene type or content type.
     */
    public static MSDKPopupConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        MSDKPopupConfig config = new MSDKPopupConfig();
        // Missing numeric keys read as 0 and missing strings as "", so an absent start_time or
        // end_time leaves that side of the window open.
        config.popID = json.optLong("pop_id");
        config.scene = json.optString("scene");
        // A missing scene_type reads as -1, the ERROR id, so the object is rejected.
        config.sceneType = SceneType.valueOf(json.optInt("scene_type", -1));
        config.sig = json.optString("sig");
        config.priority = json.optInt("priority");
        config.publishTime = json.optLong("publish_time");
        config.startTime = json.optLong("start_time");
        config.endTime = json.optLong("end_time");
        config.frequency = Frequency.valueOf(json.optInt("frequency"));
        config.contentType = ContentType.valueOf(json.optInt("content_type", ContentType.HTML.id));
        config.windowType = WindowType.valueOf(json.optInt("window_type"));
        config.options = json.optString("options");
        config.uri = json.optString("uri");
        config.checkUrl = json.optString("check_url");
        config.reportUrl = json.optString("report_url");
        if (TextUtils.isEmpty(config.scene) || TextUtils.isEmpty(config.sig)
                || config.sceneType == SceneType.ERROR || config.contentType == null) {
            MSDKPopupLog.e("MSDKPopupConfig.parse: bad popup " + json);
            return null;
        }
        return config;
    }

    /** Null on failure. */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("pop_id", popID);
            json.put("scene", scene);
            json.put("scene_type", sceneType.id);
            json.put("sig", sig);
            json.put("priority", priority);
            json.put("publish_time", publishTime);
            json.put("start_time", startTime);
            json.put("end_time", endTime);
            json.put("frequency", frequency.id);
            json.put("content_type", contentType.id);
            json.put("window_type", windowType.id);
            json.put("options", options);
            json.put("uri", uri);
            json.put("check_url", checkUrl);
            json.put("report_url", reportUrl);
            return json;
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfig.toJSONObject err: " + e.toString());
            return null;
        }
    }

    /** Takes every value of other (the content check is made again by checkLegality). */
    public void copy(MSDKPopupConfig other) {
        popID = other.popID;
        scene = other.scene;
        sceneType = other.sceneType;
        sig = other.sig;
        priority = other.priority;
        publishTime = other.publishTime;
        startTime = other.startTime;
        endTime = other.endTime;
        frequency = other.frequency;
        contentType = other.contentType;
        windowType = other.windowType;
        options = other.options;
        uri = other.uri;
        checkUrl = other.checkUrl;
        reportUrl = other.reportUrl;
        // valid is copied too, so a clone answers isValid without reading the file again.
        valid = other.valid;
    }

    @Override
    public MSDKPopupConfig clone() {
        MSDKPopupConfig config = new MSDKPopupConfig();
        config.copy(this);
        return config;
    }

    /** Higher priority first, then the later published. */
    @Override
    public int compareTo(MSDKPopupConfig other) {
        if (priority != other.priority) {
            // Returns -1 or 1 rather than subtracting, which avoids int overflow. Priority 5
            // against 3 gives -1, so 5 comes first.
            return priority > other.priority ? -1 : 1;
        }
        // The arguments are swapped to put the later-published popup first: publish times 200 and
        // 100 give Long.compare(100, 200) = -1, so 200 sorts first.
        return Long.compare(other.publishTime, publishTime);
    }

    public static File getHtmlFileDir(Context context) {
        return new File(context.getFilesDir(), HTML_FILE_DIR);
    }

    /** The encrypted content's file, named after the sig. */
    public String getPopupFilePath(Context context) {
        // Configs that share a sig also share one content file and one ONCE record.
        return new File(getHtmlFileDir(context), sig).getAbsolutePath();
    }

    /** The result of the last checkLegality. */
    public boolean isValid() {
        return valid;
    }

    /** The content, or "" when it is missing or can't be decrypted. */
    public String readContent(Context context) {
        File file = new File(getPopupFilePath(context));
        // A missing file returns "" without calling the decryptor.
        if (!file.exists()) {
            return "";
        }
        return MSDKCryptUtils.decrypt(context, FileUtils.read(file));
    }

    /** Whether the content is there and readable; remembered for isValid. */
    public boolean checkLegality(Context context) {
        // Reads and decrypts the whole file only to test that it is non-empty. The text is
        // discarded, and show reads it again through readContent.
        valid = !TextUtils.isEmpty(readContent(context));
        return valid;
    }
}
