/*
 * Native gets the new window or VM id and the two flags back through one call to OnOpened.
 */
package com.pelronix.embedded;

/**
 * Answer to a page's request to open another window or VM: the new id and an error flag go back
 * to native.
 */
public interface IPxExternOpenListener {
	void OnOpened(int nNewId, int nFlag, boolean bFlag);
}
