// Stand-in for Okio's GzipSource under its shrunk name: hands on to okio.GzipSource.
package d;

import okio.Buffer;
import okio.GzipSource;
import okio.Timeout;

import java.io.IOException;

/** A source that inflates the gzip data of another source. */
public class j implements s {
    private final GzipSource source;

    public j(s source) {
        this.source = new GzipSource(source);
    }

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
}
