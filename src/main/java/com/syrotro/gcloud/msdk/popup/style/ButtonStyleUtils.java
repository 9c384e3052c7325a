/*
 * Parses a JSON array of button descriptions into ButtonStyle objects in array order, logging and
 * dropping whatever it cannot use.
 */
package com.syrotro.gcloud.msdk.popup.style;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ButtonStyleUtils {

    /**
     * Buttons from a JSON array such as [{"type":"POSITIVE","text":"OK"},{"type":"NEGATIVE",
     * "text":"Later"}]. Entries of an unknown type are skipped; bad input gives an empty list.
     */
    public static List<ButtonStyle> getButtons(String options) {
        List<ButtonStyle> buttons = new ArrayList<ButtonStyle>();
        // Null or empty input returns the empty list without logging.
        if (options == null || options.length() == 0) {
            return buttons;
        }
        try {
            JSONArray array = new JSONArray(options);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects, such as a bare string, are skipped without
                // logging.
                if (item == null) {
                    continue;
                }
                try {
                    // valueOf is case-sensitive: "positive" or a missing type throws, and the
                    // entry is logged and skipped.
                    ButtonStyle.ButtonType type = ButtonStyle.ButtonType.valueOf(item.optString("type"));
                    buttons.add(new ButtonStyle(type, item.optString("text")));
                } catch (IllegalArgumentException e) {
                    MSDKPopupLog.e("unknown button type: " + item.optString("type"));
                }
            }
        } catch (Exception e) {
            MSDKPopupLog.e("getButtons err: " + e.toString());
        }
        return buttons;
    }
}
