/*
 * String keys for the scene ID, share fields, the "wx" and "qq" share targets and two config
 * names. The fields are not final, so any caller can reassign them.
 */
package com.tencent.vasd.constants;

public class Constant {
    public static String sceneID = "sceneID";
    public static String shareType = "shareType";
    public static String shareCallback = "shareCallback";
    public static String shareValue = "shareValue";
    public static String wx = "wx";
    public static String qq = "qq";
    public static String qqShareAppID = "qqShareAppID";
    public static String fileProviderAuthorities="fileProviderAuthorities";
}
