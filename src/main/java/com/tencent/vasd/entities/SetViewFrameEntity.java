/*
 * Frame request for a scene. top, left, width and height stay unparsed Gson JsonElements, and each
 * is null until assigned.
 */
package com.tencent.vasd.entities;

import com.google.gson.JsonElement;

public class SetViewFrameEntity {
    public int sceneID;
    public JsonElement top;
    public JsonElement left;
    public JsonElement width;
    public JsonElement height;
}
