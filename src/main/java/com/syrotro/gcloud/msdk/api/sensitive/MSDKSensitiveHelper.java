/*
 * Reads sensitive-data settings that MSDKWare stores under fixed keys. getCollectSensitiveInfo
 * parses the JSON cached under "sensitive_collect_cache". When no key is given, it copies
 * whichever of AndroidID, Imei and Apn are present into a new JSON object. When a key is given, it
 * returns that entry's Boolean as "true" or "false". A missing cache, bad JSON or an absent key
 * yields "", and a failure while copying yields "{}".
 */
package com.syrotro.gcloud.msdk.api.sensitive;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;

import org.json.JSONObject;

public class MSDKSensitiveHelper {

    /**
     * These keys are copied when info is empty. A key that is absent from the cache is skipped
     * rather than written as null.
     */
    private static final String[] PARAMS_LIST = new String[]{"AndroidID","Imei","Apn"};

    public static String getCollectSensitiveInfo(String info)
    {
        String sensitiveInfo = MSDKWare.get("sensitive_collect_cache");

        if(TextUtils.isEmpty(sensitiveInfo))
        {
            return "";
        }

        JSONObject jsonObject = null;

        try
        {
            jsonObject = new JSONObject(sensitiveInfo);
        }catch (Exception e)
        {
            MSDKLog.e("","sync getCollectSensitiveInfo json parsing failed"+e.toString());
            return "";
        }

        if(TextUtils.isEmpty(info))
        {
            JSONObject returnJson = new JSONObject();
            try
            {
                for (String temp:PARAMS_LIST)
                {
                    if(jsonObject.has(temp))
                    {
                        returnJson.put(temp,jsonObject.getString(temp));
                    }
                }
                return returnJson.toString();
            }catch (Exception e)
            {
                MSDKLog.e("","sync getCollectSensitiveInfo json parsing failed"+e.toString());
                return "{}";
            }

        }
        else
        {
            if(jsonObject.has(info))
            {
                String finalString = "";
                Boolean isShow = null;
                try
                {
                    // opt returns the raw value, so a value stored as the string "true" rather
                    // than a JSON boolean fails the cast. That failure is logged and, like a null
                    // value, leads to returning "".
                    isShow = (Boolean) jsonObject.opt(info);
                }catch (Exception e)
                {
                    MSDKLog.e("","sync getCollectSensitiveInfo json parsing failed"+e.toString());
                }
               if(isShow != null)
               {
                   finalString = isShow.toString();
               }
                return finalString;
            }
            else
            {
                return "";
            }
        }
    }

    public static boolean getCouldCollectSensitiveInfo()
    {
        String isShow = MSDKWare.get("sensitive_could_collect");

        // TextUtils.equals accepts null, so a missing setting gives false. Only the exact
        // lowercase string "true" counts.
        return TextUtils.equals("true",isShow);
    }

    public static String getSensitiveInfo()
    {
        return  MSDKWare.get("sensitive_json_info");
    }
}
