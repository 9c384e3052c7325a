/*
 * Base class for internal callbacks. It implements MSDKResultCallback for MSDKRet, carries an
 * invoke sequence ID that stays empty unless one is passed to the constructor, and adds onNotify
 * for a typed notification.
 */
package com.syrotro.gcloud.msdk.core;

import com.syrotro.gcloud.msdk.api.MSDKResultCallback;
import com.syrotro.gcloud.msdk.api.MSDKRet;

public abstract class MSDKInnerCallback<T> implements MSDKResultCallback<MSDKRet> {
  protected String mInvokeSeqId = "";
  
  public String getInvokeSeqId() {
    return this.mInvokeSeqId;
  }
  
  public MSDKInnerCallback() {}
  
  public MSDKInnerCallback(String invokeSeqId) {
    this.mInvokeSeqId = invokeSeqId;
  }
  
  public abstract void onNotify(T paramT);
}
