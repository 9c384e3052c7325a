/*
 * Hosts an embedded native view inside an ordinary Android View. Attaching to a window lazily
 * builds a PxCanvas and a PxSubViewCtrl, after which layout, size, touch and visibility changes
 * are forwarded to the controller, and the canvas triggers a redraw whenever it needs one. A URL
 * given before attachment is remembered and loaded once the controller exists. Saving instance
 * state sets a flag that stops detachment from destroying the controller; restoring state or the
 * screen turning on clears it. The listener and async flag reach the controller only when it is
 * built in onCreate.
 */
package com.pelronix.embedded.SubView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.IPxCanvasUpdateListener;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

@Keep
public class PxSubViewCanvas extends View {

  /**
   * Handed to the controller at creation, and also called directly for a failed pending URL load
   * and for the view-loaded notification.
   */
  private IPxViewListener mIPxViewListener = null;

  /**
   * True from the end of controller creation in onCreate until onDestroy; LoadUrl and LoadData use
   * it to tell whether the controller exists yet.
   */
  private Boolean mBeViewLoaded = false;
  /**
   * Set by every LoadUrl call and cleared only by Close; when it is set at attach time, onCreate
   * loads mPreLoadUrl.
   */
  private Boolean mBePreUrl = false;
  private String mPreLoadUrl = "";

  private PxCanvas mPxCanvas = null;
  /**
   * True between a state save and the next restore or screen-on; while it is true, detaching keeps
   * the controller and canvas alive.
   */
  private Boolean mBeSaveStatus = false;

  private PxSubViewCtrl mPxViewCtrl = null;
  /**
   * Read only by the controller constructor, so SetSyncModule can change it only while no
   * controller exists.
   */
  private boolean mBeAsync = false;

  public PxSubViewCanvas(Context context) {
    super(context);
  }

  /**
   * width and height are ignored; the controller takes its size from getWidth/getHeight in
   * onCreate and from later layout and size callbacks.
   */
  public PxSubViewCanvas(Context context, int width, int height) {
    super(context);
  }

  public PxSubViewCanvas(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }


  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    super.dispatchRestoreInstanceState(container);
    invalidate();
    mBeSaveStatus = false;
  }

  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    super.dispatchSaveInstanceState(container);
    mBeSaveStatus = true;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // onCreate must run first so that onResume has a controller to resume; invalidate schedules
    // the first draw.
    onCreate();
    onResume();
    invalidate();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // When state was saved and not yet restored, both objects survive, and on reattach onCreate
    // skips creation because the fields are still non-null.
    if (!mBeSaveStatus) {
      onDestroy();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Draws nothing extra before the first attach; after onDestroy the canvas remains but has been
    // emptied by FreeAll.
    if (mPxCanvas != null) {
      mPxCanvas.OnDraw(canvas);
    }
  }

  private void onCreate() {
    // The canvas is created once and reused across detach and attach cycles; its update callback
    // calls invalidate so that new content reaches onDraw.
    if (mPxCanvas == null) {
      mPxCanvas = new PxCanvas(new IPxCanvasUpdateListener() {
        @Override
        public void OnNeedUpdate() {
          invalidate();
        }
      });
    }

    if (mPxViewCtrl == null) {
      PxSubViewCanvas canvasView = this;
      // This object is passed as the draw listener, with a null surface and a fixed scale of 1.0.
      // A size of 0 before layout becomes 10x10 inside the controller, and the layout listener
      // sends the real size later.
      mPxViewCtrl = new PxSubViewCtrl(mIPxViewListener, mPxCanvas, null, getWidth(), getHeight(), 1.0f, mBeAsync);
      if (mBePreUrl) {
        // Any nonzero result is reported to the listener as code -2; for example, the wrong thread
        // (-2) or a failed native view (-1) both arrive as -2.
        int ret = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);
        if (ret != 0) {
          if (null != mIPxViewListener) {
            mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
          }
        }
      }
      mBeViewLoaded = true;

      // On every layout change the current size is pushed to the controller through onLayoutView.
      addOnLayoutChangeListener(new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
          canvasView.onLayoutView();
        }
      });

      // The controller's return value decides whether the View consumes the touch.
      setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          return canvasView.onTouch(event);
        }
      });

      // Fires once per controller creation, after any pending URL load has been started.
      if (null != mIPxViewListener) {
        mIPxViewListener.OnViewLoaded(0, "success");
      }
    }
  }

  private void onDestroy() {
    if (mPxViewCtrl != null) {
      // The reference is dropped whatever PxDestroy returns.
      mPxViewCtrl.PxDestroy();
      mPxViewCtrl = null;
    }
    if (mPxCanvas != null) {
      mPxCanvas.FreeAll();
    }
    mBeViewLoaded = false;
  }

  private void onPause() {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.PxPause();
    }
  }

  private void onResume() {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.PxResume();
    }
  }

  private void onSizeUpdate(int width, int height, int oldwidth, int oldHeight) {
    if (mPxViewCtrl != null) {
      mPxViewCtrl.PxUpdateSize(width, height);
    }
  }

  private boolean onTouch(MotionEvent event) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxTouchEvent(event);
    }
    // With no controller the touch is still reported as consumed.
    return true;
  }

  @Override
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    if (screenState == View.SCREEN_STATE_ON) {
      mBeSaveStatus = false;
    }
  }

  @Override
  public void onVisibilityAggregated(boolean visible) {
    super.onVisibilityAggregated(visible);
    // Both this callback and onVisibilityChanged forward pause and resume, so a single visibility
    // change can reach the controller twice.
    if (visible) {
      onResume();
    } else {
      onPause();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    onSizeUpdate(w, h, oldw, oldh);

  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (visibility == View.VISIBLE) {
      onResume();
    } else {
      onPause();
    }
  }

  public int Close() {
    // Forgetting the pending URL stops a later reattach from reloading it. The result is the
    // native close code, or -1 when there is no controller; the canvas is freed and redrawn only
    // on success.
    mBePreUrl = false;
    mPreLoadUrl = "";
    if (mPxViewCtrl != null) {
      int ret = mPxViewCtrl.PxClose();
      if (ret != 0) {
        PxLog.Error("PxSubViewCanvas Close Error ret:" + ret);

      } else {
        if (mPxCanvas != null) {
          mPxCanvas.FreeAll();
        }
        invalidate();
      }

      return ret;
    } else {
      PxLog.Error("PxSubViewCanvas Close Error not init");
    }

    return -1;
  }

  public int GetPxViewId() {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.GetPxViewId();
    }

    // 0 means there is no controller; a successfully created native view has a positive id.
    return 0;
  }

 /**
  * The Post variants return an int status, while the Send variants return a String reply.
  */
 public  int PostMessage(String msg, int pxViewId) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxPostMessage(msg, pxViewId);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
    }

    return -1;
  }

  public int PostMessage(String msg) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxPostMessage(msg);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
    }

    return -1;
  }

  public int LoadData(byte[] data, String inBaseUrl) {
    // Before attachment this returns 1 and, unlike LoadUrl, does not keep the data for later.
    if (mBeViewLoaded) {
      if (mPxViewCtrl != null) {
        return mPxViewCtrl.PxLoadData(data, inBaseUrl);
      } else {
        PxLog.Error("PxSubViewCanvas LoadData Error not init");
      }
    } else {
      PxLog.Error("PxSubViewCanvas  LoadData not load");
      return 1;
    }

    return -1;
  }

  public int LoadUrl(String inUrl) {
    if (mBeViewLoaded) {
      if (mPxViewCtrl != null) {
        // The URL is remembered even when it loads immediately, so a reattach after onDestroy
        // loads it again.
        mBePreUrl = true;
        mPreLoadUrl = inUrl;
        return mPxViewCtrl.PxLoadUrl(inUrl);
      } else {
        PxLog.Error("PxSubViewCanvas LoadUrl Error not init");
      }
    } else {
      // 还没绑定视图
      mBePreUrl = true;
      mPreLoadUrl = inUrl;
      PxLog.Warn("PxSubViewCanvas wait OnCreate in Layout");
      // 1 tells the caller that the load has been deferred until onCreate.
      return 1;
    }

    return -1;
  }

  public void onLayoutView() {
    if (null != mPxViewCtrl) {
      mPxViewCtrl.PxUpdateSize(this.getWidth(), getHeight());
    }
  }

  public void SetPxViewListener(IPxViewListener viewListener) {
    mIPxViewListener = viewListener;
  }

  public boolean SetSyncModule(boolean bAsync) {
    // Returns false once a controller exists, because the flag would no longer be read.
    if (null == mPxViewCtrl) {
      mBeAsync= bAsync;
      return true;
    }

    return false;
  }

  public boolean SetTouchType(boolean bUseTouch) {
    // Needs a controller, so it only works after attachment; until then the controller's default
    // mouse-style input applies.
    if (null == mPxViewCtrl) {
      return false;
    }

    mPxViewCtrl.SetUseTouch(bUseTouch);
    return true;
  }

  public String SendMessage(String msg, int pxViewId) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxSendMessage(msg,pxViewId);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
    }

    // An empty string means there is no controller.
    return "";
  }

  public String SendMessage(String msg) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxSendMessage(msg);
    } else {
      PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
    }

    return "";
  }

}
