/*
 * Runtime-visible field annotation that JsonSerializable reads to build list elements.
 */
package com.syrotro.gcloud.msdk.tools.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an ArrayList field: the simple name of the element class, a {@link JsonSerializable} in the
 * package of the class that declares the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonList {
    /**
     * Simple class name only: "Item" on a field declared in a.b.Model resolves to a.b.Item.
     */
    String value();
}
