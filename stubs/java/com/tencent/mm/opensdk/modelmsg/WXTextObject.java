// Stand-in for the WeChat OpenSDK (a share/sign-in service that can't be had here).
package com.tencent.mm.opensdk.modelmsg;

/** Text to share. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
