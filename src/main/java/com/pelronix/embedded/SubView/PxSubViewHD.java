/*
 * Hosts a natively rendered page on a TextureView through a PxSubViewCtrl controller that draws
 * into a Surface wrapping the view's SurfaceTexture. The controller is built only once that
 * texture becomes available. A URL asked for earlier is stored and loaded at that point, while
 * LoadData is refused until then. Visibility callbacks pause and resume the controller, and size
 * and orientation changes pass the new dimensions on. Destroying the texture tears the controller
 * down so a later texture builds a fresh one, and public calls return -1, 0 or an empty string
 * while no controller exists.
 */
package com.pelronix.embedded.SubView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

//TextureView 方式，需开启硬件加速
@Keep
public class PxSubViewHD extends TextureView implements TextureView.SurfaceTextureListener {
  public PxSubViewHD(Context context){
    super(context);
    setSurfaceTextureListener(this);
    preCreate();
  }

  public PxSubViewHD(Context context, AttributeSet attrs){
    super(context,attrs);
    setSurfaceTextureListener(this);
    preCreate();
  }

  public PxSubViewHD(Context context, AttributeSet attrs, int defStyleAttr){
    super(context,attrs,defStyleAttr);
    setSurfaceTextureListener(this);
    preCreate();
  }

  public PxSubViewHD(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setSurfaceTextureListener(this);
    preCreate();
  }

  /**
   * Sets fixed layout params before the view is attached, so the texture is created at this width
   * and height unless a parent overrides them.
   */
  public PxSubViewHD(Context context,int width,int height){
    super(context);
    setSurfaceTextureListener(this);
    setLayoutParams(new ViewGroup.LayoutParams(width,height));
    preCreate();
  }

  public void SetPxViewListener(IPxViewListener mi){
    mIPxViewListener = mi;
  }

  /**
   * Returns -2 off the main thread and -1 with no controller, otherwise the controller's own code;
   * clearing the stored URL first keeps a later rebuild from reloading it.
   */
  public int Close() {
    if (!PxEmbedNative.IsInMainThread()) {
      PxLog.Error("PxSubViewHD Close must cal InMainThread");
      return -2;
    }
    mBePreUrl = false;
    mPreLoadUrl = "";
    if(mPxViewCtrl != null){
      int iRes = mPxViewCtrl.PxClose();
      if(iRes != 0) {
        PxLog.Error("PxSubViewHD Close Error ret:"+iRes);
      }
      return iRes;
    } else {
      PxLog.Error("PxSubViewHD Close Error not init");
      return -1;
    }
  }

  /**
   * Before the texture exists this returns 1 and drops the data, since nothing queues it the way
   * LoadUrl queues a URL.
   */
  public int LoadData(byte[] data, String mimeTypeOrUrl) {
    if(mBeViewLoaded) {
      if (mPxViewCtrl != null) {
        return mPxViewCtrl.PxLoadData(data, mimeTypeOrUrl);
      } else {
        PxLog.Error("PxSubViewHD LoadData Error not init");
        return -1;
      }
    } else {
      PxLog.Error("PxSubViewHD  LoadData not load");
    }
    return 1;
  }

  public int LoadUrl(String url) {
    if(mBeViewLoaded) {
      if (mPxViewCtrl != null) {
        // The URL is remembered even after loading, so a controller rebuilt in onCreate reloads
        // the most recent page.
        mBePreUrl = true;
        mPreLoadUrl = url;
        return mPxViewCtrl.PxLoadUrl(url);
      } else {
        PxLog.Error("PxSubViewHD LoadUrl Error not init");
        return -1;
      }
    }
    // Only the last URL asked for before creation is kept; onCreate loads it, and the caller gets
    // 1 meaning deferred.
    mBePreUrl = true;
    mPreLoadUrl = url;
    PxLog.Warn("PxSubViewHD wait OnCreate in Layout");
    return 1;
  }

  public int PostMessage(String message) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxPostMessage(message);
    }
    PxLog.Error("PxSubViewHD PageSendMsg Error not init");
    return -1;
  }

  public int PostMessage(String message,int iLevel) {
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxPostMessage(message,iLevel);
    }
    PxLog.Error("PxSubViewHD PageSendMsg Error not init");
    return -1;
  }

  /**
   * The reply is the controller's string; an empty string signals that no controller exists, so
   * callers cannot tell it apart from an empty reply.
   */
  public String SendMessage(String message){
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxSendMessage(message);
    }
    PxLog.Error("PxSubViewHD PageSendMsg Error not init");
    return "";
  }

  public String SendMessage(String message, int timeout){
    if (mPxViewCtrl != null) {
      return mPxViewCtrl.PxSendMessage(message,timeout);
    }
    PxLog.Error("PxSubViewHD PageSendMsg Error not init");
    return "";
  }

  //cal before ViewLoaded
  //默认是PxView内部Native state 同步渲染 ， async == true 则是使用 PxView内部Native state异步渲染
  public boolean SetSyncModule(boolean bsync){
    // The mode is read only when onCreate builds the controller, so once one exists the call
    // returns false and changes nothing.
    if(mPxViewCtrl == null) {
      mBeAsync = bsync;
      return true;
    }
    return false;
  }

  public boolean SetTouchType(boolean bUseUi){
    // The touch mode is not stored, so a call made before creation returns false and is lost, and
    // a rebuilt controller does not inherit it.
    if(mPxViewCtrl != null) {
      mPxViewCtrl.SetUseTouch(bUseUi);
      return true;
    }
    return false;
  }

  public int GetPxViewId(){
    if(mPxViewCtrl != null) {
      return mPxViewCtrl.GetPxViewId();
    }
    return 0;
  }

  private SurfaceTexture mSurfaceTexture = null;
  private PxSubViewCtrl mPxViewCtrl = null;
  private IPxViewListener mIPxViewListener = null;
  /**
   * True from onSurfaceTextureAvailable until onDestroy; LoadData and LoadUrl check it to decide
   * between acting now and refusing or deferring.
   */
  private Boolean mBeViewLoaded = false;
  private Boolean mBePreUrl = false;
  private String mPreLoadUrl = "";
  private float[] projectionMatrix = new float[16];
  /**
   * Last seen configuration orientation, compared in onSurfaceTextureSizeChanged to tell a
   * rotation from a plain resize.
   */
  private int mIntOrientation = 0;
  private Boolean mBeSaveStatus = false;
  private boolean mBeAsync = false;

  private void preCreate(){
    mIntOrientation = getResources().getConfiguration().orientation;
    // Non-opaque so content behind the view shows through wherever the page draws nothing.
    setOpaque(false);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A TextureView gets no SurfaceTexture in a window without hardware acceleration, so the
    // listener is told -1 here and the controller will never be built.
    if(!isHardwareAccelerated()){
      PxLog.Error("PxSubViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
      if(mIPxViewListener != null){
        mIPxViewListener.OnViewLoaded(-1,"HardwareAccelerated not open");
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Both visibility callbacks can fire for one change, so PxResume or PxPause may run twice;
    // before creation both are no-ops.
    if(visibility == View.VISIBLE){
      onResume();
    } else {
      onPause();
    }
  }

  @Override
  public void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    if(isVisible) {
      onResume();
    } else {
      onPause();
    }
  }

  @Override
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    if(screenState == SCREEN_STATE_ON){
      mBeSaveStatus = false;
    }
  }

  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    super.dispatchSaveInstanceState(container);
    mBeSaveStatus = true;
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    super.dispatchRestoreInstanceState(container);
    mBeSaveStatus = false;
  }



  private void onCreate(){
    // The controller is built only once per texture, with the current view size, scale 1.0 and the
    // chosen sync mode; a null texture gives it a null Surface.
    if(mPxViewCtrl == null) {
      Surface mSurface = null;
      if(mSurfaceTexture != null) {
        mSurface = new Surface(mSurfaceTexture);
      }
      mPxViewCtrl = new PxSubViewCtrl(mIPxViewListener, null, mSurface, getWidth(), getHeight(), 1.0f, mBeAsync);
      if(mBePreUrl){
        int iLoadRESULT = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);
        // A failed deferred load is reported through OnLoadComplete with -2, since the caller
        // already got 1 from LoadUrl.
        if(iLoadRESULT != 0) {
          if(mIPxViewListener != null){
            mIPxViewListener.OnLoadComplete(mPreLoadUrl,-2);
          }
        }
      }
    }
    // Setting the listener again on each call replaces the old one, so touches reach only the
    // current controller.
    this.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View arg0, MotionEvent event) {
        return PxSubViewHD.this.onTouch(event);
      }
    });
  }

  private void onResume(){
    if(mPxViewCtrl != null) {
      mPxViewCtrl.PxResume();
      mBeSaveStatus = false;
    }
  }

  private void onPause(){
    if(mPxViewCtrl != null) {
      mPxViewCtrl.PxPause();
    }
  }

  private void onDestroy(){
    if(mPxViewCtrl != null) {
      mPxViewCtrl.PxDestroy();
    }
    // Cleared so LoadUrl defers and LoadData refuses until a new texture arrives; callers null the
    // controller themselves afterwards.
    mBeViewLoaded = false;
  }

  private boolean onTouch(MotionEvent event){
    if(mPxViewCtrl != null) {
      return mPxViewCtrl.PxTouchEvent(event);
    }
    // With no controller, touches are still reported as handled, so they do not pass to views
    // underneath.
    return true;
  }

  private void onSizeUpdate(int wight, int height, int oldw, int oldh){
    if(mPxViewCtrl != null){
      mPxViewCtrl.PxUpdateSize(wight,height);
    }
  }

  private void onOrientationChange(int iOrientation,int iWight,int iHeight){
    if(mPxViewCtrl != null){
      mPxViewCtrl.PxUpdateProjectionMatrix(iOrientation,iWight,iHeight);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The old size is passed along, but onSizeUpdate forwards only the new width and height.
    onSizeUpdate(w,h,oldw,oldh);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // The texture is stored before onCreate, because onCreate wraps it in the Surface that it
    // hands to the controller.
    mSurfaceTexture = surface;
    onCreate();
    mBeViewLoaded = true;

    Matrix.setIdentityM(projectionMatrix, 0);

    // The listener is notified after any deferred URL load has started, so a failure reported
    // through OnLoadComplete comes first.
    if(mIPxViewListener != null) {
      mIPxViewListener.OnViewLoaded(0, "success");
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    int iOrientation = getResources().getConfiguration().orientation;
    // For example, a portrait-to-landscape rotation arriving with 1920x1080 updates the projection
    // and then the size, while a resize with no rotation updates only the size.
    if(mIntOrientation != iOrientation){
      mIntOrientation = iOrientation;
      onOrientationChange(iOrientation,width, height);
      onSizeUpdate(width, height,width,height);
    } else {
      onSizeUpdate(width, height,width,height);
    }
  }

  /**
   * Returning true tells TextureView to release this SurfaceTexture itself. The controller is
   * dropped here, so a later onSurfaceTextureAvailable builds a new one.
   */
  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // The controller is destroyed before its reference is dropped, so PxDestroy still reaches the
    // live instance.
    onDestroy();
    mSurfaceTexture = null;
    mPxViewCtrl = null;
    return true;
  }

  //a new SurfaceTexture replaces the old one: rebuild the controller on it
  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    // This callback runs on every frame, so the identity check limits the rebuild to a changed
    // texture, and the stored URL is reloaded by onCreate.
    if(mPxViewCtrl != null && mSurfaceTexture != surface){
      onDestroy();
      mPxViewCtrl = null;
      mSurfaceTexture = surface;
      onCreate();
    }
  }


}
