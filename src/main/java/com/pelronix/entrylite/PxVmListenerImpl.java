/*
 * Package-private IPxVmListener that only writes each VM event to Logger. Lifecycle events and
 * messages are logged at debug level, and internal errors at error level.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxVmListener;

/**
 * Events of the SDK VM. Its messages to the platform come through CmdDispatcher.OnMessageToEntry,
 * so these events are only logged.
 */
class PxVmListenerImpl implements IPxVmListener {

    @Override
    public void OnDestroy() {
        Logger.Debug("SDK VM destroyed");
    }

    @Override
    public void OnExternalClose() {
        Logger.Debug("SDK VM external close");
    }

    @Override
    public int OnExternalOpen(String url, String name, String features, boolean bSameWindow, IPxExternOpenListener listener) {
        Logger.Debug(String.format("SDK VM external open url:%s name:%s", url, name));
        // Returns 0 without opening anything and never calls the listener it receives.
        return 0;
    }

    @Override
    public void OnInternalError(int code, String params) {
        // The code and params are logged together; nothing is rethrown or passed on.
        Logger.Error(String.format("SDK VM internal error %d: %s", code, params));
    }

    @Override
    public void OnLoadComplete(String url, int code) {
        Logger.Debug(String.format("SDK VM loaded %s with code %d", url, code));
    }

    @Override
    public void OnMessage(String message) {
        Logger.Debug("SDK VM message: " + message);
    }
}
