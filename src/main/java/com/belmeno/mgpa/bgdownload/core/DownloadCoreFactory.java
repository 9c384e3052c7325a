/*
 * Hands out a new engine on each call, always of the OKHTTP downloader type.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

public class DownloadCoreFactory {

    public static DownloadCore create() {
        return new DownloadCoreImpl(DownloaderLibType.OKHTTP);
    }
}
