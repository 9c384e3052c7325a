/*
 * Receives the end of the vendor check and each phone-information update, given either as a parsed
 * VendorKey or as the raw key text.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * Told when the vendor check ends and each time a vendor service sends phone information.
 */
public interface PhoneInfoListener {

    void onConnectFinished();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
