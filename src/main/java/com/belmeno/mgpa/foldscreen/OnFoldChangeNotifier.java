package com.belmeno.mgpa.foldscreen;

/**
 * FoldScreenHelper calls this only when the status differs from the last recorded one.
 */
public interface OnFoldChangeNotifier {
    /**
     * 目标activity的折叠状态改变了
     * @param newFoldStatus 折叠状态
     */
    void onFoldChange(int newFoldStatus);
}
