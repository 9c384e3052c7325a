/*
 * Flattens multi-valued HTTP headers into one string per header name. The OkHttp Headers overload
 * drops duplicate values and joins the rest with spaces. The Map overload keeps every value in
 * list order and joins them with commas.
 */
package com.tencent.vasd.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

public class HeaderUtils {
    public static Map<String, String> generateHeadersMap(Headers headers) {
        Map<String, String> headerMap = new HashMap();

        Set<String> headerNames = headers.names();
        for (String headerName : headerNames) {
            StringBuilder values = new StringBuilder();
            List<String> headerValues = headers.values(headerName);
            // Passing through a HashSet removes repeated values but leaves their order
            // unspecified; for example, values a, b, a yield either "a b" or "b a".
            Set<String> uniqueHeaderValues = listToSet(headerValues);
            for (String headerValue : uniqueHeaderValues) {
                // A space is added only after something has been written, so the result has no
                // leading separator; the final trim removes outer whitespace from the values
                // themselves.
                if (!TextUtils.isEmpty(values)) {
                    values.append(" ");
                }
                values.append(headerValue);
            }
            headerMap.put(headerName, values.toString().trim());
        }
        return headerMap;
    }

    private static Set<String> listToSet(List<String> values) {
        Set<String> set = new HashSet(values.size());
        set.addAll(values);
        return set;
    }

    public static Map<String, String> generateHeadersMap(Map<String, List<String>> headers) {
        Map<String, String> headerMap = new HashMap();
        Iterator iter = headers.keySet().iterator();
        while (iter.hasNext()) {
            StringBuilder values = new StringBuilder();
            String headerName = (String) iter.next();
            List<String> headerValues = (List) headers.get(headerName);
            int pos = 0;
            for (String headerValue : headerValues) {
                // pos counts the values already written, so a comma precedes every value except
                // the first: [a, b] gives "a,b".
                if (pos++ > 0) {
                    values.append(",");
                }
                values.append(headerValue);
            }
            headerMap.put(headerName, values.toString());
        }
        return headerMap;
    }
}
