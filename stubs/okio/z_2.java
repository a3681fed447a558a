// Stand-in for okio's segmented byte string (okio.z_2): only x(), the ascending segment ends, and y(), the segments, which app.codec calls.
package okio;

public final class z_2 {
    private final byte[][] segments;
    private final int[] ends;

    public z_2(byte[][] segments, int[] ends) {
        this.segments = segments;
        this.ends = ends;
    }

    public int[] x() {
        return ends;
    }

    public byte[][] y() {
        return segments;
    }
}
