/*
 * Ranks use records by their use count alone, in ascending order.
 */
package com.tencent.vasd.h5ui;

import java.util.Comparator;

/** Orders use records from the least used to the most used. */
public class ResUseSort implements Comparator<ResLRUEntity> {
    @Override
    public int compare(ResLRUEntity a, ResLRUEntity b) {
        // Integer.compare cannot overflow as a.uses - b.uses could, and equal counts give zero.
        return Integer.compare(a.uses, b.uses);
    }
}
