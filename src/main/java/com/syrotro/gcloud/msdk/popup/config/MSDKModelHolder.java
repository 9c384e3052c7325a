/*
 * Wraps a single volatile reference; get and set are independent, with no compare-and-swap.
 */
package com.syrotro.gcloud.msdk.popup.config;

/**
 * Publishes one model between threads.
 */
public class MSDKModelHolder<T> {
    private volatile T model;

    public T get() {
        return model;
    }

    public void set(T model) {
        this.model = model;
    }
}
