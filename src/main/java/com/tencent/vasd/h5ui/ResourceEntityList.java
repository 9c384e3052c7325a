/*
 * Wraps one mutable list of ResourceEntity records, empty until callers fill it.
 */
package com.tencent.vasd.h5ui;

import com.tencent.vasd.entities.ResourceEntity;

import java.util.ArrayList;

/** The cache expiry records that ResourceUtils stores. */
public class ResourceEntityList {
    public ArrayList<ResourceEntity> list = new ArrayList<>();
}
