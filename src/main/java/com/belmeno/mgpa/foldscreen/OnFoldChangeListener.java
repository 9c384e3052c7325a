/*
 * Single-method callback that receives the new fold status as an int.
 */
package com.belmeno.mgpa.foldscreen;

/**
 * The listener that callers without a link to FoldScreenHelper hand to FoldScreenHelperProxy;
 * its calls go, by name, to OnFoldChangeNotifier.
 */
public interface OnFoldChangeListener {

    void onFoldChange(int newFoldStatus);
}
