/*
 * Result of an IP-based location lookup, extending MSDKRet with country, province and city names,
 * their numeric codes, an isByHeader flag and a timestamp. It is built from a JSONObject, from a
 * JSON string, or empty. The numeric codes use keys that differ from their field names:
 * country_no, province_no and city_no.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSIPInfoRet extends MSDKRet {
    @JsonProp("country")
    public String country;
    @JsonProp("province")
    public String province;
    @JsonProp("city")
    public String city;
    /**
     * The key, country_no, differs from the field name countryCode, so keep the annotation as it
     * is when renaming the field; the same holds for province_no and city_no below.
     */
    @JsonProp("country_no")
    public int countryCode;
    @JsonProp("province_no")
    public int provinceCode;
    @JsonProp("city_no")
    public int cityCode;
    @JsonProp("isByHeader")
    public boolean isByHeader;
    /**
     * timestamp is a long, so values beyond the int range fit.
     */
    @JsonProp("timestamp")
    public long timestamp;

    public MSDKLBSIPInfoRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKLBSIPInfoRet(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKLBSIPInfoRet() {
    }

    @Override
    public String toString() {
        // Prints the location fields first and the MSDKRet fields after them.
        return "MSDKLBSIPInfoRet{" +
                "country='" + country + "'" +
                "countryCode='" + countryCode + "'" +
                "province='" + province + "'" +
                "provinceCode='" + provinceCode + "'" +
                "city='" + city + "'" +
                "cityCode='" + cityCode + "'" +
                "timestamp='" + timestamp +
                "', isByHeader=" + isByHeader +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
