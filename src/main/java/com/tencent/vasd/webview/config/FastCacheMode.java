/*
 * Cache policy choices that differ between WiFi and non-WiFi networks, as each constant describes.
 */
package com.tencent.vasd.webview.config;

public enum FastCacheMode {
    /**
     * 1. 非 WiFi 环境，使用缓存 <br>
     * 2. WiFi 环境
     */
    DEFAULT,

    /**
     * 非 WiFi 环境，使用缓存
     */
    NORMAL,

    /**
     * 非 WiFi 环境默认 NORMAL 模式，强制使用缓存，缓存体积无限制 <br>
     * WiFi 环境默认 DEFAULT 模式，强制使用缓存，缓存体积无限制
     */
    FORCE
}
