// Stand-in for the QQ SDK (a share/sign-in service that can't be had here): share parameter keys.
package com.tencent.connect.share;

/** Bundle keys and types of a link share to Qzone. */
public class QzoneShare {
    /**
     * Key strings differ from the real SDK's.
     */
    public static final String SHARE_TO_QZONE_KEY_TYPE = "qzone_share_type";
    public static final String SHARE_TO_QQ_TITLE = "qzone_title";
    public static final String SHARE_TO_QQ_SUMMARY = "qzone_summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "qzone_target_url";
    public static final String SHARE_TO_QQ_IMAGE_URL = "qzone_image_url";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
