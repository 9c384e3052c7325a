/*
 * Sends each img source of the popup HTML to the base64 decoder after stripping any data-URI
 * prefix, and returns no image for a source with a URL scheme.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Images of the popup HTML: an img source "data:image/...;base64,..." (or bare base64) is
 * decoded by HtmlBase64ImageGetter. Sources that name a remote file are not fetched: no image.
 */
public class MSDKImageGetter implements Html.ImageGetter {
    private static final String BASE64_MARK = ";base64,";

    private final HtmlBase64ImageGetter base64ImageGetter;

    public MSDKImageGetter(TextView textView) {
        base64ImageGetter = new HtmlBase64ImageGetter(textView.getContext());
    }

    @Override
    public Drawable getDrawable(String source) {
        if (source == null) {
            return null;
        }
        // For "data:image/png;base64,xyz" the mark is found and only "xyz" is decoded, so the MIME
        // prefix never reaches the decoder.
        int mark = source.indexOf(BASE64_MARK);
        if (mark >= 0) {
            return base64ImageGetter.getDrawable(source.substring(mark + BASE64_MARK.length()));
        }
        if (source.contains("://")) {
            return null;
        }
        // Neither a data URI nor a URL, so the whole source is decoded as bare base64.
        return base64ImageGetter.getDrawable(source);
    }
}
