/*
 * There is only one value, so every engine uses OKHTTP.
 */
package com.belmeno.mgpa.bgdownload.strategy;

/**
 * The HTTP library that downloads the files.
 */
public enum DownloaderLibType {
    OKHTTP
}
