package unnamed;

/**
 * Reads little-endian values from the bytes read through
 * {@link BaseScreen#readByte()}.
 */
public final class ByteReader {
    /**
     * Reads a 16‑bit value in little‑endian order.
     *
     * @return signed 16‑bit integer constructed from two bytes
     */
    public static short readShort() {
        // The first byte read is the low byte; bytes 0x34, 0x12 give 0x1234.
        final byte b0 = BaseScreen.readByte();
        return (short)((short)((short)(0 | BaseScreen.readByte() & 255) << 8) | b0 & 255);
    }

    /**
     * Reads a 32‑bit value in little‑endian order.
     *
     * @return signed 32‑bit integer constructed from four bytes
     */
    public static int readInt() {
        // Lowest byte first; 01 00 00 80 gives 0x80000001, a negative int.
        final byte b0 = BaseScreen.readByte();
        final byte b1 = BaseScreen.readByte();
        final byte b2 = BaseScreen.readByte();
        return (((0 | BaseScreen.readByte() & 255) << 8 | b2 & 255) << 8 | b1 & 255) << 8 | b0 & 255;
    }
}
