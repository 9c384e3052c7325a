/*
 * decodeToString hands back its argument unchanged, so callers receive exactly the literal they
 * passed.
 */
package com.tencent.gcloud.gpm.utils;

public final class Tools {
    private Tools() {
    }

    /**
     * The SDK's hidden literals are not decoded here: the argument is returned as it is.
     */
    public static String decodeToString(String encoded) {
        return encoded;
    }
}
