/*
 * Callbacks from one embedded page view: requests to open or close windows, errors, messages,
 * moves and resizes, prompt and confirm dialogs, and load and destroy events. OnExternalOpen
 * answers through the given IPxExternOpenListener, not through a return value.
 */
package com.pelronix.embedded;

/**
 * Events of one PxView, called on the main thread.
 */
public interface IPxViewListener {
	void OnExternalOpen(String url, String name, String features, boolean bSameWindow, IPxExternOpenListener listener);

	void OnExternalClose();

	void OnInternalError(int code, String params);

	void OnSetWindowPass(boolean bPass);

	void OnSetWindowPriority(int priority);

	void OnMessage(String message);

	void OnEventTransform(EPxTransformType type, int x, int y);

	String OnEventPrompt(String text, String defText);

	/**
	 * null counts as not confirmed.
	 */
	Boolean OnEventConfirm(String text);

	void OnLoadComplete(String url, int code);

	void OnViewDestroy();

	void OnViewLoaded(int code, String msg);
}
