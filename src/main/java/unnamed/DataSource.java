package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Sequential reader over binary data taken from a {@link ResourcePack} entry
 * or a byte array. Subclasses parse the data in {@link #onLoad()}.
 *
 * <p>Modes: 0 – empty/closed, 1 – backed by a {@link StreamCursor},
 * 3 – delegates to another {@code DataSource}.</p>
 */
public class DataSource {
    /** Current mode of the underlying storage. */
    private byte mode = 0;

    /** Backing storage, either a {@link StreamCursor} or another {@link DataSource}. */
    private Object source = null;
    /**
     * Byte length of the attached data, 0 when closed; reads do not lower it.
     */
    public int size = 0;

    /**
     * Loads a resource entry from the {@link ResourcePack} and prepares it for
     * reading.
     *
     * @param id resource identifier
     * @return {@code true} if the entry was not empty and {@link #onLoad()}
     *         succeeded, otherwise {@code false}
     */
    public final boolean loadResource(int id) {
        // An empty entry returns false without closing the current source, unlike loadBytes.
        byte[] b; if((b = ResourcePack.copyEntry(id)) == null || b.length <= 0) return false;
        source = new StreamCursor();
        ((StreamCursor)source).stream = new ByteArrayInputStream(b);
        ((StreamCursor)source).position = 0;
        mode = 1;
        size = b.length;
        // onLoad starts reading at position 0 of the new data.
        return onLoad();
    }

    /**
     * Initializes the source with a raw byte array.
     *
     * @param b byte buffer containing the binary data to be read
     * @return {@code true} if {@link #onLoad()} succeeded, otherwise {@code false}
     */
    public final boolean loadBytes(byte []b) {
        // Closing first means a null or empty array leaves the source in mode 0.
        close();
        if(b == null || b.length <= 0) return false;
        source = new StreamCursor();
        ((StreamCursor)source).stream = new ByteArrayInputStream(b);
        ((StreamCursor)source).position = 0;
        mode = 1;
        size = b.length;
        return onLoad();
    }

    /**
     * Returns the number of bytes that can still be read.
     */
    public final int available() {
        DataSource _this = this;
        // Mode 3 sources are followed down the chain; a closed source ends it with 0.
        while(true) {
            switch (_this.mode) {
                case 1: return ((StreamCursor)_this.source).stream.available();
                case 3:  _this = (DataSource)_this.source; break; // Child
                default: return 0;
            }
        }
    }

    /**
     * Releases the underlying storage and resets internal state.
     */
    public final void close() { mode = 0; source = null; size = 0; }

    /**
     * Hook invoked after the data has been attached to the source. The default
     * implementation does nothing and returns {@code true}.
     *
     * @return {@code true} if the data was accepted
     */
    protected boolean onLoad() { return true; }

    /**
     * Reads up to {@code count} bytes into the start of the provided buffer.
     *
     * @param buf   destination byte array
     * @param count maximum number of bytes to read
     * @return number of bytes read as reported by the underlying stream, or
     *         {@code 0} when the source is closed
     */
    public final int read(byte[] buf, int count) {
        int read = 0;
        switch (mode) {
            case 1: {
                // At end of data the stream returns -1, which is passed back without moving
                // position; readByte then yields 0.
                if((read = ((StreamCursor)source).stream.read(buf, 0, count)) > 0) {
                    ((StreamCursor) source).position = ((StreamCursor) source).position + read;
                }
                break;
            }
            case 3: {
                // The child tracks its own position.
                read = ((DataSource)source).read(buf, count);
                break;
            }
            default:
                break;
        }
        return read;
    }

    /**
     * Reads a single byte; returns {@code 0} if nothing could be read.
     */
    public final byte readByte() { byte[] a = new byte[1]; read(a, 1); return a[0]; }

    /**
     * Reads a 16‑bit little‑endian value from the source.
     */
    public final short readShort() { return (short)((short)(0 |  readByte() & 255 ) | (readByte() & 255 ) << 8 ); }
}
