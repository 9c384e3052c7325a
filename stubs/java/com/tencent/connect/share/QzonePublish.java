// Stand-in for the QQ SDK (a share/sign-in service that can't be had here): publish parameter keys.
package com.tencent.connect.share;

/** Bundle keys and types of a post to Qzone. */
public class QzonePublish {
    /**
     * Keys differ from the real SDK's.
     */
    public static final String PUBLISH_TO_QZONE_KEY_TYPE = "qzone_publish_type";
    public static final String PUBLISH_TO_QZONE_IMAGE_URL = "qzone_publish_image_url";
    public static final int PUBLISH_TO_QZONE_TYPE_PUBLISHMOOD = 3;
}
