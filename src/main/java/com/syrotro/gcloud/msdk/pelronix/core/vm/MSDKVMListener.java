/*
 * Relays page messages and VM initialization results to native code through two callback pointers,
 * and mirrors each event to a static testListener. The pointers are fixed at construction, and
 * each is used only when it is nonzero.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.syrotro.gcloud.msdk.pelronix.core.engine.MSDKAdapterHelper;

/**
 * 用于传递管理网页的状态给上面
 */
public class MSDKVMListener implements IMSDKVMListener {

    private long                        messageCallbackPtr = 0;     //原生层指针
    private long                        vmInitCallbackPtr  = 0;     //原生层的vm初始化回调指针
    public static IMSDKVMListener testListener = null;      //测试用的listener


    public MSDKVMListener(long messageCallbackPtr, long vmInitCallbackPtr) {
        this.messageCallbackPtr = messageCallbackPtr;
        this.vmInitCallbackPtr = vmInitCallbackPtr;
    }


    /**
     * 由PixUI回调回来的消息通知
     *
     * @param arg 消息内容
     */
    @Override
    public void onReceiveMessage(String arg) {
        // A zero pointer means no native callback was given, so the native call is skipped. The
        // static testListener is shared by all instances and still receives the message.
        if(messageCallbackPtr != 0) {
            MSDKAdapterHelper.returnMessageToCpp(messageCallbackPtr, arg);
        }

        if(testListener != null) {
            testListener.onReceiveMessage(arg);
        }
    }


    /**
     * 虚拟机初始化完成表
     *
     * @param isSuccess 是否成功
     * @param arg       回调参数.
     */
    @Override
    public void onVmInitComplete(boolean isSuccess, String arg) {
        if(vmInitCallbackPtr != 0) {
            MSDKAdapterHelper.onVMInitCallback(vmInitCallbackPtr, isSuccess, arg);
        }

        if(testListener != null) {
            testListener.onVmInitComplete(isSuccess,arg);
        }
    }

}
