/*
 * Wraps one pelronix embedded view in an Android view that is attached to the activity's content
 * root and then moved, resized, shown or hidden, or loaded with a URL. The constructor starts the
 * pelronix engine if it is not running and builds the view. setCallback must follow, because the
 * other methods report to mCallback and the listener registered with the view is built from it.
 * The setters report directly with code 0 on success or 11 on failure, while load and add results
 * arrive later through the inner listener. The activity is static and so shared by all instances.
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

public class MSDKPxView
{

    /**
     * Static, so every view and the manager share it. While null, getActivity falls back to the
     * platform's current activity, and destroyView resets it to null for all views.
     */
    private static Activity      mActivity = null;
    private        String        mSeqId    = null;
    private        MSDKPxViewCallback mCallback;
    private        int           mViewId   = -1;
    /**
     * Stays null if pelronix start-up fails in the constructor, which sends every later call down
     * its no-view branch; destroyView also clears it.
     */
    private MSDKPxViewWrapper mView = null;
    /**
     * The content root found in addView, kept so remove can detach the view from that same parent.
     */
    private ViewGroup      mContainer;

    public MSDKPxView(String serviceSeq, int viewId)
    {
        mSeqId = serviceSeq;
        mViewId = viewId;

        MSDKLog.d(mSeqId, "create MSDKPxView with viewId: " + viewId);

        // 重启防护
        if (!PxEmbedMgr.IsStartUp())
        {
            // A nonzero result ends construction before mView is created.
            int ret = PxEmbedMgr.StartUp(getActivity(), 0, PxVMUtils.getPixEncryptKey());
            if (ret != 0)
            {
                MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
                return;
            }
        }
        mView = new MSDKPxViewWrapper(getActivity());
        // Fills the parent at first; setSize later overwrites width and height on this same params
        // object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(layoutParams);

        mView.InitPxView(true, false);
        MSDKLog.d(mSeqId, "create MSDKPxView " + mViewId + " success");
    }

    /**
     * Runs after every remove and drops all references, including the static activity, so later
     * getActivity calls use MSDKPlatform until setActivity is called again. The listener already
     * registered keeps its own copies of the id and the callback.
     */
    private void destroyView()
    {
        MSDKLog.d(mSeqId, "MSDKPxView destroyView");
        mActivity = null;
        mView = null;
        mContainer = null;
        mSeqId = null;
        mCallback = null;
    }

    public static Activity getActivity()
    {
        return mActivity == null ? MSDKPlatform.getActivityCur() : mActivity;
    }

    public static void setActivity(Activity activity)
    {
        MSDKLog.d("", "setActivity for MSDKPxView");
        mActivity = activity;
    }

    public void addView()
    {
        MSDKLog.d(mSeqId, "addView");
        if (mView == null)
        {
            MSDKLog.e(mSeqId, "no view found to add");
            mCallback.onViewAdded(mSeqId, mViewId, 11, "no view found to add");
            return;
        }

        // android.R.id.content is the root that holds the activity's own layout, so the view is
        // added beside that layout rather than inside it.
        mContainer = (ViewGroup) getActivity().findViewById(android.R.id.content);
        if (mContainer == null)
        {
            mCallback.onViewAdded(mSeqId, mViewId, 11, "cannot find container to add view");
            MSDKLog.d(mSeqId, "cannot find container to add view");
            return;
        }
        // A view can have only one parent, and ViewGroup.addView throws if it already has one. A
        // second addView without remove therefore reports code 11 instead.
        if (mView.getParent() == null)
        {
            // Success is not reported here; onViewAdded with the engine's code comes from the
            // listener's OnViewLoaded.
            MSDKLog.d(mSeqId, "addView success");
            mContainer.addView(mView);
        }
        else
        {
            mCallback.onViewAdded(mSeqId, mViewId, 11, "this view already has a parent");
            MSDKLog.d(mSeqId, "this view already has a parent");
        }
    }

    public boolean isVisible()
    {
        // False both when the view was never built and when setVisibility(false) made it
        // INVISIBLE.
        return mView != null && (mView.getVisibility() == View.VISIBLE);
    }

    /**
     * 加载url
     */
    public void loadUrl(String url)
    {
        MSDKLog.d(mSeqId, "show with url: " + url);
        if (mView != null)
        {
            // The result arrives later through OnLoadComplete, which the listener forwards as
            // onLoadUrl.
            mView.LoadUrl(url);
        }
        else
        {
            MSDKLog.e(mSeqId, "no view found to load url");
            mCallback.onLoadUrl(mSeqId, mViewId, 11, "no view found to load url");
        }
    }

    public void remove()
    {
        MSDKLog.d(mSeqId, " remove pxview");
        // A view that was never built or never added takes the failure branch. destroyView runs on
        // both paths, so this object cannot be used again after remove.
        if (mView != null && mView.getParent() != null)
        {
            mContainer.removeView(mView);
        }
        else
        {
            MSDKLog.e(mSeqId, "no view found to remove");
            mCallback.onViewRemoved(mSeqId, mViewId, 11, "no view found to remove");
        }

        destroyView();
    }

    /**
     * The other methods call mCallback without a null check, so this must be called before them.
     * The listener captures mSeqId, mViewId and the callback at this moment, and calling this
     * again registers a new listener.
     */
    public void setCallback(MSDKPxViewCallback callback)
    {
        mCallback = callback;
        if (mView != null)
        {
            mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, mCallback));
        }
    }

    public void setPosition(int x, int y)
    {
        MSDKLog.d(mSeqId, "setPosition left: " + x + " top: " + y);
        if (mView != null)
        {
            // Coordinates are pixels relative to the container. Only the drawn position moves; the
            // layout params keep their size.
            mView.setX(x);
            mView.setY(y);
            mCallback.onSetPosition(mSeqId, mViewId, 0, "");
        }
        else
        {
            MSDKLog.e(mSeqId, "no view found to set position");
            mCallback.onSetPosition(mSeqId, mViewId, 11, "no view found to set position");
        }
    }

    public void setSize(int width, int height)
    {
        MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
        if (mView != null)
        {
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            // Setting the params again triggers a new layout. For example, setSize(400, 300)
            // replaces MATCH_PARENT with 400 by 300 pixels.
            mView.setLayoutParams(layoutParams);

            mCallback.onSetSize(mSeqId, mViewId, 0, "");
        }
        else
        {
            MSDKLog.e(mSeqId, "no view found to set size");
            mCallback.onSetSize(mSeqId, mViewId, 11, "no view found to set size");
        }
    }

    public void setVisibility(boolean visibility)
    {
        MSDKLog.d(mSeqId, "set visibility: " + visibility);
        if (mView != null)
        {
            if (visibility)
            {
                mView.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                mView.setVisibility(View.INVISIBLE);
            }

            mCallback.onSetVisibility(mSeqId, mViewId, 0, "");
        }
        else
        {
            MSDKLog.e(mSeqId, "no view found to set visibility");
            mCallback.onSetVisibility(mSeqId, mViewId, 11, "no view found to set visibility");
        }
    }

    /**
     * Maps pelronix events to callback calls for one view: OnViewLoaded to onViewAdded,
     * OnLoadComplete to onLoadUrl, OnMessage to onViewMessage, OnViewDestroy to onViewRemoved.
     * Other events are not forwarded.
     */
    class MSDKPxViewInnerListener implements IPxViewListener
    {
        private String        mSeqId  = null;
        private int           mViewId = 0;
        /**
         * May be null; every forwarding method checks it before calling.
         */
        private MSDKPxViewCallback mObserver;

        MSDKPxViewInnerListener(String seqId, int viewId, MSDKPxViewCallback callback)
        {
            mSeqId = seqId;
            mViewId = viewId;
            mObserver = callback;
        }

        @Override
        public void OnViewLoaded(int i, String s)
        {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + i + " message: " + s);
            if (mObserver != null)
            {
                mObserver.onViewAdded(mSeqId, mViewId, i, s);
            }
        }

        @Override
        public Boolean OnEventConfirm(String s)
        {
            return null;
        }

        @Override
        public void OnExternalClose()
        {

        }

        @Override
        public void OnEventTransform(EPxTransformType ePxTransformType, int i, int i1)
        {

        }

        @Override
        public void OnSetWindowPriority(int i)
        {

        }

        @Override
        public void OnInternalError(int i, String s)
        {
            // Errors are only logged, never passed to the observer.
            MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + s + " i: " + i);
        }

        @Override
        public void OnExternalOpen(String s, String s1, String s2, boolean b, IPxExternOpenListener ipxExternOpenListener)
        {

        }

        @Override
        public void OnLoadComplete(String s, int i)
        {
            MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + i + " message: " + s);
            if (mObserver != null)
            {
                mObserver.onLoadUrl(mSeqId, mViewId, i, s);
            }
        }

        @Override
        public void OnMessage(String s)
        {
            MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + s);
            if (mObserver != null)
            {
                // The code is always 0 here; the text is passed on unchanged.
                mObserver.onViewMessage(mSeqId, mViewId, 0, s);
            }
        }

        @Override
        public void OnSetWindowPass(boolean b)
        {

        }

        @Override
        public String OnEventPrompt(String s, String s1)
        {
            return null;
        }

        @Override
        public void OnViewDestroy()
        {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
            if (mObserver != null)
            {
                // Reports success with code 0 and an empty message.
                mObserver.onViewRemoved(mSeqId, mViewId, 0, "");
            }
        }
    }

}
