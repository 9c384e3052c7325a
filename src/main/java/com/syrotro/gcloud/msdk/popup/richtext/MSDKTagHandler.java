/*
 * Turns size tags into absolute dp spans. It records where each opening tag sat in the output and,
 * on the matching close, spans from there to the current end of the text. A stack pairs nested
 * tags, so inner and outer sizes each get their own range.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import org.xml.sax.Attributes;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Tags of the popup HTML that Android's Html leaves out: {@code <size value="18">text</size>}
 * sets the text size in dp.
 */
public class MSDKTagHandler {
    private static final String TAG_SIZE = "size";

    /**
     * Each entry is {start offset in output, size}; closes pop the innermost open tag first.
     */
    private final Deque<int[]> openSizes = new ArrayDeque<int[]>();

    public MSDKTagHandler(MSDKHtmlView htmlView) {
    }

    /** Returns whether the tag was handled. */
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if (!TAG_SIZE.equalsIgnoreCase(tag)) {
            return false;
        }
        if (opening) {
            int size = 0;
            try {
                size = Integer.parseInt(attributes.getValue("value"));
            } catch (Exception e) {
                // no usable size: the text keeps the view's size
            }
            // Pushed even with size 0, so the matching close still pops this entry and not an
            // outer one.
            openSizes.push(new int[]{output.length(), size});
        } else if (!openSizes.isEmpty()) {
            int[] open = openSizes.pop();
            // Size 0 or an empty range sets no span: for example, an empty size tag opened and
            // closed at offset 5 fails 5 < 5.
            if (open[1] > 0 && open[0] < output.length()) {
                output.setSpan(new AbsoluteSizeSpan(open[1], true), open[0], output.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return true;
    }
}
