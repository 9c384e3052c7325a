/*
 * Callbacks from one script VM that has no view. Unlike the view listener, OnExternalOpen here
 * returns an int as well as taking the open listener.
 */
package com.pelronix.embedded;

/**
 * Events of one PxVm, called on the thread that native calls from.
 */
public interface IPxVmListener {
	void OnDestroy();

	void OnExternalClose();

	int OnExternalOpen(String url, String name, String features, boolean bSameWindow, IPxExternOpenListener listener);

	void OnInternalError(int code, String params);

	void OnLoadComplete(String url, int code);

	void OnMessage(String message);
}
