/*
 * Holds one cached resource's name, file path and a use count that starts at zero.
 */
package com.tencent.vasd.h5ui;

/** How often a cached resource (by name) was served, and its file. */
public class ResLRUEntity {
    public String name;
    public String path;
    public int uses;

    public ResLRUEntity(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
