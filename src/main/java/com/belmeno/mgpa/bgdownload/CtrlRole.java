/*
 * Ranks who controls pre-download; BgPreDownloadManager.init rejects a config whose role ranks
 * below the stored one.
 */
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.toolkit.util.StringUtil;

@Keep
public enum CtrlRole {
    NONE("none"),
    ROM("rom"),
    MYSELF("tgpa"),
    GAME("game");

    String value;

    CtrlRole(String value) {
        this.value = value;
    }

    public static CtrlRole toCtrlRole(String value) {
        if (StringUtil.isEmpty(value)) {
            return NONE;
        }
        // Unknown strings also fall back to NONE.
        switch (value) {
            case "none":
                return NONE;
            case "rom":
                return ROM;
            case "tgpa":
                return MYSELF;
            case "game":
                return GAME;
            default:
                return NONE;
        }
    }

    /**
     * Rank is declaration order, so GAME beats all and NONE passes only against NONE; reordering
     * the constants changes every comparison.
     */
    public boolean isHigherOrEqualPriority(CtrlRole other) {
        return this.ordinal() >= other.ordinal();
    }
}
