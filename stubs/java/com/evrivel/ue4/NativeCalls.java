// Stand-in for the game engine's Java entry class (the engine itself is native and absent).
package com.evrivel.ue4;

import android.util.Log;

/** Engine calls that the Java modules make by reflection. */
public class NativeCalls {

    /** Tells the engine whether a web panel covers the game. */
    public static void WebViewVisible(boolean visible) {
        Log.i("NativeCalls", "WebViewVisible " + visible);
    }
}
