/*
 * Receives whether the font registration succeeded; it is the listener argument of RegisterFont.
 */
package com.pelronix.embedded.SubView;

public interface IPxRegisterFontListener {
    void OnRegisterCall(boolean bSuccess);
}
