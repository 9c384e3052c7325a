package com.belmeno.mgpa.vendor.utils;

/**
 * What a vendor adapter hands its results to.
 */
public interface VendorCallback {
}
