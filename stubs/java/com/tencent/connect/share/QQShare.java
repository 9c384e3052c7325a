// Stand-in for the QQ SDK (a share/sign-in service that can't be had here): share parameter keys.
package com.tencent.connect.share;

/** Bundle keys and types of a share to QQ. */
public class QQShare {
    /**
     * Keys and the image type differ from the real SDK's values.
     */
    public static final String SHARE_TO_QQ_KEY_TYPE = "qq_share_type";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "qq_image_local_url";
    public static final String SHARE_TO_QQ_TITLE = "qq_title";
    public static final String SHARE_TO_QQ_SUMMARY = "qq_summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "qq_target_url";
    public static final String SHARE_TO_QQ_IMAGE_URL = "qq_image_url";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;
}
