/*
 * Builds the body of a rich-text dialog from an inflated layout that holds an HTML view, confirm
 * and cancel buttons and a close icon. All three controls start hidden. setStyle chooses which
 * ones appear: CAN_SKIP shows only the close icon, NO_SKIP shows the buttons its options string
 * lists, and any other window type shows none. Clicks go to the current OnRichTextCallback as
 * onPositive, onNegative or onClose and are ignored while no callback is set. The lifecycle hooks
 * do nothing.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyle;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyleUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import java.util.List;

public class MSDKRichTextLayout implements IMSDKDialogLayout {

    private View contentView;
    private MSDKHtmlView htmlView;
    private Button confirmBt;
    private Button cancelBt;
    /**
     * An ImageView, not a text view; it is shown only for the CAN_SKIP style.
     */
    private ImageView closeTv;

    /**
     * May stay null; each listener checks it when the click happens, so it can be set at any time.
     */
    private OnRichTextCallback richTextCallback;

    public MSDKRichTextLayout(Activity context) {
        // Inflated with no parent; removeFromParent detaches the view again after a dialog has
        // added it.
        contentView = context.getLayoutInflater().inflate(ResUtils.getLayoutId(context,
                "msdkpopup_dialog_richtext_layout"), null);

        htmlView = contentView.findViewById(ResUtils.getId(context, "msdkpopup_richtext_dialog_html_view"));
        confirmBt = contentView.findViewById(ResUtils.getId(context, "msdkpopup_richtext_dialog_confirm"));
        cancelBt = contentView.findViewById(ResUtils.getId(context, "msdkpopup_richtext_dialog_cancel"));
        closeTv = contentView.findViewById(ResUtils.getId(context, "msdkpopup_richtext_dialog_close"));

        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (richTextCallback != null) {
                    richTextCallback.onPositive();
                }
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (richTextCallback != null) {
                    richTextCallback.onNegative();
                }
            }
        });

        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (richTextCallback != null) {
                    richTextCallback.onClose();
                }
            }
        });

        // Nothing is clickable until setStyle runs.
        resetButtonsVisibility();
    }

    private void resetButtonsVisibility() {
        confirmBt.setVisibility(View.GONE);
        cancelBt.setVisibility(View.GONE);
        closeTv.setVisibility(View.GONE);
    }


    @Override
    public View getLayout() {
        return contentView;
    }

    @Override
    public void removeFromParent() {
        // With no parent there is nothing to remove and the call returns quietly.
        if (contentView != null) {
            ViewGroup parentView = (ViewGroup) contentView.getParent();
            if (parentView != null && parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(contentView);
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

    public void setHTML(String html) {
        htmlView.setHTML(html);
    }

    public void setRichTextCallback(OnRichTextCallback richTextCallback) {
        this.richTextCallback = richTextCallback;
    }

    public void setStyle(MSDKPopupConfig.WindowType style, String options) {
        // Resetting first matters when the style changes: after a NO_SKIP style that showed
        // confirm and cancel, a later CAN_SKIP call leaves only the close icon visible.
        resetButtonsVisibility();

        switch (style) {
            // The options string is ignored for this style.
            case CAN_SKIP:
                closeTv.setVisibility(View.VISIBLE);
                break;
            case NO_SKIP:
                // Options are parsed only for NO_SKIP; a list holding just one NEGATIVE entry
                // shows only cancel, with no close icon.
                List<ButtonStyle> buttons = ButtonStyleUtils.getButtons(options);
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
                break;
            // Any other window type leaves all three controls hidden.
            default:
                break;
        }
    }
}
