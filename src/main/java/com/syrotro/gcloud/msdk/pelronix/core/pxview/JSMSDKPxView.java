/*
 * Wraps one embedded web view (MSDKPxViewWrapper) so that callers on any thread can create it,
 * attach it to the activity's content view, load a URL, move, resize, show, hide and remove it.
 * Each operation posts its work to the current activity's UI thread and reports its result through
 * JSMSDKPxViewCallback, tagged with this instance's sequence and view IDs. The code is 0 on
 * success, -1 when there is no activity or the embed manager fails to start, and 11 when there is
 * no view to act on or it cannot be attached.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxEmbedMgr;

public class JSMSDKPxView {
    /**
     * Static, so one explicitly set activity serves every instance; while it is null, getActivity
     * falls back to MSDKPlatform.getActivityCur().
     */
    private static Activity mActivity = null;

    private JSMSDKPxViewCallback mCallback;
    /**
     * Holds -1 until the constructor stores the caller's ID; it only tags callbacks and logs.
     */
    private int mViewId = -1;

    private String mSeqId;


    /**
     * Set by addView to the activity's android.R.id.content view; remove detaches the view from
     * this same container.
     */
    private ViewGroup mContainer;
    /**
     * Created on the UI thread by the constructor. It stays null if start-up failed, and remove
     * clears it, after which every operation reports code 11.
     */
    private MSDKPxViewWrapper mView = null;

    /**
     * Forwards engine events to the callback using the sequence and view IDs captured at creation,
     * so events keep their original IDs even after destroyView clears the outer mSeqId.
     */
    class MSDKPxViewInnerListener implements IPxViewListener {
        private JSMSDKPxViewCallback mObserver;
        private int mViewId;
        private String mSeqId;

        MSDKPxViewInnerListener(String seqId, int viewId, JSMSDKPxViewCallback observer) {
            this.mViewId = viewId;
            this.mSeqId = seqId;
            this.mObserver = observer;
        }

        /**
         * Transform, confirm, prompt and external-open events are ignored; the confirm and prompt
         * handlers return null instead of an answer.
         */
        @Override
        public void OnEventTransform(EPxTransformType ePxTransformType, int i, int i1) {
        }

        @Override
        public Boolean OnEventConfirm(String s) {
            return null;
        }

        @Override
        public String OnEventPrompt(String s, String s1) {
            return null;
        }

        @Override
        public void OnExternalOpen(String s, String s1, String s2, boolean b, IPxExternOpenListener iPxExternOpenListener) {
        }

        @Override
        public void OnExternalClose() {
        }

        @Override
        public void OnInternalError(int i, String s) {
            MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + s + " i: " + i);
        }

        @Override
        public void OnLoadComplete(String s, int i) {
            MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + i + " message: "  + s);

            if (this.mObserver != null) {
                this.mObserver.onLoadUrl(this.mSeqId, this.mViewId, i, s);
            }
        }

        @Override
        public void OnMessage(String s) {
            MSDKLog.d(mSeqId, "MSDKPxView OnMessage: "  + s);
            if (this.mObserver != null) {
                // Messages from the page are always reported with code 0.
                this.mObserver.onViewMessage(this.mSeqId, this.mViewId, 0, s);
            }
        }

        @Override
        public void OnViewDestroy() {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
            if (this.mObserver != null) {
                // Destruction on the engine side is reported as a removal with code 0 and an empty
                // message.
                this.mObserver.onViewRemoved(this.mSeqId, this.mViewId, 0, "");
            }
        }

        @Override
        public void OnViewLoaded(int i, String s) {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + i + " message: "  + s);
            if (this.mObserver != null) {
                // The engine's own view-load result arrives as onViewAdded with the engine's code,
                // separate from the code-11 failures that addView sends itself.
                this.mObserver.onViewAdded(this.mSeqId, this.mViewId, i, s);
            }
        }

        @Override
        public void OnSetWindowPass(boolean b) {
        }

        @Override
        public void OnSetWindowPriority(int i) {
        }
    }

    /**
     * All creation happens in a posted UI-thread task, so the constructor returns before
     * onViewCreated fires unless it already runs on the UI thread. Later operations posted from
     * the same thread queue behind that task, so by the time they run mView is either set or known
     * to be missing.
     */
    public JSMSDKPxView(String seqId, int viewId, JSMSDKPxViewCallback observer) {
        this.mSeqId = seqId;
        this.mViewId = viewId;
        this.mCallback = observer;
        MSDKLog.d(mSeqId, "create MSDKPxView with viewId: " + mViewId);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The embed manager is started at most once per process, using the key from
                    // PxVMUtils. A non-zero result stops here with mView still null.
                    if (!PxEmbedMgr.IsStartUp()) {
                        int ret = PxEmbedMgr.StartUp(getActivity(), 0, PxVMUtils.getPixEncryptKey());
                        if (ret != 0) {
                            MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
                            if (mCallback != null) {
                                mCallback.onViewCreated(mSeqId, mViewId, -1, "PxEmbdMgr start up failed");
                            }
                            return;
                        }
                    }
                    mView = new MSDKPxViewWrapper(getActivity());
                    // The view fills its parent by default; setSize later edits these same params
                    // in place.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    mView.setLayoutParams(layoutParams);
                    mView.InitPxView(true, false);
                    MSDKLog.d(mSeqId, "create MSDKPxView " + mViewId + " success");
                    // The listener is attached after InitPxView and before onViewCreated reports
                    // success.
                    mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, mCallback));
                    if (mCallback != null) {
                        mCallback.onViewCreated(mSeqId, mViewId, 0, "");
                    }
                }
            });
        }
        else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (this.mCallback != null) {
                this.mCallback.onViewCreated(this.mSeqId, this.mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    private void destroyView() {
        MSDKLog.d(mSeqId, "MSDKPxView destroyView");
        // Clearing the static mActivity affects every instance: after one view is removed, the
        // others fall back to MSDKPlatform.getActivityCur() until setActivity is called again.
        mActivity = null;
        mView = null;
        mContainer = null;
        // Later logs and callbacks from this instance carry a null sequence ID.
        mSeqId = null;
        // The callback stays, so an operation after remove still reports that there is no view.
    }

    public static Activity getActivity() {
        if (mActivity == null) {
            return MSDKPlatform.getActivityCur();
        }
        return mActivity;
    }

    public static void setActivity(Activity activity) {
        MSDKLog.d("", "setActivity for MSDKPxView");
        mActivity = activity;
    }

    public void addView() {
        MSDKLog.d(mSeqId, "addView");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each failure below reports code 11; success sends no callback from here.
                    if (mView == null) {
                        MSDKLog.e(mSeqId, "no view found to add");
                        if (mCallback != null) mCallback.onViewAdded(mSeqId, mViewId, 11, "no view found to add");
                        return;
                    }
                    // The content view is looked up again on every add, using whatever activity
                    // getActivity returns when the task runs.
                    mContainer = getActivity().findViewById(android.R.id.content);
                    if (mContainer != null) {
                        // A view that already has a parent is rejected rather than added, since
                        // ViewGroup.addView throws for such a view.
                        if (mView.getParent() == null) {
                            MSDKLog.d(mSeqId, "addView success");
                            mContainer.addView(mView);
                        } else {
                            if (mCallback != null) mCallback.onViewAdded(mSeqId, mViewId, 11, "this view already has a parent");
                            MSDKLog.d(mSeqId, "this view already has a parent");
                        }
                    } else {
                        if (mCallback != null) mCallback.onViewAdded(mSeqId, mViewId, 11, "cannot find container to add view");
                        MSDKLog.d(mSeqId, "cannot find container to add view");
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (this.mCallback != null) {
                this.mCallback.onViewAdded(this.mSeqId, this.mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    public boolean isVisible() {
        // Reads mView on the calling thread without posting, so a call made just after the
        // constructor or remove may see the state from before the pending UI task runs.
        if (mView != null) {
            return mView.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void loadUrl(String url) {
        MSDKLog.d(mSeqId, "show with url: " + url);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        // The outcome of the load arrives later through the listener's
                        // OnLoadComplete, not from here.
                        mView.LoadUrl(url);
                    } else {
                        MSDKLog.e(mSeqId, "no view found to load url");
                        if (mCallback != null) mCallback.onLoadUrl(mSeqId, mViewId, 11, "no view found to load url");
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (this.mCallback != null) {
                this.mCallback.onLoadUrl(this.mSeqId, this.mViewId, -1, "no activity found, did you setActivity?");
            }
        }
    }

    public void remove() {
        MSDKLog.d(mSeqId, " remove pxview");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // destroyView runs in both branches, so calling remove before addView discards
                    // the view permanently. The success path sends no callback from here.
                    if (mView == null || mView.getParent() == null) {
                        MSDKLog.e(mSeqId, "no view found to remove");
                        if (mCallback != null) mCallback.onViewRemoved(mSeqId, mViewId, 11, "no view found to remove");
                    } else {
                        mContainer.removeView(mView);
                    }
                    destroyView();
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (this.mCallback != null) {
                this.mCallback.onViewRemoved(this.mSeqId, this.mViewId, -1, "no activity found, did you setActivity?");
            }
        }

    }

    public void setPosition(int left, int top) {
        MSDKLog.d(mSeqId, "setPosition left: " + left +  " top: " + top);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        // setX and setY set the drawn position in pixels relative to the parent's
                        // left and top edges, without changing the layout params.
                        mView.setX(left);
                        mView.setY(top);
                        if (mCallback != null) mCallback.onSetPosition(mSeqId, mViewId, 0, "");
                    } else {
                        MSDKLog.e(mSeqId, "no view found to set position");
                        if (mCallback != null) mCallback.onSetPosition(mSeqId, mViewId, 11, "no view found to set position");
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (this.mCallback != null) {
                this.mCallback.onSetPosition(this.mSeqId, this.mViewId, -1, "no activity found, did you setActivity?");
            }
        }

    }

    public void setSize(int width, int height) {
        MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        // Edits the existing params in place, so width and height are in pixels
                        // and may also be the MATCH_PARENT or WRAP_CONTENT constants.
                        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        mView.setLayoutParams(layoutParams);
                        if (mCallback != null) mCallback.onSetSize(mSeqId, mViewId, 0, "");
                    }
                    else {
                        MSDKLog.e(mSeqId, "no view found to set size");
                        if (mCallback != null) mCallback.onSetSize(mSeqId, mViewId, 11, "no view found to set size");
                    }
                }
            });
        }
        else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (this.mCallback != null) {
                this.mCallback.onSetSize(this.mSeqId, this.mViewId, -1, "no activity found, did you setActivity?");
            }
        }

    }

    public void setVisibility(boolean visible) {
        MSDKLog.d(mSeqId, "set visibility: " + visible);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        if (visible) {
                            mView.setVisibility(View.VISIBLE);
                        } else {
                            // Hiding uses INVISIBLE, so the view keeps its layout space while
                            // isVisible returns false.
                            mView.setVisibility(View.INVISIBLE);
                        }
                        if (mCallback != null) mCallback.onSetVisibility(mSeqId, mViewId, 0, "");
                    }
                    else {
                        MSDKLog.e(mSeqId, "no view found to set visibility");
                        if (mCallback != null) mCallback.onSetVisibility(mSeqId, mViewId, 11, "no view found to set visibility");
                    }
                }
            });
        }
        else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (this.mCallback != null) {
                this.mCallback.onSetVisibility(this.mSeqId, this.mViewId, -1, "no activity found, did you setActivity?");
            }
        }

    }
}
