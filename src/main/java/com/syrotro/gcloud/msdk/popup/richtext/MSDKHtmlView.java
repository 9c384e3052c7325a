/*
 * Provides a TextView that renders an HTML string, with LocalLinkMovementMethod for link taps and
 * an MSDKImageGetter for images. Each setHTML call builds a new MSDKTagHandler wrapped in a
 * WrapperContentHandler, parses the markup and replaces the shown text.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

public class MSDKHtmlView extends TextView {

    private MSDKImageGetter imageGetter;
    private WrapperContentHandler wrapperContentHandler;

    public MSDKHtmlView(Context context) {
        super(context);
        initView();
    }

    public MSDKHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MSDKHtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        setMovementMethod(LocalLinkMovementMethod.getInstance());
        imageGetter = new MSDKImageGetter(this);
    }

    public void setHTML(String html) {
        // Scrolling back to the top keeps new content from opening at the scroll offset left by
        // the previous text.
        scrollTo(0, 0);
        MSDKTagHandler tagHandler = new MSDKTagHandler(this);
        wrapperContentHandler = new WrapperContentHandler(tagHandler);
        Spanned spanned;
        // FROM_HTML_MODE_COMPACT exists only from API 24, so older releases use the fromHtml
        // overload that takes no mode flag.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT,
                    imageGetter, wrapperContentHandler);
        } else {
            spanned = Html.fromHtml(html, imageGetter, wrapperContentHandler);
        }

        setText(spanned);
    }
}
