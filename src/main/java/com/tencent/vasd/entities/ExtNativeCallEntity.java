/*
 * Carries one native call from a scene: the call name, its parameters as one string, and the
 * callback name to reply through.
 */
package com.tencent.vasd.entities;

public class ExtNativeCallEntity {
    public int sceneID;
    public String name;
    public String params;
    public String callbackFn;

    public ExtNativeCallEntity(int sceneID, String name, String params, String callbackFn) {
        this.sceneID = sceneID;
        this.name = name;
        this.params = params;
        this.callbackFn = callbackFn;
    }
}
