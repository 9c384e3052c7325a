// Stand-in for the WeChat OpenSDK (a share/sign-in service that can't be had here).
package com.tencent.mm.opensdk.modelmsg;

/** An image to share, given by its file path or content Uri. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
