// Stand-in for okio's byte buffer (okio.e): only the write(bytes, offset, count) that app.codec calls, plus a read-back for tests.
package okio;

import java.io.ByteArrayOutputStream;

public final class e {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /** Appends byteCount bytes of source starting at offset. */
    public e write(byte[] source, int offset, int byteCount) {
        bytes.write(source, offset, byteCount);
        return this;
    }

    /** A copy of all bytes written so far. */
    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
