/*
 * Carries one edit back: the text, plus flags for whether input has ended and whether it deletes
 * or replaces text.
 */
package com.pelronix.embedded;

public interface IPxInputTextListener {
	void OnInputText(String text, boolean bInputOver, boolean bDeleteText, boolean bReplaceText);
}
