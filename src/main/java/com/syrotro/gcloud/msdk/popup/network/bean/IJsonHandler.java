/*
 * Two-way JSON contract for response beans: parse fills their fields and stringify writes them
 * out.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

public interface IJsonHandler {
    void parse(String content);

    String stringify();
}
