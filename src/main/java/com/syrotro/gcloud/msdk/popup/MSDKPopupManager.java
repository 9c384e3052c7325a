/*
 * Filters popup configs through local checks and an optional server query, then shows each one
 * that passes as a Dialog on the main thread while the calling worker waits on a latch. After the
 * player chooses, it stores the ONCE record, reports the choice and posts the callback.
 * shouldPopup is the gate and show drives the loop. showAndWait bridges the worker and main
 * threads, and buildLayout wires the layout's buttons into a shared AtomicReference.
 * MSDKPopupSpUtils records keyed by sig carry the seen state between runs.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.policy.MSDKPolicyLayout;
import com.syrotro.gcloud.msdk.popup.policy.OnPolicyCallback;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKRichTextLayout;
import com.syrotro.gcloud.msdk.popup.richtext.OnRichTextCallback;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Decides whether a popup may show (content, time window, frequency, server condition), shows it
 * as a dialog on the activity, records and reports the player's choice, and answers the callback.
 * show() blocks while a dialog is up, so it runs on a worker thread (MSDKPopup starts one).
 */
public class MSDKPopupManager {

    /**
     * This is the application context, so the manager never holds the Activity passed to show;
     * that activity is taken per call instead.
     */
    private final Context context;

    public MSDKPopupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Whether the popup may show now. With queryServer, a popup that names a check_url also asks
     * the server (network: not on the main thread); the popup shows unless the server answers
     * need_popup 0.
     */
    public boolean shouldPopup(MSDKPopupConfig config, boolean queryServer) {
        if (config == null) {
            return false;
        }
        if (!config.isValid()) {
            MSDKPopupLog.d("shouldPopup: content of " + config.scene + " is not ready");
            return false;
        }
        // Config times are in seconds, so the current time is divided by 1000. With start_time
        // 1000, end_time 2000 and now 2500 the popup is out of its window; with end_time 0 it
        // would pass.
        long now = TimeUtils.currentTime() / 1000;
        if ((config.startTime > 0 && now < config.startTime) || (config.endTime > 0 && now > config.endTime)) {
            MSDKPopupLog.d("shouldPopup: " + config.scene + " is out of its time window");
            return false;
        }
        // Only ONCE popups look up their sig here; ALWAYS popups skip this check.
        if (config.frequency == MSDKPopupConfig.Frequency.ONCE
                && MSDKPopupSpUtils.contains(context, MSDKPopupSpUtils.POPUP_FREQUENCY_ONCE, config.sig)) {
            MSDKPopupLog.d("shouldPopup: " + config.scene + " has been seen");
            return false;
        }
        if (queryServer && !TextUtils.isEmpty(config.checkUrl)) {
            QueryConditionRet ret = MSDKPopupHttpUtils.queryCondition(config);
            // A null answer or a nonzero code lets the popup show, so a failed query never blocks
            // it. Only a successful answer with need_popup 0 declines.
            if (ret != null && ret.code == 0 && ret.needPopup == 0) {
                MSDKPopupLog.d("shouldPopup: the server declines " + config.scene);
                return false;
            }
        }
        return true;
    }

    public void show(Activity activity, MSDKPopupConfig config, IMSDKPopupWindowCallback callback, boolean single) {
        // Wraps one config so that a single popup goes through the same loop as a batch.
        ArrayList<MSDKPopupConfig> configs = new ArrayList<MSDKPopupConfig>();
        configs.add(config);
        show(activity, configs, callback, single);
    }

    /**
     * Shows the popups one after another, in the list's order. Each one shown is answered through
     * the callback; one that may not show is answered with ERROR when it was asked for alone
     * (single), and skipped in a batch, which answers ERROR only when it showed none.
     */
    public void show(Activity activity, ArrayList<MSDKPopupConfig> configs, IMSDKPopupWindowCallback callback, boolean single) {
        // Counts the popups that actually reached the player, so a batch can tell when none did.
        int shown = 0;
        for (MSDKPopupConfig config : configs) {
            // Passing true lets this call reach the network, which is one reason show must stay
            // off the main thread.
            if (!shouldPopup(config, true)) {
                if (single) {
                    complete(activity, callback, IMSDKPopupWindowCallback.Action.ERROR, "There are no popups to show!");
                }
                continue;
            }
            // PLUGIN content is turned down only after shouldPopup, so its server condition has
            // already been queried.
            if (config.contentType == MSDKPopupConfig.ContentType.PLUGIN) {
                MSDKPopupLog.e("popup " + config.scene + ": plugin content can't be shown");
                if (single) {
                    complete(activity, callback, IMSDKPopupWindowCallback.Action.ERROR, "Unsupported popup content!");
                }
                continue;
            }
            String html = config.readContent(context);
            IMSDKPopupWindowCallback.Action action = showAndWait(activity, config, html);
            // Null means the activity was finishing, was destroyed before a choice, or the wait
            // was interrupted. The remaining configs are then dropped and only this ERROR is sent.
            if (action == null) {
                complete(activity, callback, IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: activity is finishing");
                return;
            }
            shown++;
            // CONFIRM and CLOSE mark a ONCE popup as seen by storing the current time under its
            // sig. CANCEL leaves it unmarked, so it shows again next time.
            if (config.frequency == MSDKPopupConfig.Frequency.ONCE && action != IMSDKPopupWindowCallback.Action.CANCEL) {
                MSDKPopupSpUtils.putString(context, MSDKPopupSpUtils.POPUP_FREQUENCY_ONCE, config.sig,
                        String.valueOf(TimeUtils.currentTime()));
            }
            // The report is sent before the callback is posted, so a slow report server delays the
            // answer.
            report(config, action);
            complete(activity, callback, action, config.scene);
        }
        // In a batch, a skipped popup sends nothing on its own; a single ERROR goes out only when
        // every popup was skipped.
        if (!single && shown == 0) {
            complete(activity, callback, IMSDKPopupWindowCallback.Action.ERROR, "There are no popups to show!");
        }
    }

    private void report(MSDKPopupConfig config, IMSDKPopupWindowCallback.Action action) {
        if (TextUtils.isEmpty(config.reportUrl)) {
            return;
        }
        try {
            // The body is {"action":"CONFIRM","time":<seconds>}, using the enum constant's name.
            JSONObject data = new JSONObject();
            data.put("action", action.name());
            data.put("time", TimeUtils.currentTime() / 1000);
            // A null result from reportData counts as a failed report; it is only logged and never
            // retried.
            if (MSDKPopupHttpUtils.reportData(config, data.toString()) == null) {
                MSDKPopupLog.e("report of " + config.scene + " failed");
            }
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
    }

    private void complete(Activity activity, final IMSDKPopupWindowCallback callback,
                          final IMSDKPopupWindowCallback.Action action, final String msg) {
        if (callback == null) {
            return;
        }
        // Answers are posted to the main thread, as the callback promises. Because they are posted
        // from the worker, they run in the order show produced them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(action, msg);
            }
        });
    }

    /**
     * Puts the dialog up on the main thread and waits for the player. Null when the activity goes
     * away first.
     */
    private IMSDKPopupWindowCallback.Action showAndWait(final Activity activity, final MSDKPopupConfig config, final String html) {
        // The latch is opened by whichever comes first: the finishing check, the activity's
        // destruction, or the dialog's dismissal.
        final CountDownLatch done = new CountDownLatch(1);
        // The first choice wins. Button handlers store their action with compareAndSet before
        // dismissing, so the dismiss listener's CLOSE only fills a slot that is still empty. For
        // example, the negative button stores CANCEL; onDismiss then tries CLOSE and fails, and
        // CANCEL is returned.
        final AtomicReference<IMSDKPopupWindowCallback.Action> result = new AtomicReference<IMSDKPopupWindowCallback.Action>();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown for a finishing activity; the latch opens with no result, so
                // the caller sees null.
                if (activity.isFinishing()) {
                    done.countDown();
                    return;
                }
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final IMSDKDialogLayout layout = buildLayout(activity, config, html, dialog, result);
                dialog.setContentView(layout.getLayout());
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // The back key counts as closing where the popup can be skipped.
                dialog.setCancelable(config.sceneType != MSDKPopupConfig.SceneType.STARTUP_POLICY
                        && config.windowType == MSDKPopupConfig.WindowType.CAN_SKIP);
                // Releases the worker if the activity is destroyed while the dialog is up. The
                // result keeps any button already pressed and otherwise stays null.
                final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity a, Bundle b) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle b) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        // Application lifecycle callbacks fire for every activity, so only this
                        // one counts.
                        if (a != activity) {
                            return;
                        }
                        // Unregisters itself so that the application stops referencing this
                        // activity and latch.
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        done.countDown();
                    }
                };
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Whichever path ends the popup removes the lifecycle listener; a second
                        // countDown on the spent latch would do nothing.
                        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
                        // A back-key cancel, or any other dismissal without a button press,
                        // becomes CLOSE.
                        result.compareAndSet(null, IMSDKPopupWindowCallback.Action.CLOSE);
                        // The layout is torn down before the latch opens, so the worker never
                        // moves on to the next popup while this one's views are still attached.
                        layout.onDestroy();
                        layout.removeFromParent();
                        // Counting down last hands the result to the waiting thread, which reads
                        // it only after await returns.
                        done.countDown();
                    }
                });
                // onResume runs before the dialog shows; this class never calls onPause.
                layout.onResume();
                dialog.show();
            }
        });
        try {
            // There is no timeout: the worker waits for a choice, a dismissal or the end of the
            // activity.
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the null return makes show answer ERROR.
            Thread.currentThread().interrupt();
            return null;
        }
        return result.get();
    }

    private IMSDKDialogLayout buildLayout(Activity activity, MSDKPopupConfig config, String html, final Dialog dialog,
                                          final AtomicReference<IMSDKPopupWindowCallback.Action> result) {
        // The startup policy scene gets the policy layout, which has only confirm and cancel and
        // is styled by options. Every other scene gets the rich-text layout, styled by window type
        // and options, which also has a close action.
        if (config.sceneType == MSDKPopupConfig.SceneType.STARTUP_POLICY) {
            MSDKPolicyLayout layout = new MSDKPolicyLayout(activity);
            layout.setHTML(html);
            layout.setButtonStyle(config.options);
            layout.setPolicyCallback(new OnPolicyCallback() {
                @Override
                public void onConfirm() {
                    finish(IMSDKPopupWindowCallback.Action.CONFIRM);
                }

                @Override
                public void onCancel() {
                    finish(IMSDKPopupWindowCallback.Action.CANCEL);
                }

                private void finish(IMSDKPopupWindowCallback.Action action) {
                    // Stores the choice before dismissing, so onDismiss finds the slot already
                    // filled and leaves it alone.
                    result.compareAndSet(null, action);
                    dialog.dismiss();
                }
            });
            return layout;
        }
        MSDKRichTextLayout layout = new MSDKRichTextLayout(activity);
        layout.setHTML(html);
        layout.setStyle(config.windowType, config.options);
        layout.setRichTextCallback(new OnRichTextCallback() {
            @Override
            public void onPositive() {
                finish(IMSDKPopupWindowCallback.Action.CONFIRM);
            }

            @Override
            public void onNegative() {
                finish(IMSDKPopupWindowCallback.Action.CANCEL);
            }

            @Override
            public void onClose() {
                finish(IMSDKPopupWindowCallback.Action.CLOSE);
            }

            private void finish(IMSDKPopupWindowCallback.Action action) {
                result.compareAndSet(null, action);
                dialog.dismiss();
            }
        });
        return layout;
    }
}
