/*
 * Result shape with an error string and a data string, both null until assigned.
 */
package com.tencent.vasd.entities;

public class ExtNativeCallJSEntity {
    public String error;
    public String data;
}
