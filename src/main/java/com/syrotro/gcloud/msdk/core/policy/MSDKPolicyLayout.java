/*
 * RelativeLayout that inflates msdk_policy_layout into itself, finds its text view and two buttons
 * by name through MSDKPolicyResourceUtil, and forwards button taps to one listener. The host fills
 * the text with setPolicyContentWithHtml and toggles it with setLayoutVisibility. onDestroy drops
 * all the references, after which those calls do nothing and taps are ignored.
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

/**
 * The privacy policy with agree and reject buttons. Clicks are reported through the nested
 * OnClickListener.
 */
public class MSDKPolicyLayout extends RelativeLayout {
    private OnClickListener clickListener;

    private RelativeLayout policyLayout;
    private TextView policyTextView;

    public MSDKPolicyLayout(Context context) {
        super(context);
        initPolicyLayout(context);
    }

    public MSDKPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPolicyLayout(context);
    }

    private void initPolicyLayout(Context context) {
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_policy_layout");
        // With this as root, inflate attaches the views and returns this layout itself, so hiding
        // policyLayout hides the whole view.
        policyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);

        policyTextView = (TextView) findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_tv"));
        // LinkMovementMethod makes links in the HTML text tappable; setClickable(false) comes
        // after it because setMovementMethod can make the view clickable.
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        policyTextView.setClickable(false);

        Button confirmBtn = (Button) findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_policy_confirm_btn"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PolicyLayout - Confirm Button Click");
                // A tap made before any listener is set is ignored.
                if (clickListener != null) {
                    clickListener.onConfirmBtnClick();
                }
            }
        });
        Button rejectBtn = (Button) findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_policy_reject_btn"));
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d("PolicyLayout - Reject Button Click");
                if (clickListener != null) {
                    clickListener.onRejectBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        clickListener = null;
        policyLayout = null;
        policyTextView = null;
    }

    public void setLayoutVisibility(int visibility) {
        if (policyLayout != null) {
            policyLayout.setVisibility(visibility);
        }
    }

    /**
     * Package-private, unlike the other setters, so only classes in this package can attach the
     * listener.
     */
    void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setPolicyContentWithHtml(String text) {
        if (policyTextView != null) {
            // From API 24 the overload with flags is used; older versions have only the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                policyTextView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                policyTextView.setText(Html.fromHtml(text));
            }
        }
    }

    /**
     * This nested interface shadows View.OnClickListener inside the class, which is why the button
     * listeners spell out View.OnClickListener in full.
     */
    public interface OnClickListener {
        void onConfirmBtnClick();

        void onRejectBtnClick();
    }
}
