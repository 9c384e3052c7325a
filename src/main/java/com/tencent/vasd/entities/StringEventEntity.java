/*
 * Carries a scene ID and one string argument. The constructor replaces the empty-string default
 * even when it is given null.
 */
package com.tencent.vasd.entities;

public class StringEventEntity {
    public int sceneID;
    public String args = "";

    public StringEventEntity(int sceneID, String args)
    {
        this.sceneID = sceneID;
        this.args = args;
    }
}
