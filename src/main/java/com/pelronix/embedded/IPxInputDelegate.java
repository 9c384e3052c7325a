/*
 * A delegate shows its own editor in OnActivateInput and hides it in OnDeactivateInput, passing
 * each edit back through the given listener.
 */
package com.pelronix.embedded;

/**
 * Replaces the built-in keyboards (PxInputSystem.SetInputDelegate); typed text goes back through
 * the listener.
 */
public interface IPxInputDelegate {
	boolean OnActivateInput(EPxKeyBoardType type, String strInitText, String strHintText, IPxInputTextListener listener);

	boolean OnDeactivateInput();
}
