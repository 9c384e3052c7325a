/*
 * A RelativeLayout that inflates the permission notice layout, looked up by resource name, into
 * itself. It shows plain or HTML text with tappable links above a confirm button. Views are found
 * once in the constructor, and a confirm tap is logged and passed to the single listener given to
 * setOnClickListener. After onDestroy the listener and view references are null, so the setters
 * become no-ops and taps only log.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPermissionLayout extends RelativeLayout {
    private OnClickListener clickListener;

    private RelativeLayout permissionLayout;
    private TextView permissionTextView;
    private Button permissionConfirmBtn;

    public MSDKPermissionLayout(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout");
        // Inflating with this as root attaches the views to this layout and returns this, so
        // permissionLayout is this view itself.
        permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

        permissionTextView = (TextView) findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_content_tv"));
        permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Set after setMovementMethod, which would otherwise leave the text view clickable.
        permissionTextView.setClickable(false);

        int id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn");
        permissionConfirmBtn = (Button) permissionLayout.findViewById(id);
        permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayout - Confirm Button Click");
                if (clickListener != null) {
                    clickListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        clickListener = null;
        permissionLayout = null;
        permissionTextView = null;
        permissionConfirmBtn = null;
    }

    public void setConfirmBtnVisible(int visibility) {
        if (permissionConfirmBtn != null) {
            permissionConfirmBtn.setVisibility(visibility);
        }
    }

    public void setLayoutVisibility(int visibility) {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(visibility);
        }
    }

    /**
     * Takes this class's own listener type, so it overloads rather than replaces
     * View.setOnClickListener; a second call replaces the first listener.
     */
    void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setPermissionContent(CharSequence content) {
        if (permissionTextView != null) {
            permissionTextView.setText(content);
        }
    }

    public void setPermissionContentWithHtml(String text) {
        // The two-argument fromHtml with compact mode exists only from API 24 (N); older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setPermissionContent(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            setPermissionContent(Html.fromHtml(text));
        }
    }

    public interface OnClickListener {
        void onConfirmBtnClick();
    }
}
