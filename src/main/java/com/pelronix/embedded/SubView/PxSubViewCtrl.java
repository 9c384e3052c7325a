/*
 * Wraps one native view id obtained from PxEmbedNative.ViewCreate and forwards load, message,
 * size, pause/resume, touch and teardown calls to the native side under that id. Most calls first
 * check for the main thread and then for a positive id, returning a negative code or an empty
 * string when either check fails. Touch input is sent either as multi-pointer touch events or as
 * single-pointer mouse events, depending on SetUseTouch. PxDestroy resets the id to 0 on success,
 * after which every id-guarded call makes no native call.
 */
package com.pelronix.embedded.SubView;

import android.view.MotionEvent;
import android.view.Surface;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

public class PxSubViewCtrl {
  /**
   * Phase codes passed as eventType to ViewTouchEvent.
   */
  public final static int ETouchBegin = 0;
  public final static int ETouchMoved = 1;
  public final static int ETouchStationary = 2;
  public final static int ETouchEnded = 3;
  public final static int ETouchCancel = 4;

  /**
   * A value of 0 or below means no native view exists, either because creation failed or because
   * the view was destroyed.
   */
  private int mPxNativeViewId = 0;
  private boolean mBePause = false;

  /**
   * While this is false (the default), touches are sent as mouse events.
   */
  private boolean mBeUseTouch = false;
  public PxSubViewCtrl(IPxViewListener viewListener, IPxViewDrawListener drawListener,
                       Surface surface, int width, int height, float scale, boolean bAsync) {
    // The native view is never created with a non-positive size; for example, a 0x0 view before
    // layout becomes 10x10, and PxUpdateSize supplies the real size later.
    if (width <= 0) {
      width = 10;
    }

    if (height <= 0) {
      height = 10;
    }

    // A failed creation is only logged; the object still exists, and its id-guarded calls then
    // return errors or do nothing.
    mPxNativeViewId = PxEmbedNative.ViewCreate(viewListener, drawListener, surface, width, height, scale,bAsync);
    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxEmbedNative ViewCreate error mPxNativeViewId:" + mPxNativeViewId);
    } else {
      PxLog.Debug("PxSubViewCtrl PxUpdateSize ViewCreate:" + mPxNativeViewId + " surface:" + surface + " Width:" + width + " Height:" + height + " scale:" + scale+" bAsync:"+bAsync);
    }
  }

  public int GetPxViewId() {
    return mPxNativeViewId;
  }

  public int PxClose() {
    // Returns -1 for the wrong thread or a missing view; otherwise returns the native close result
    // unchanged.
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxClose must cal InMainThread");
      return -1;
    }

    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxClose error mPxNativeViewId:" + mPxNativeViewId);
      return -1;
    } else {
      return PxEmbedNative.ViewClose(mPxNativeViewId);
    }
  }

  public int PxDestroy() {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxDestroy must cal InMainThread");
      return -1;
    }

    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxDestroy error mPxNativeViewId:" + mPxNativeViewId);
      return -1;
    } else {
      int ret = PxEmbedNative.ViewDestroy(mPxNativeViewId);
      // The id is cleared only on success; on failure it is kept, so later calls still target the
      // same native view.
      if (ret == 0) {
        mPxNativeViewId = 0;
      }

      return ret;
    }
  }

  public int PxLoadData(byte[] vArray, String inBaseUrl) {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxLoadData must cal InMainThread");
      // The load and post methods return -2 for the wrong thread and -1 for a missing view;
      // PxSubViewCanvas treats any nonzero pending-load result as a failure.
      return -2;
    }

    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxLoadData Error not init");
      return -1;
    } else {
      int ret = PxEmbedNative.ViewLoadData(mPxNativeViewId, vArray, inBaseUrl);
      if (ret != 0) {
        PxLog.Error("PxSubViewCtrl PxLoadData Error ret:" + ret);
      }

      return ret;
    }
  }

  public int PxLoadUrl(String inUrl) {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxLoadUrl must cal InMainThread");
      return -2;
    }

    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxLoadUrl Error not init");
      return -1;
    } else {
      int ret = PxEmbedNative.ViewLoadUrl(mPxNativeViewId, inUrl);
      if (ret != 0) {
        PxLog.Error("PxSubViewCtrl PxLoadUrl Error ret:" + ret);
      }

      return ret;
    }
  }

  public int PxPostMessage(String msg, int pxViewId) {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxPostMessage must cal InMainThread");
      return -2;
    }

    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxPostMessage Error not init");
      return -1;
    } else {
      int ret = PxEmbedNative.ViewPostMessage(mPxNativeViewId, msg, pxViewId);
      if (ret != 0) {
        PxLog.Error("PxSubViewCtrl PxPostMessage Error ret:" + ret);
      }

      return ret;
    }
  }

  public int PxPostMessage(String msg) {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxPostMessage must cal InMainThread");
      return -2;
    }

    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxPostMessage Error not init");
      return -1;
    } else {
      // The target is this view's own id, so the message is addressed to this view itself.
      int ret = PxEmbedNative.ViewPostMessage(mPxNativeViewId, msg, mPxNativeViewId);
      if (ret != 0) {
        PxLog.Error("PxSubViewCtrl PxPostMessage Error ret:" + ret);
      }

      return ret;
    }
  }

  public void PxPause() {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
      return;
    }

    // Without a view, pause and resume make no native call and report nothing.
    if (mPxNativeViewId > 0) {
      PxEmbedNative.ViewPause(mPxNativeViewId);
    }
  }

  public void PxResume() {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
      return;
    }

    if (mPxNativeViewId > 0) {
      PxEmbedNative.ViewResume(mPxNativeViewId);
    }
  }

  public String PxSendMessage(String msg) {
    // The target defaults to this view's own id; errors yield an empty string.
    return PxSendMessage(msg, mPxNativeViewId);
  }

  public boolean PxTouchEvent(MotionEvent event) {
    boolean ret = false;
    // An IllegalArgumentException from the pointer lookups is caught, and false is returned.
    try {
      if (!PxEmbedNative.IsInMainThread()) {
        PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
        return ret;
      }

      if (mBeUseTouch) {
        // The action index selects the pointer that changed; its coordinates are truncated to int,
        // so 12.7 becomes 12, and the index is sent as the pointer id.
        int actionIndex = event.getActionIndex();
        int x = (int) event.getX(actionIndex);
        int y = (int) event.getY(actionIndex);

        int eventType = 0;
        // getAction keeps the pointer-index bits, so a second finger's down or up event, and any
        // unlisted action, leaves eventType at 0, the same value as ETouchBegin.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: //第一个手指按下
            eventType = ETouchBegin;
            break;
          case MotionEvent.ACTION_UP:  //最后一个手指抬起
            eventType = ETouchEnded;
            break;

          case MotionEvent.ACTION_MOVE: { //手指移动
            eventType = ETouchMoved;
            break;
          }
          case MotionEvent.ACTION_CANCEL: {
            eventType = ETouchCancel;
            break;
          }
          case MotionEvent.ACTION_POINTER_DOWN:
          case MotionEvent.ACTION_POINTER_UP:
          default:
        }

        if (mPxNativeViewId > 0) {
          ret = PxEmbedNative.ViewTouchEvent(mPxNativeViewId, x, y, actionIndex, eventType);
        } else {
          PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
        }
      } else {
        // Mouse mode reads only the first pointer.
        int x = (int) event.getX(0);
        int y = (int) event.getY(0);

        boolean bDown = false;
        // Down and move count as pressed; up, cancel and all other actions count as released.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE: {
            bDown = true;
            break;
          }
          case MotionEvent.ACTION_UP:
          default:
        }

        if (mPxNativeViewId > 0) {
          // Every mouse-mode event carries the same fixed extra arguments; only the position and
          // the pressed state vary.
          ret = PxEmbedNative.ViewMouseEvent(mPxNativeViewId, x, y, 0, 0, 1, bDown);
        } else {
          PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
        }
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }

    return ret;
  }

  public void PxUpdateProjectionMatrix(int mSurfaceWidth, int mSurfaceHeight, int screenIndex) {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxUpdateSize must cal InMainThread");
    }
  }

  /**
   * Unlike the constructor, this does not normalize sizes, so a 0 width or height reaches the
   * native side as 0.
   */
  public void PxUpdateSize(int width, int height) {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxUpdateSize must cal InMainThread");
      return;
    }

    PxLog.Debug("PxSubViewCtrl PxUpdateSize mPxNativeViewId:" + mPxNativeViewId + " Width:" + width + " Height:" + height);
    if (mPxNativeViewId > 0) {
      PxEmbedNative.ViewUpdateSize(mPxNativeViewId, width, height);
    } else {
      PxLog.Error("PxSubViewCtrl PxUpdateSize error mPxNativeViewId:" + mPxNativeViewId);
    }
  }

  public void SetUseTouch(boolean b) {
    // This can change at any time, because PxTouchEvent reads it on every event.
    mBeUseTouch = b;
  }

  public String PxSendMessage(String msg, int pxViewId) {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewCtrl PxSendMessage must cal InMainThread");
      return "";
    }

    if (mPxNativeViewId <= 0) {
      PxLog.Error("PxSubViewCtrl PxSendMessage Error not init");
      return "";
    } else {
      // The native reply string is returned as is.
      return PxEmbedNative.ViewSendMessage(mPxNativeViewId, msg, pxViewId);
    }
  }

}
