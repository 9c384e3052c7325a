// Stand-in for Gson's Gson under its shrunk name: hands on to com.google.gson.Gson.
package c.b.b;

import com.google.gson.Gson;

/** Gson: {@code r} is toJson, {@code i} is fromJson. */
public class e_2 {
    private final Gson gson = new Gson();

    public String r(Object src) {
        return gson.toJson(src);
    }

    public <T> T i(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
