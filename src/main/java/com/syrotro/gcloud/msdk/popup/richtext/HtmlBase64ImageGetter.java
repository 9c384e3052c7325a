/*
 * Serves as the Html.ImageGetter for img tags by treating each source string as Base64 image data.
 * The getter decodes that data to a bitmap and divides the bitmap's pixel size by the screen
 * density. It returns a Base64Drawable with those bounds that draws through an inner
 * BitmapDrawable. Any failure is logged and returns null.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

public class HtmlBase64ImageGetter implements Html.ImageGetter {
    private Context context;

    public HtmlBase64ImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String base64Str) {
        Base64Drawable drawable = null;
        try {
            byte[] decoded = Base64.decode(base64Str, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            float density = context.getResources().getDisplayMetrics().density;

            // Pixel size is divided by density and truncated: a 300x200 bitmap at density 2.0 gets
            // bounds of 150x100.
            int displayWidth = (int) (bitmap.getWidth() / density);
            int displayHeight =  (int) (bitmap.getHeight() / density);

            drawable = new Base64Drawable();
            Drawable imgDrawabel = new BitmapDrawable(context.getResources(), bitmap);
            imgDrawabel.setBounds(0, 0, displayWidth, displayHeight);

            // The outer and inner drawables get the same bounds, so the inner image fills the
            // space given to the outer one.
            drawable.setBounds(0, 0, displayWidth, displayHeight);
            drawable.drawable = imgDrawabel;
        } catch (Exception e) {
            // Bad Base64 throws here, and so does data that is not an image, because the null
            // bitmap fails at getWidth.
            MSDKPopupLog.e("getDrawable err: " + e.toString());
            return null;
        }
        return drawable;
    }

    /**
     * Inner class bound to its getter; it draws nothing until its drawable field is set.
     */
    public class Base64Drawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
