/*
 * Native entry points through which Java reports script-VM results to C++ callbacks identified by
 * raw pointers.
 */
package com.syrotro.gcloud.msdk.pelronix.core.engine;

/**
 * Java face of the MSDK native core's script-VM adapter: VM events go back to the C++ callbacks
 * whose pointers the core handed over.
 */
public class MSDKAdapterHelper {

    /**
     * callbackPtr must be exactly the value the native core supplied; Java never interprets it.
     */
    public static native void returnMessageToCpp(long callbackPtr, String message);

    public static native void onVMInitCallback(long callbackPtr, boolean isSuccess, String arg);
}
