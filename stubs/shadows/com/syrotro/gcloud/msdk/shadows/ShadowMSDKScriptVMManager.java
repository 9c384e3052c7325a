// Stand-in for the MSDK script VM (native, absent) behind MSDKScriptVMManager.
package com.syrotro.gcloud.msdk.shadows;

import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The VM's inbox: keeps each async message in arrival order. */
@Implements(MSDKScriptVMManager.class)
public class ShadowMSDKScriptVMManager {
    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void nativeSendAsyncMessage(String message) {
        RECEIVED.add(message);
    }

    /** The messages that reached the VM so far. */
    public static List<String> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    @Resetter
    public static void reset() {
        RECEIVED.clear();
    }
}
