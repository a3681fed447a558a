// Stand-in for okio's byte string (okio.h_2): only e(), its bytes, which app.codec calls.
package okio;

public class h_2 {
    private final byte[] data;

    public h_2(byte[] data) {
        this.data = data;
    }

    public byte[] e() {
        return data;
    }
}
