/*
 * Read-only holder of three share strings; none has a setter, so each is null unless filled from
 * outside, and readers must allow for null.
 */
package com.tencent.vasd.config;

/** The page's $H5UICall.share argument: text, a link and an image uri to share. */
public class ShareConfig {
    private String content;
    private String link;
    private String image;

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
