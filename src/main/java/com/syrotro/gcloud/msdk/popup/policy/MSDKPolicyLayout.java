/*
 * Builds the body of a policy dialog from an inflated layout that holds an HTML text view, a
 * confirm button and a cancel button. Both buttons start hidden, and setButtonStyle parses a style
 * string through ButtonStyleUtils and reveals only the buttons that string lists, each with its
 * given text. Button clicks go to whatever OnPolicyCallback was set most recently and are ignored
 * while none is set. setHTML passes markup straight to the MSDKHtmlView, and the three lifecycle
 * hooks do nothing.
 */
package com.syrotro.gcloud.msdk.popup.policy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKHtmlView;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyle;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyleUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import java.util.List;

public class MSDKPolicyLayout implements IMSDKDialogLayout {

    private View contentView;
    private MSDKHtmlView htmlView;
    private Button confirmBt;
    private Button cancelBt;

    /**
     * May stay null; each click listener reads it when the click happens, so a callback set after
     * construction still receives clicks.
     */
    private OnPolicyCallback policyCallback;

    public MSDKPolicyLayout(Activity context) {
        // Inflated with no parent, so the view stays detached until a dialog adds it; layout and
        // view ids are looked up by resource name at runtime through ResUtils.
        contentView = context.getLayoutInflater().inflate(ResUtils.getLayoutId(context,
                "msdkpopup_dialog_policy_layout"), null);

        htmlView = contentView.findViewById(ResUtils.getId(context, "msdkpopup_policy_dialog_html_view"));
        confirmBt = contentView.findViewById(ResUtils.getId(context, "msdkpopup_policy_dialog_confirm"));
        cancelBt = contentView.findViewById(ResUtils.getId(context, "msdkpopup_policy_dialog_cancel"));

        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (policyCallback != null) {
                    policyCallback.onConfirm();
                }
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (policyCallback != null) {
                    policyCallback.onCancel();
                }
            }
        });

        // Buttons stay hidden until setButtonStyle runs, so a dialog shown without calling it has
        // no buttons.
        resetButtonsVisibility();
    }

    private void resetButtonsVisibility() {
        confirmBt.setVisibility(View.GONE);
        cancelBt.setVisibility(View.GONE);
    }


    @Override
    public View getLayout() {
        return contentView;
    }

    @Override
    public void removeFromParent() {
        // Detaching lets the same view be added to another container later; when the view has no
        // parent, nothing happens.
        if (contentView != null) {
            ViewGroup parenView = (ViewGroup) contentView.getParent();
            if (parenView != null && parenView instanceof ViewGroup) {
                ((ViewGroup) parenView).removeView(contentView);
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }


    public void setButtonStyle(String buttonStyle) {
        // Resetting first hides a button that an earlier style showed: after a
        // positive-and-negative style, a positive-only style leaves cancel GONE.
        resetButtonsVisibility();
        List<ButtonStyle> buttons = ButtonStyleUtils.getButtons(buttonStyle);
        // If the list holds two POSITIVE entries, the later text wins; button types other than
        // POSITIVE and NEGATIVE are skipped.
        for (ButtonStyle button : buttons) {
            switch (button.buttonType) {
                case POSITIVE:
                    confirmBt.setText(button.text);
                    confirmBt.setVisibility(View.VISIBLE);
                    break;
                case NEGATIVE:
                    cancelBt.setText(button.text);
                    cancelBt.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }


    public void setHTML(String html) {
        htmlView.setHTML(html);
    }

    public void setPolicyCallback(OnPolicyCallback policyCallback) {
        this.policyCallback = policyCallback;
    }
}
