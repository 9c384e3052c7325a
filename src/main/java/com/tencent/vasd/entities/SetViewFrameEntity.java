package com.tencent.vasd.entities;

import c.b.b.j;

/**
 * Has no constructor, so the four frame fields stay null until assigned.
 */
public class SetViewFrameEntity {
    public int sceneID;
    public j top;
    public j left;
    public j width;
    public j height;
}
