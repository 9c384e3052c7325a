/*
 * Records a prompt raised by a scene, with its message and default value. The constructor replaces
 * the empty-string defaults, so null arguments stay null.
 */
package com.tencent.vasd.entities;

public class JSPromptEventEntity {
    public int sceneID;
    public String message = "";
    public String defaultValue = "";


    public JSPromptEventEntity(int sceneID,String message,String defaultValue)
    {
        this.sceneID = sceneID;
        this.message = message;
        this.defaultValue = defaultValue;
    }

}
