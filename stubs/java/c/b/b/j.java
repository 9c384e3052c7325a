// Stand-in for Gson's JsonElement under its shrunk name: holds a com.google.gson.JsonElement.
package c.b.b;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A JSON value read by Gson into a field of this type. {@code h} is getAsJsonPrimitive,
 * {@code u} isString, {@code t} isNumber, {@code i} getAsString, {@code c} getAsInt.
 */
@JsonAdapter(j.Adapter.class)
public class j {
    private final JsonElement element;

    public j(JsonElement element) {
        this.element = element;
    }

    public j h() {
        return new j(element.getAsJsonPrimitive());
    }

    public boolean u() {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    public boolean t() {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    public String i() {
        return element.getAsString();
    }

    public int c() {
        return element.getAsInt();
    }

    /** Reads and writes the wrapped element as plain JSON. */
    public static class Adapter extends TypeAdapter<j> {
        @Override
        public void write(JsonWriter out, j value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.element.toString());
            }
        }

        @Override
        public j read(JsonReader in) throws IOException {
            JsonElement e = JsonParser.parseReader(in);
            return e.isJsonNull() ? null : new j(e);
        }
    }
}
