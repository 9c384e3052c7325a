/*
 * Converts 1-based levels to array positions and copies a leading slice of the fixed LEVELS table,
 * which holds 1 through 8.
 */
package com.belmeno.mgpa.vendor.utils;

public final class LevelArrays {
    public static final int[] LEVELS = {1, 2, 3, 4, 5, 6, 7, 8};
    
    /**
     * Returns level minus one, so 3 gives 2; a level of 0 reaches throw null, which raises
     * NullPointerException.
     */
    public static int toIndex(final int level) {
        if (level == 0) {
            throw null;
        }
        return level - 1;
    }    
    
    // 复制前 maxLevel 个值
    public static int[] copyLevels(final int maxLevel) {
        // copyLevels(3) yields {1, 2, 3}; a maxLevel above 8 makes arraycopy throw
        // IndexOutOfBoundsException.
        final int[] levels = new int[maxLevel];
        System.arraycopy(LEVELS, 0, levels, 0, maxLevel);
        return levels;
    }
}
