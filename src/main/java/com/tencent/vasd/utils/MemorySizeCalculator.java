/*
 * Picks a cache size in bytes from the VM's maximum heap: 15 MB at 512 MB or more, 10 MB from 256
 * MB up, and 5 MB above 128 MB. A heap of exactly 128 MB or less gets 0; a 192 MB heap, for
 * example, gets 5 MB.
 */
package com.tencent.vasd.utils;

public class MemorySizeCalculator {
    private static final int MB = 1024 * 1024;
    private static final int MB_5 = 5 * MB; // 内存大于128M，分配5M的缓存
    private static final int MB_10 = 10 * MB; // 内存大于256M，分配10M的缓存
    private static final int MB_15 = 15 * MB; // 内存大于512M，分配15M的缓存

    public static int getSize() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / MB);
        if (maxMemory >= 512){
            return MB_15;
        }else if (maxMemory >= 256) {
            return MB_10;
        }
        else if(maxMemory <= 128){
            return 0;
        }

        return MB_5;
    }
}
