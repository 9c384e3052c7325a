/*
 * A mutable set of MIME types: entries are added, removed or cleared, and queried through
 * isFilter.
 */
package com.tencent.vasd.webview.config;

/**
 * 用来过滤请求的资源，比如图片、音频，不让它加载
 */
public interface MimeTypeFilter {

    void addMimeType(String mimeType);

    void removeMimeType(String mimeType);

    boolean isFilter(String mimeType);

    void clear();
}
