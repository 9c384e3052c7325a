/*
 * Keeps a view listener and a draw listener together; both are set once in the constructor,
 * returned unchanged by the two getters, and never checked for null or replaced.
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

public class PxNativeViewProxy {

  private IPxViewListener mIPxViewListener;
  private IPxViewDrawListener mIPxViewDrawListener;


  public  PxNativeViewProxy(IPxViewListener viewListener, IPxViewDrawListener drawListener){
    mIPxViewListener = viewListener;
    mIPxViewDrawListener = drawListener;
  }

 public IPxViewDrawListener getDrawListener(){
   return mIPxViewDrawListener;
 }

public IPxViewListener getViewListener(){
  return mIPxViewListener;
}

}
