package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelronix.embedded.SubView.PxSubViewCanvas;
import com.pelronix.embedded.SubView.PxSubViewHD;

/**
 * Hosts the single rendering sub view made by InitPxView and forwards every call to it. The canvas
 * sub view is checked before the HD one. Until InitPxView runs, each call only logs and returns a
 * fallback value.
 */
public class PxView extends FrameLayout {
	private PxSubViewCanvas mPxSubViewCanvas = null;
	private PxSubViewHD mPxSubViewHD = null;
	private boolean mBeCoreAsync = false;
	public PxView(Context context) {
		super(context);
	}

	public PxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PxView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * PxView initialization interface, creates the sub view used for rendering
	 * @param useCanvas true means canvas rendering sub view, false means the HD sub view (falls back to canvas when not hardware accelerated)
	 * @param useCoreAsync passed on to the sub view's SetSyncModule
	 */
	public void InitPxView(boolean useCanvas,boolean useCoreAsync) {
		if (useCanvas) {
			mPxSubViewCanvas = new PxSubViewCanvas(getContext());
			// MATCH_PARENT in both directions, so the sub view fills this frame.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mPxSubViewCanvas.setLayoutParams(params);
			addView(mPxSubViewCanvas);
			// The sync mode is applied after the sub view is attached, and its result is not
			// checked here.
			mPxSubViewCanvas.SetSyncModule(useCoreAsync);
		}else {
			// The HD sub view (a TextureView) is created only when this view is hardware
			// accelerated. Otherwise the canvas sub view is used, so useCanvas == false does not
			// guarantee an HD sub view.
			if (isHardwareAccelerated()) {
				mPxSubViewHD = new PxSubViewHD(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mPxSubViewHD.setLayoutParams(params);
				addView(mPxSubViewHD);
				mPxSubViewHD.SetSyncModule(useCoreAsync);
			} else {
				PxLog.Error("PxViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
				mPxSubViewCanvas = new PxSubViewCanvas(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mPxSubViewCanvas.setLayoutParams(params);
				addView(mPxSubViewCanvas);
				mPxSubViewCanvas.SetSyncModule(useCoreAsync);
			}
		}
	}

	/**
	 * Set pxview callback interface
	 */
	public void SetPxViewListener(IPxViewListener cb) {
		// Before InitPxView the listener is dropped rather than stored, so it must be set again
		// after initialization.
		if (mPxSubViewCanvas != null)
			mPxSubViewCanvas.SetPxViewListener(cb);
		else if (mPxSubViewHD != null)
			mPxSubViewHD.SetPxViewListener(cb);
		else
		  PxLog.Error("PxView need InitPxView first");
	}
	/**
	 * Load URL strings without request headers
	 * @return 0 for success, non-zero for failure
	 */
	public int LoadUrl(String strUrl) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.LoadUrl(strUrl);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.LoadUrl(strUrl);
		else 
			PxLog.Error("PxView need InitPxView first");
		// -1 is returned both when no sub view exists and, per the contract, for any failure, so
		// callers cannot tell the two apart.
		return -1;
	}
	/**
	 * Load bin data into memory, that is, press the custom protocol and local packet protocol
	 * @param data byte[] content data
	 * @param strUrl Data corresponding path
	 * @return 0 for success, non-zero for failure
	 */
	public int LoadData(byte[] data, String strUrl) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.LoadData(data, strUrl);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.LoadData(data, strUrl);
		else
		   PxLog.Error("PxView need InitPxView first");
		return -1;
	}
	/**
	 * Add pxview touch event trigger source
	 * @return true if set successfully, false if not
	 */
	public boolean SetTouchType(boolean isFinger) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SetTouchType(isFinger);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.SetTouchType(isFinger);
		else
		  PxLog.Error("PxView need InitPxView first");
		// false here also means the view was never initialized.
		return false;
	}
	/**
	 * Asynchronously sends a message to px, which can have only one message string
	 * @return 0 for success, non-zero for failure
	 */
	public int PostMessage(String message) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.PostMessage(message);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.PostMessage(message);
		else 
			PxLog.Error("PxView need InitPxView first");
		return -1;
	}
	/**
	 * Asynchronously sends a message to px, with an additional int argument
	 * @return 0 for success, non-zero for failure
	 */
	public int PostMessage(String message,int length) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.PostMessage(message,length);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.PostMessage(message, length);
		else
			PxLog.Error("PxView need InitPxView first");
		return -1;
	}

	/**
	 * Synchronize the sending of messages to px above and wait for a return
	 * @return return message
	 */
	public String SendMessage(String message) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SendMessage(message);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.SendMessage(message);
		else
		    PxLog.Error("PxView need InitPxView first");
		// The empty string for a missing sub view looks the same as an empty reply from a sub
		// view.
		return "";
	}

	/**
	 * Synchronize the sending of messages to px above and wait for a return
	 * @return return message
	 */
	public String SendMessage(String message,int length) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SendMessage(message,length);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.SendMessage(message, length);
		else
			PxLog.Error("PxView need InitPxView first");
		return "";
	}
	/**
	 * Set up and use synchronous processing of kernel layer
	 * @return true if set successfully, false if not
	 */
	public boolean SetSyncModule(boolean beCoreAsync) {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.SetSyncModule(beCoreAsync);
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.SetSyncModule(beCoreAsync);
		else
			PxLog.Error("PxView need InitPxView first");
		return false;
	}

	/**
	 * Get pxview instance id
	 * @return Instance_id
	 */
	public int GetPxViewId() {
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.GetPxViewId();
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.GetPxViewId();
		else
			PxLog.Error("PxView need InitPxView first");
		// 0 is returned when no sub view exists.
		return 0;
	}

	/**
	 * Close pxview
	 * @return 0 for success, non-zero for failure
	 */
	public int Close() {
		// The sub view reference is kept after Close, so later calls still reach the closed sub
		// view.
		if (mPxSubViewCanvas != null)
			return mPxSubViewCanvas.Close();
		else if (mPxSubViewHD != null)
			return mPxSubViewHD.Close();
		else
			PxLog.Error("PxView need InitPxView first");
		return -1;
	}
}
