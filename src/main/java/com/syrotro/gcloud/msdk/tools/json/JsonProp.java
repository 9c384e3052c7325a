/*
 * Runtime-visible marker that opts a field into JsonSerializable's reading and writing.
 */
package com.syrotro.gcloud.msdk.tools.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the JSON key of a field of a {@link JsonSerializable}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonProp {
    /**
     * The same key is used when reading and when writing the field.
     */
    String value();
}
