/*
 * Keeps a process-wide registry of MSDKPxView objects keyed by integer ids, so callers address
 * views by number only. Each call for an id is routed to its view. createView takes the next id
 * from a static counter, builds the view and wires it to an inner callback that forwards every
 * event to the one listener set with setListener. An unknown id is logged and reported to that
 * listener with code 11 when one is set, while isVisible returns false instead. All state is
 * static, so every getInstance caller sees the same map and listener.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.HashMap;

public class MSDKPxViewManager
{
    /**
     * Incremented on each createView and never reset, so ids are not reused. Two creates give 0
     * and 1, and remove(0) followed by a create gives 2.
     */
    private static int mViewID = 0;
    private static MSDKPxViewManager pxViewManager = null;
    /**
     * Static and possibly null; each use checks it first.
     */
    private static MSDKPxViewCallback mCallback;
    private static HashMap<Integer, MSDKPxView> mViewMap = new HashMap<Integer, MSDKPxView>();

    private MSDKPxViewManager()
    {
    }

    public static synchronized MSDKPxViewManager getInstance()
    {
        if (pxViewManager == null)
        {
            pxViewManager = new MSDKPxViewManager();
        }
        return pxViewManager;
    }

    /**
     * Static pass-through to the activity shared by every MSDKPxView. Views created earlier see it
     * too, since addView reads it through getActivity at each call.
     */
    public static void setActivity(Activity activity)
    {
        MSDKPxView.setActivity(activity);
    }

    public void addView(String seqId, int viewId)
    {
        MSDKPxView view = mViewMap.get(viewId);
        if (view != null)
        {
            view.addView();
        }
        else
        {
            MSDKLog.d(seqId, "no view found to add");
            if (mCallback != null)
            {
                mCallback.onViewAdded(seqId, viewId, 11, "no view found to add");
            }
        }
    }

    public int createView(String seqId)
    {
        int viewId = mViewID++;
        // The view is stored even if pelronix start-up failed. Its own calls then report the no-view
        // code.
        MSDKPxView pxView = new MSDKPxView(seqId, viewId);
        // Set right after construction because MSDKPxView methods call their callback without a
        // null check.
        pxView.setCallback(new MSDKPxViewInnerCallback());
        mViewMap.put(viewId, pxView);
        return viewId;
    }

    public boolean isVisible(String seqId, int viewId)
    {
        MSDKPxView view = mViewMap.get(viewId);
        if (view != null)
        {
            return view.isVisible();
        }
        else
        {
            MSDKLog.d(seqId, "no view found to get Visibility");
            return false;
        }
    }

    public void loadUrl(String seqId, int viewId, String url)
    {
        MSDKPxView view = mViewMap.get(viewId);
        if (view != null)
        {
            view.loadUrl(url);
        }
        else
        {
            MSDKLog.d(seqId, "no view found to loadUrl");
            if (mCallback != null)
            {
                mCallback.onLoadUrl(seqId, viewId, 11, "no view found to loadUrl");
            }
        }
    }

    public void remove(String seqId, int viewId)
    {
        MSDKPxView view = mViewMap.get(viewId);
        if (view != null)
        {
            // The view's own remove runs first and clears its state. The entry is then dropped
            // even if detaching failed, so the id becomes unknown.
            view.remove();
            mViewMap.remove(viewId);
        }
        else
        {
            MSDKLog.d(seqId, "no view found to remove");
            if (mCallback != null)
            {
                mCallback.onViewRemoved(seqId, viewId, 11, "no view found to remove");
            }
        }
    }

    /**
     * Views created earlier also report to the new listener, since the inner callback reads
     * mCallback at every event.
     */
    public void setListener(MSDKPxViewCallback callback)
    {
        mCallback = callback;
    }

    public void setPosition(String seqId, int viewId, int x, int y)
    {
        MSDKPxView view = mViewMap.get(viewId);
        if (view != null)
        {
            view.setPosition(x, y);
        }
        else
        {
            MSDKLog.d(seqId, "no view found to setPosition");
            if (mCallback != null)
            {
                mCallback.onSetPosition(seqId, viewId, 11, "no view found to setPosition");
            }
        }
    }

    public void setSize(String seqId, int viewId, int width, int height)
    {
        MSDKPxView view = mViewMap.get(viewId);
        if (view != null)
        {
            view.setSize(width, height);
        }
        else
        {
            MSDKLog.d(seqId, "no view found to setSize");
            if (mCallback != null)
            {
                mCallback.onSetSize(seqId, viewId, 11, "no view found to setSize");
            }
        }
    }

    public void setVisibility(String seqId, int viewId, boolean visibility)
    {
        MSDKPxView view = mViewMap.get(viewId);
        if (view != null)
        {
            view.setVisibility(visibility);
        }
        else
        {
            MSDKLog.d(seqId, "no view found to setVisibility");
            if (mCallback != null)
            {
                mCallback.onSetVisibility(seqId, viewId, 11, "no view found to setVisibility");
            }
        }
    }

    /**
     * Holds no state of its own and reads only the static mCallback, so all instances forward to
     * the same listener and drop events while none is set.
     */
    class MSDKPxViewInnerCallback implements MSDKPxViewCallback
    {

        @Override
        public void onLoadUrl(String serviceSeq, int viewId, int tipCode, String message)
        {
            if (mCallback != null)
            {
                mCallback.onLoadUrl(serviceSeq, viewId, tipCode, message);
            }
        }

        @Override
        public void onSetPosition(String serviceSeq, int viewId, int tipCode, String message)
        {
            if (mCallback != null)
            {
                mCallback.onSetPosition(serviceSeq, viewId, tipCode, message);
            }
        }

        @Override
        public void onSetSize(String serviceSeq, int viewId, int tipCode, String message)
        {
            if (mCallback != null)
            {
                mCallback.onSetSize(serviceSeq, viewId, tipCode, message);
            }
        }

        @Override
        public void onSetVisibility(String serviceSeq, int viewId, int tipCode, String message)
        {
            if (mCallback != null)
            {
                mCallback.onSetVisibility(serviceSeq, viewId, tipCode, message);
            }
        }

        @Override
        public void onViewAdded(String serviceSeq, int viewId, int tipCode, String message)
        {
            if (mCallback != null)
            {
                mCallback.onViewAdded(serviceSeq, viewId, tipCode, message);
            }
        }

        @Override
        public void onViewMessage(String serviceSeq, int viewId, int tipCode, String message)
        {
            if (mCallback != null)
            {
                mCallback.onViewMessage(serviceSeq, viewId, tipCode, message);
            }
        }

        @Override
        public void onViewRemoved(String serviceSeq, int viewId, int tipCode, String message)
        {
            if (mCallback != null)
            {
                mCallback.onViewRemoved(serviceSeq, viewId, tipCode, message);
            }
        }
    }
}
