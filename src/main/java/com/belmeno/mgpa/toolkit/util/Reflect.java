/*
 * Wraps jOOR's Reflect so that callers can chain reflective calls without importing it. Each call
 * wraps its result in a new wrapper, and get unwraps the final value.
 */
package com.belmeno.mgpa.toolkit.util;

/**
 * Reflection by name, handed on to jOOR (org.jooq:joor-java-8).
 */
public class Reflect {

    private final org.joor.Reflect reflect;

    private Reflect(org.joor.Reflect reflect) {
        this.reflect = reflect;
    }

    public static Reflect onClass(String name) {
        return new Reflect(org.joor.Reflect.onClass(name));
    }

    public static Reflect on(Object object) {
        return new Reflect(org.joor.Reflect.on(object));
    }

    public Reflect call(String name, Object... args) {
        return new Reflect(reflect.call(name, args));
    }

    /**
     * T is unchecked, so a wrong type shows up as a ClassCastException where the caller assigns
     * the result.
     */
    public <T> T get() {
        return reflect.get();
    }

    /**
     * A proxy of the given interface whose calls go, by method name, to the wrapped object.
     */
    public <P> P as(Class<P> proxyType) {
        return reflect.as(proxyType);
    }
}
