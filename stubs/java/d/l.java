// Stand-in for Okio's Okio entry points (and BufferedSource) under shrunk names: hands on to okio.
package d;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** {@code j} is Okio.source(File), {@code d} Okio.buffer(Source); {@code O} is inputStream(). */
public class l {
    private final BufferedSource buffered;

    private l(BufferedSource buffered) {
        this.buffered = buffered;
    }

    public static s j(File file) throws FileNotFoundException {
        final Source source = Okio.source(file);
        return new s() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                return source.read(sink, byteCount);
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }

    public static l d(s source) {
        return new l(Okio.buffer(source));
    }

    public InputStream O() {
        return buffered.inputStream();
    }
}
