/*
 * Immutable two-value holder; either side may be null, and with no equals or hashCode defined,
 * pairs compare by identity.
 */
package com.tencent.gcloud.gpm.utils;

public class Pair<L, R> {
    private final L mLeft;
    private final R mRight;

    public Pair(L left, R right) {
        mLeft = left;
        mRight = right;
    }

    public L getLeft() {
        return mLeft;
    }

    public R getRight() {
        return mRight;
    }
}
