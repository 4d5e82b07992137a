package pellevan.saykit.core;

import java.io.IOException;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/** Compresses request bodies and analytics batches: GzipCompressor. */
public interface Compressor {
    byte[] compress(String input);

    /** Gzips the buffer's bytes as they are (a batch is binary, not text). */
    default byte[] compress(Buffer input) throws IOException {
        Buffer output = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(output))) {
            sink.writeAll(input);
        }
        return output.readByteArray();
    }
}
