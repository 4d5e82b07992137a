/*
 * Gzip-compresses the UTF-8 bytes of a string into an in-memory okio buffer and returns the
 * compressed bytes.
 */
package pellevan.saykit.core;

import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipCompressor implements Compressor {
    public final byte[] compress(String input) {
        try {
            Buffer buffer = new Buffer();
            BufferedSink sink = Okio.buffer(new GzipSink(buffer));
            try {
                byte[] bytes = input.getBytes(Charsets.UTF_8);
                sink.write(bytes);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(sink, e);
                }
            }
            // The sink must be closed before the buffer is read. Closing flushes the remaining
            // deflated data and writes the gzip trailer, so reading earlier would give a truncated
            // stream.
            CloseableKt.closeFinally(sink, null);
            return buffer.readByteArray();
        } catch (Throwable undeclared) {
            // Checked exceptions such as IOException are rethrown unchanged rather than wrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
