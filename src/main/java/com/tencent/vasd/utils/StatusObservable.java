/*
 * Holds the latest ResultInfo and tells every registered Observer each time one is set, even when
 * it equals the previous value.
 */
package com.tencent.vasd.utils;

import com.tencent.vasd.constants.ResourceConstant;

import java.util.Observable;

public class StatusObservable extends Observable {
    private ResourceConstant.ResultInfo status;

    public ResourceConstant.ResultInfo getStatus() {
        return this.status;
    }

    public void setStatus(final ResourceConstant.ResultInfo result) {
        this.status = result;
        this.setChanged();
        this.notifyObservers();
    }
}
