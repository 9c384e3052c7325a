/*
 * Public-field holder for a share request. Which fields matter depends on type, and nothing here
 * checks that they are set.
 */
package com.tencent.vasd.entities.Share.wx;

/** The page's $H5UICall.wxshare argument. */
public class ShareWXEntity {
    /** "text", "image", "video" or "webpage". */
    public String type;
    /** "session", "timeline" or "favorite". */
    public String to;
    public String content;
    /** Base64 image, optionally as a data uri. */
    public String imageData;
    public String thumbImageData;
    public String url;
    public String title;
    public String description;
}
