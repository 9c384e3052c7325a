/*
 * Binds JSON through reflection. jsonFields collects every JsonProp field up the class chain,
 * fromJSONObject sets each one from its key through readValue, and toJSONObject writes the same
 * fields back out. Nested models and list elements are built with the target class's JSONObject
 * constructor, so every model class needs a public one. The parsing constructors fill fields
 * before a subclass's field initializers run, so an initialized subclass field ends up with its
 * initializer's value.
 */
package com.syrotro.gcloud.msdk.tools.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON models: fills each {@link JsonProp} field (own and inherited) from a JSON object
 * and writes them back. Lists name their element class with {@link JsonList}.
 */
public class JsonSerializable {

    /**
     * Leaves every field at its default, for building a model in code before toJSONObject.
     */
    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        fromJSONObject(json);
    }

    /**
     * Walks from the runtime class up to, but not including, Object; subclass fields come first,
     * so when two fields share a key, the superclass field's value wins in toJSONObject.
     */
    private List<Field> jsonFields() {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(JsonProp.class)) {
                    // setAccessible lets private fields be read and written.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    protected void fromJSONObject(JSONObject json) throws JSONException {
        for (Field f : jsonFields()) {
            String key = f.getAnnotation(JsonProp.class).value();
            // An absent key or a JSON null leaves the field's current value; a value that cannot
            // be converted makes the getter throw JSONException instead.
            if (!json.has(key) || json.isNull(key)) {
                continue;
            }
            try {
                f.set(this, readValue(f, json, key));
            } catch (ReflectiveOperationException e) {
                // Wraps reflection failures, such as a missing JSONObject constructor, so callers
                // handle a single exception type.
                throw new JSONException("field " + f.getName() + ": " + e);
            }
        }
    }

    private Object readValue(Field f, JSONObject json, String key) throws JSONException, ReflectiveOperationException {
        Class<?> type = f.getType();
        if (type == int.class) {
            return json.getInt(key);
        } else if (type == long.class) {
            return json.getLong(key);
        } else if (type == double.class) {
            return json.getDouble(key);
        } else if (type == boolean.class) {
            return json.getBoolean(key);
        } else if (type == String.class) {
            // nested objects and arrays stay as their JSON text
            return json.get(key).toString();
        } else if (JsonSerializable.class.isAssignableFrom(type)) {
            // getConstructor finds only public constructors, so the nested class must declare a
            // public one taking a JSONObject.
            return type.getConstructor(JSONObject.class).newInstance(json.getJSONObject(key));
        } else if (List.class.isAssignableFrom(type)) {
            JsonList list = f.getAnnotation(JsonList.class);
            if (list == null) {
                throw new JSONException("no @JsonList on " + f.getName());
            }
            // Looks up the element class beside the declaring class: @JsonList("Item") on a field
            // of com.x.Model loads com.x.Item, so elements in another package cannot be named.
            String elementName = f.getDeclaringClass().getPackage().getName() + "." + list.value();
            Class<?> element = Class.forName(elementName, true, f.getDeclaringClass().getClassLoader());
            JSONArray array = json.getJSONArray(key);
            ArrayList<Object> values = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each array entry must be an object; getJSONObject throws JSONException for
                // anything else.
                values.add(element.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
            }
            return values;
        }
        // Any other field type gets the raw value from json.get, such as an Integer, a JSONObject
        // or a JSONArray.
        return json.get(key);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field f : jsonFields()) {
            Object value;
            try {
                value = f.get(this);
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
            // Null fields are left out, so reading the output back leaves them at their defaults.
            if (value == null) {
                continue;
            }
            String key = f.getAnnotation(JsonProp.class).value();
            if (value instanceof JsonSerializable) {
                json.put(key, ((JsonSerializable) value).toJSONObject());
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    // List entries that are not models are put in unchanged.
                    array.put(item instanceof JsonSerializable ? ((JsonSerializable) item).toJSONObject() : item);
                }
                json.put(key, array);
            } else {
                // Primitives and Strings go in directly, so a String field that was read from a
                // nested object is written back as text, not as an object.
                json.put(key, value);
            }
        }
        return json;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }
}
