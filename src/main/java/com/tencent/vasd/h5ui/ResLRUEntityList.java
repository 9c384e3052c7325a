/*
 * Wraps one mutable list of use records, empty until callers add to it.
 */
package com.tencent.vasd.h5ui;

import java.util.ArrayList;

/** The use records that ResourceLRU stores. */
public class ResLRUEntityList {
    public ArrayList<ResLRUEntity> list = new ArrayList<>();
}
