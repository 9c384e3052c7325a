/*
 * Maps the strategy values 1 through 8 to fixed vendor code strings with a switch, so 4 returns
 * "5" and 8 returns "201". Any value outside that range reaches throw null and raises
 * NullPointerException, so callers must check the range first.
 */
package com.belmeno.mgpa.vendor.utils;

/**
 * 策略值(1-8) 到厂商策略码的映射
 */
public final class VendorCodeMapper {

    public static String toVendorCode(int vendorStrategy){
        switch (vendorStrategy){
            case 1:
                return "-1";
            case 2:
                return "1";
            case 3:
                return "2";
            case 4:
                return "5";
            case 5:
                return "6";
            case 6:
                return "11";
            case 7:
                return "200";
            case 8:
                return "201";
            default:
                throw null;
        }
    }
}
