/*
 * Owns one PxView window, identified by an integer id, together with its position, size and
 * visibility. CreatePxView builds the view on the current activity, adds it to the activity's
 * decor view and applies the stored settings. SetViewInfo and SetVisibility store new settings and
 * reapply them when a view exists. DestroyPxView closes and detaches the view, after which
 * CreatePxView can build a fresh one.
 */
package com.pelronix.entrylite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.PxView;

class ViewWrapper {

    private int viewId = -1;
    private PxView view = null;
    /**
     * A 0 by 0 box at the origin until SetViewInfo supplies real bounds.
     */
    private ViewInfo viewInfo = new ViewInfo(0, 0, 0, 0);
    private boolean visible = true;

    public ViewWrapper(int vid) {
        this.viewId = vid;
    }

    private void ApplySettingsToView() {
        if (null != this.view) {
            // Bounds become FrameLayout margins. For example, x=10, y=20, width=300 and height=200
            // place a 300 by 200 view 10 px from the left and 20 px from the top of the decor
            // view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewInfo.width, viewInfo.height);
            layoutParams.leftMargin = this.viewInfo.x;
            layoutParams.topMargin = this.viewInfo.y;
            this.view.setLayoutParams(layoutParams);

            // Visibility is set on the view's children, not on the PxView itself, and hidden
            // children use GONE rather than INVISIBLE.
            for (int i = 0; i < this.view.getChildCount(); ++i) {
                this.view.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public PxView CreatePxView() {
        if (null == this.view) {
            Activity activity = PxEntryLite.GetActivity();
            if (null != activity) {
                this.view = new PxView(activity);
                this.view.InitPxView(false, false);
                this.view.SetPxViewListener(new PxViewListenerImpl(this));

                // The decor view is cast to FrameLayout, matching the FrameLayout.LayoutParams
                // that ApplySettingsToView sets on the view.
                FrameLayout decorView = (FrameLayout)activity.getWindow().getDecorView();
                decorView.addView(this.view);

                ApplySettingsToView();
            }
            else {
                Logger.Error("ViewWrapper CreatePxView error, activity is null");
            }
        }
        else {
            Logger.Warn("ViewWrapper CreatePxView view has been created before");
        }
        return this.view;
    }

    public void DestroyPxView() {
        if (null != this.view) {
            // Close runs before the view is detached. Clearing the field afterwards makes
            // GetPxView return null and lets CreatePxView build again.
            this.view.Close();
            ViewGroup parent = (ViewGroup)this.view.getParent();
            if (null != parent) {
                parent.removeView(this.view);
            }
            this.view = null;
        }
    }

    public PxView GetPxView() {
        return this.view;
    }

    public int GetViewId() {
        return this.viewId;
    }

    public ViewInfo GetViewInfo() {
        return this.viewInfo;
    }

    public void SetViewInfo(ViewInfo info) {
        this.viewInfo = info;
        ApplySettingsToView();
    }

    public void SetVisibility(boolean visible) {
        this.visible = visible;
        ApplySettingsToView();
    }
}
