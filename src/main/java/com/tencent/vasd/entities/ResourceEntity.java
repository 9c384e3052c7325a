/*
 * Pairs a long timestamp with the scene ID it belongs to. Both fields are public.
 */
package com.tencent.vasd.entities;

public class ResourceEntity {
    public long timeStamp;
    public int sceneID;

    public ResourceEntity(long timeStamp, int sceneID) {
        this.timeStamp = timeStamp;
        this.sceneID = sceneID;
    }
}
