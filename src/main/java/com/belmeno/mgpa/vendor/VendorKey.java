/*
 * Maps vendor key text to constants, with a fallback for any text it does not know.
 */
package com.belmeno.mgpa.vendor;

/**
 * Kinds of phone information that the vendor services send.
 */
public enum VendorKey {
    TEMPERATURE_LEVEL("temperature_level"),
    SPA_PERF_CONFIG("spa_perf_config"),
    UNKNOWN("unknown");

    private final String keyStr;

    VendorKey(String keyStr) {
        this.keyStr = keyStr;
    }

    public String getKeyStr() {
        return keyStr;
    }

    /**
     * The key whose text this is; UNKNOWN for any other text.
     */
    public static VendorKey getVendorKey(String keyStr) {
        for (VendorKey key : values()) {
            // UNKNOWN is skipped, so "unknown" reaches UNKNOWN only through the fallback. The
            // match is case-sensitive ("Temperature_Level" gives UNKNOWN), and null never matches
            // because equals is called on the stored text.
            if (key != UNKNOWN && key.keyStr.equals(keyStr)) {
                return key;
            }
        }
        return UNKNOWN;
    }
}
