// Stand-in for a small JSON helper next to Gson's shrunk classes: hands on to Gson.
package c.b.b;

import com.google.gson.Gson;

/** Turns a string into its JSON form (a quoted, escaped JSON string). */
public class JsonConverter {
    public String toJson(String value) {
        return new Gson().toJson(value);
    }
}
