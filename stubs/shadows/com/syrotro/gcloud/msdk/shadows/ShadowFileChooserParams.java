// Stand-in for the system WebView's part of FileChooserParams.parseResult (the WebView provider, a host part, is absent).
package com.syrotro.gcloud.msdk.shadows;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Turns a file picker's result into the Uris that a page's file chooser gets. */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    /** The picked Uri (or each Uri of the clip data) on RESULT_OK; null otherwise. */
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() == null ? null : new Uri[] {data.getData()};
    }
}
