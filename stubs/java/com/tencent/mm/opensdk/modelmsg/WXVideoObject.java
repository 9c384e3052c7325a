// Stand-in for the WeChat OpenSDK (a share/sign-in service that can't be had here).
package com.tencent.mm.opensdk.modelmsg;

/** A video to share. */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
