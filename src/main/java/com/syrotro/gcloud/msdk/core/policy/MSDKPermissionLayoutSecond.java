/*
 * A three-button variant of the permission notice that inflates its own layout, looked up by
 * resource name, into itself. It shows plain or HTML text with tappable links. Quit, setting and
 * confirm taps are each logged and routed to the matching method of one listener. The confirm
 * button can also be disabled or hidden, and the other two can be hidden. onDestroy clears the
 * listener and every view reference, after which each setter is a no-op and taps only log.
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

public class MSDKPermissionLayoutSecond extends RelativeLayout {
    private OnClickListener clickListener;

    private RelativeLayout permissionLayout;
    private TextView permissionTextView;
    private Button permissionQuitBtn;
    private Button permissionSettingBtn;
    private Button permissionConfirmBtn;

    public MSDKPermissionLayoutSecond(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(final Context context) {
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second");
        // With this as root, inflate attaches the views and returns this, so permissionLayout
        // refers to this view.
        permissionLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

        permissionTextView = (TextView) findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv"));
        permissionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Clickability is turned off after setMovementMethod, which would otherwise enable it.
        permissionTextView.setClickable(false);

        int id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn");
        permissionQuitBtn = (Button) permissionLayout.findViewById(id);
        permissionQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Quit Button Click");
                // Each button handler reads the listener at tap time, so a listener set later is
                // used, and one cleared by onDestroy leaves the tap only logged.
                if (clickListener != null) {
                    clickListener.onQuitBtnClick();
                }
            }
        });

        id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn");
        permissionSettingBtn = (Button) permissionLayout.findViewById(id);
        permissionSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Setting Button Click");
                if (clickListener != null) {
                    clickListener.onSettingBtnClick();
                }
            }
        });

        id = MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn");
        permissionConfirmBtn = (Button) permissionLayout.findViewById(id);
        permissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PermissionLayoutSecond - Confirm Button Click");
                if (clickListener != null) {
                    clickListener.onConfirmBtnClick();
                }
            }
        });
    }

    /**
     * Changes only the enabled state, while setConfirmBtnVisible changes visibility; both are
     * skipped once onDestroy has run.
     */
    public void enableConfirmButton(boolean enable) {
        if (permissionConfirmBtn != null) {
            permissionConfirmBtn.setEnabled(enable);
        }
    }

    public void onDestroy() {
        clickListener = null;
        permissionLayout = null;
        permissionTextView = null;
        permissionQuitBtn = null;
        permissionSettingBtn = null;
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
     * Takes this class's own three-method listener, so it overloads View.setOnClickListener; one
     * listener handles all three buttons and a new call replaces it.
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
        // Compact mode needs API 24 (N) or later; earlier devices fall back to the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setPermissionContent(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            setPermissionContent(Html.fromHtml(text));
        }
    }

    /**
     * The visibility value, such as View.VISIBLE, INVISIBLE or GONE, is passed straight through to
     * the button.
     */
    public void setQuitBtnVisible(int visibility) {
        if (permissionQuitBtn != null) {
            permissionQuitBtn.setVisibility(visibility);
        }
    }

    public void setSettingBtnVisible(int visibility) {
        if (permissionSettingBtn != null) {
            permissionSettingBtn.setVisibility(visibility);
        }
    }

    /**
     * Implementers must handle all three callbacks, one per button.
     */
    public interface OnClickListener {
        void onConfirmBtnClick();

        void onQuitBtnClick();

        void onSettingBtnClick();
    }
}
