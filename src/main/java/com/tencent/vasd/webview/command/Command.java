/*
 * Contract for a typed, named action run with a Context and Bundle.
 */
package com.tencent.vasd.webview.command;

import android.content.Context;
import android.os.Bundle;

public interface Command {
    String type();
    String name();

    void exec(Context context, Bundle bundle);
}
