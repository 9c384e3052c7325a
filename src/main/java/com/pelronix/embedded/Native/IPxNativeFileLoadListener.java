/*
 * Native's receiver for a finished load: the op id and path of the request, a state of
 * EPxFileLoadOk or EPxFileLoadFailed, and the bytes, which are null on failure.
 */
package com.pelronix.embedded.Native;

public interface IPxNativeFileLoadListener {
	int OnLoadedCall(int nFileOpId, String pszFilePath, int nState, byte[] bData) throws Exception;
}
