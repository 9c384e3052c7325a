package com.belmeno.mgpa.vendor;

/**
 * Result of a bridge's availability check. Only SUCCESS lets checkVendorServer try to connect.
 */
public enum VendorErrCode {
    SUCCESS,
    FAILED
}
