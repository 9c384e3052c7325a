/*
 * Public-field holder for a share request; nothing here checks that type or to hold a listed value
 * or that the data fields are set.
 */
package com.tencent.vasd.entities.Share.qq;

/** The page's $H5UICall.qqshare argument. */
public class ShareQQEntity {
    /** "text", "news", "image", "video" or "audio". */
    public String type;
    /** "qq" or "qzone". */
    public String to;
    /** Base64 image, optionally as a data uri. */
    public String imageData;
    public String title;
    public String description;
    public String url;
    /** Base64 preview image of a news share. */
    public String previewImageData;
    public String previewImageURL;
}
