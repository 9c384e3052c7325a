package com.syrotro.gcloud.msdk.popup.utils;

/**
 * XML 解析工具类
 */
public class XmlUtils{
    /**
     * 将String转换为int数据,支持8进制,10进制,16进制,自主判断处理
     * @param value 待转换的String, 为null时, 返回默认值
     * @param defaultValue  默认值
     * @return 返回转换后的int数值
     */
    public static final int convertValueToInt(CharSequence value, int defaultValue) {
        if (null == value)
            return defaultValue;

        String nm = value.toString();
        int sign = 1;
        int index = 0;
        int len = nm.length();
        int base = 10;

        // Examples: "-10" gives -10, "017" gives 15, "0x1F" gives 31, "#FF" gives 255, "-0x10"
        // gives -16.
        if ('-' == nm.charAt(0)) {
            sign = -1;
            index++;
        }

        if ('0' == nm.charAt(index)) {
            // Quick check for a zero by itself
            if (index == (len - 1))
                return 0;

            char c = nm.charAt(index + 1);

            if ('x' == c || 'X' == c) {
                // Hex
                index += 2;
                base = 16;
            } else {
                // Octal
                index++;
                base = 8;
            }
        } else if ('#' == nm.charAt(index)) {
            // Hex
            index++;
            base = 16;
        }

        // Digits that do not fit the chosen base throw NumberFormatException, which is not caught
        // here.
        return Integer.parseInt(nm.substring(index), base) * sign;
    }
}
