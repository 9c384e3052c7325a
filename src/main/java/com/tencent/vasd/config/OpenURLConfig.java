/*
 * Read-only holder: url has no setter and stays null until filled from outside this class.
 */
package com.tencent.vasd.config;

/** The page's $H5UICall.openURL argument: the url to open in the browser. */
public class OpenURLConfig {
    private String url;

    public String getUrl() {
        return url;
    }
}
