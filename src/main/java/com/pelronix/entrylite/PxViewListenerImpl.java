/*
 * Receives events from one embedded PxView and forwards them to the platform's native side, tagged
 * with the owning wrapper's view id. A close request removes the wrapper from ViewWrapperMgr and
 * destroys its view. Confirm, prompt, transform, pass, priority and view-loaded events are
 * ignored.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;

/**
 * 内嵌引擎事件监听器
 *
 */
class PxViewListenerImpl implements IPxViewListener {
    private ViewWrapper wrapper = null;

    public PxViewListenerImpl(ViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void OnExternalClose() {
        // Removing before destroying means lookups by id fail as soon as teardown starts, while
        // OnViewDestroy can still report the id because the wrapper keeps it.
        ViewWrapperMgr.RemoveViewWrapper(this.wrapper);
        this.wrapper.DestroyPxView();
    }

    @Override
    public void OnExternalOpen(String appid, String info, String url, boolean replace, IPxExternOpenListener listener) {
        OpenPlatformMgr.InformWindowOpenRequest(this.wrapper.GetViewId(), appid, info, url, replace);
    }

    @Override
    public void OnInternalError(int code, String message) {
        Logger.Error(message);
    }

    @Override
    public void OnLoadComplete(String url, int status) {
        // Status 0 is reported as success; any other value, positive or negative, as failure.
        OpenPlatformMgr.InformWindowLoaded(this.wrapper.GetViewId(), url, status == 0);
    }

    @Override
    public void OnMessage(String message) {
        OpenPlatformMgr.InformWindowMessage(this.wrapper.GetViewId(), message);
    }

    @Override
    public void OnViewDestroy() {
        OpenPlatformMgr.InformWindowClosed(this.wrapper.GetViewId());
    }

    @Override
    public void OnViewLoaded(int viewId, String url) {
    }

    @Override
    public Boolean OnEventConfirm(String message) {
        return null;
    }

    @Override
    public String OnEventPrompt(String message, String defValue) {
        return null;
    }

    @Override
    public void OnEventTransform(EPxTransformType transform, int inputType, int imeOption) {
    }

    @Override
    public void OnSetWindowPass(boolean pass) {
    }

    @Override
    public void OnSetWindowPriority(int priority) {
    }
}
