// Stand-in for the WeChat OpenSDK (a share/sign-in service that can't be had here).
package com.tencent.mm.opensdk.modelmsg;

/** A message to share: one media object with a title, description and thumbnail. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The content of a message. */
    public interface IMediaObject {
    }
}
