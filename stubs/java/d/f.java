// Stand-in for Okio's ByteString under its shrunk name: hands on to okio.ByteString.
package d;

import okio.ByteString;

/** {@code i} is encodeUtf8, {@code m} md5, {@code k} hex. */
public class f {
    private final ByteString bytes;

    private f(ByteString bytes) {
        this.bytes = bytes;
    }

    public static f i(String text) {
        return new f(ByteString.encodeUtf8(text));
    }

    public f m() {
        return new f(bytes.md5());
    }

    public String k() {
        return bytes.hex();
    }
}
