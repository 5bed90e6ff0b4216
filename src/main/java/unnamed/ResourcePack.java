package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads entries from the resource pack files ({@code /RP<n>.rp}).
 *
 * <p>An entry identifier holds the pack number in its bits above bit 10 and
 * the entry index in its low 10 bits. A pack file holds:</p>
 *
 * <pre>
 * [1 byte  : low bit selects 2 or 4 bytes per entry size]
 * [2 bytes : entry count]
 * [entry sizes]
 * [1 byte per entry: flags]
 * [4 bytes : data length]
 * [data bytes...]
 * </pre>
 *
 * <p>All state is static and not thread-safe.</p>
 */
public final class ResourcePack {
    /**
     * Kept only to reach getClass() for getResourceAsStream.
     */
    private static ResourcePack instance;

    /**
     * -1 means no pack is loaded.
     */
    private static int currentBank = -1;

    /**
     * offsets[i] is the size of entry i, not its start; offsetOf sums sizes to find the start.
     */
    private static int[] offsets;
    private static byte[] data;

    /** One flag byte per entry of the loaded pack. */
    protected static byte[] flags;

    /**
     * Set by findChunkLength, relative to the entry start; swapBytes reads it right after that
     * call.
     */
    private static int dataOffset;

    // Used to fast string concatenation
    private static StringBuffer pathBuffer = new StringBuffer(8);

    private ResourcePack() { }

    /**
     * Creates a new {@link Image} from an {@link InputStream}.
     *
     * @param is input stream containing a supported image format
     * @return a new {@link Image} instance created from the stream
     * @throws IOException if the stream cannot be read or decoded
     */
    public static Image loadImage(InputStream is) throws IOException {
        return Image.createImage(is);
    }

    /**
     * Creates the PNG image of the given entry with its palette (PLTE chunk
     * data) replaced by {@code palette}. The bytes are swapped in before and
     * swapped back after the image is created, so both the pack data and
     * {@code palette} are left unchanged.
     *
     * @param id      pack entry identifier (must contain PNG image data)
     * @param palette palette bytes to use, or {@code null} to keep the original
     * @return a new {@link Image} instance
     */
    public static Image loadPaletteImage(final int id, final byte[] palette) {
        int index = id;
        // The bank is the id above bit 10: id 11266 is bank 11, entry 2.
        int bank = index >> 10;
        // Bank 0 never loads a file; it uses whatever pack is already in memory.
        if(bank != 0 && bank != currentBank) {
            reset();
            if(bank > 0) try { // Bank mode
                pathBuffer.setLength(0);
                pathBuffer.append('/');
                pathBuffer.append("RP");
                BaseScreen.appendNumber(pathBuffer, bank);
                pathBuffer.append(".rp");
                final String filename = pathBuffer.toString();
                if(instance == null) instance = new ResourcePack();
                final InputStream is = instance.getClass().getResourceAsStream(filename);
                final DataInputStream dis = new DataInputStream(is);
                loadIndex(dis);
                dis.close();
            } catch(Exception e) { }
            // Recorded even when loading failed, so the same bank is not tried again until another
            // one is requested.
            currentBank = bank;
        }
        // Ten bits allow entries 0 to 1023 per pack.
        final int id_entry = index & 1023;

        final byte[] data = ResourcePack.data;
        // Find offset of blob data
        int offset = offsetOf(id_entry);

        // Swap the palette in and load image
        swapBytes(data, offset, palette);
        // The finally block swaps back even when decoding throws, so both arrays end unchanged.
        try {
            return Image.createImage(data, offset, offsets[id_entry]);
        } finally {
            // Swap back to restore original
            swapBytes(data, offset, palette);
        }
    }

    private static void swapBytes(final byte[] data, final int offset, final byte[] palette) {
        if(palette == null) return;
        // The stream runs from the entry start to the end of the pack data.
        final DataInputStream dis = openStream(data, offset, data.length - offset);
        try {
            // find the PLTE chunk
            int paletteLength = findChunkLength(dis);
            if(paletteLength == -1) return;
            int index = 0;
            // Absolute index of the PLTE data; palette.length bytes are swapped, and a palette
            // from readEntry is the PLTE data plus CRC, so it covers exactly those.
            int blobEntry = offset + dataOffset;
            // swap bytes from data and palette
            while(index < palette.length) {
                final byte tmp = data[blobEntry];
                data[blobEntry++] = palette[index];
                palette[index++] = tmp;
            }
        } catch(Exception e) { }
    }

    /**
     * Reads the PLTE chunk data, followed by its 4 CRC bytes, of the PNG
     * image stored in the given entry.
     *
     * @param id pack entry identifier
     * @return a newly allocated byte array, or {@code null} if the image has
     *         no PLTE chunk before IEND or a read error occurs
     */
    public static byte[] readEntry(final int id) {
        byte[] ret = null;
        final int index = id;
        int bank = index >> 10;
        if(bank != 0 && bank != currentBank) {
            reset();
            if(bank > 0) try { // Bank mode
                pathBuffer.setLength(0);
                pathBuffer.append('/');
                pathBuffer.append("RP");
                BaseScreen.appendNumber(pathBuffer, bank);
                pathBuffer.append(".rp");
                final String filename = pathBuffer.toString();
                if(instance == null) instance = new ResourcePack();
                final InputStream is = instance.getClass().getResourceAsStream(filename);
                final DataInputStream dis = new DataInputStream(is);
                loadIndex(dis);
                dis.close();
            } catch(Exception e) { }
            currentBank = bank;
        }
        final int id_entry = index & 1023;
        // Find offset of blob data
        final DataInputStream dis = openStream(data, offsetOf(id_entry), offsets[id_entry]);
        try {
            int blobLength;
            // Four more bytes are read so the chunk CRC follows the data.
            int headerSize = 4;
            // Get blob length
            if((blobLength = findChunkLength(dis)) >= 0) {
                ret = new byte[blobLength + headerSize];
                // findChunkLength leaves the stream at the start of the PLTE data.
                dis.readFully(ret);
            }
        } catch(Exception e) { } // Ignore
        return ret;
    }

    /**
     * Walks the PNG chunks until PLTE or IEND; leaves {@link #dataOffset} at
     * the start of the chunk data.
     *
     * @return the PLTE data length, or -1 if IEND comes first
     */
    private static int findChunkLength(final DataInputStream dis) throws IOException {
        // Skip PNG signature
        dis.skip(8);
        // An 8-byte PNG signature, then chunks of 4-byte length, 4-byte type, data and 4-byte CRC.
        dataOffset = 8;
        int blobLength = -1;
        for(;;) {
            // If neither chunk appears, readInt throws EOFException at the end of the stream.
            final int chunkLength = dis.readInt();
            final int chunkId = dis.readInt();
            dataOffset += 8;
            // 0x504c5445 is the ASCII type PLTE.
            if(0x504c5445 == chunkId) {
                blobLength = chunkLength;
                break;
            }
            // 0x49454e44 is the ASCII type IEND.
            if(0x49454e44 == chunkId) {
                // IEND chunk reached
                break;
            }
            // Skip to next chunk
            dis.skip(chunkLength + 4);
            // Data plus CRC: after a 13-byte IHDR, dataOffset is 8 + 8 + 17 = 33, and PLTE data
            // starts at 41.
            dataOffset += chunkLength + 4;
        }
        return blobLength;
    }

    /**
     * Returns a <em>copy</em> of the raw bytes for the given entry.
     *
     * @param id pack entry identifier
     * @return a new byte array containing the entry data
     */
    public static byte[] copyEntry(final int id) {
        final int index = id;
        int bank = index >> 10;
        if(bank != 0 && bank != currentBank) {
            reset();
            if(bank > 0) try { // Bank mode
                pathBuffer.setLength(0);
                pathBuffer.append('/');
                pathBuffer.append("RP");
                BaseScreen.appendNumber(pathBuffer, bank);
                pathBuffer.append(".rp");
                final String filename = pathBuffer.toString();
                if(instance == null) instance = new ResourcePack();
                final InputStream is = instance.getClass().getResourceAsStream(filename);
                final DataInputStream dis = new DataInputStream(is);
                loadIndex(dis);
                dis.close();
            } catch(Exception e) { }
            currentBank = bank;
        }

        final int id_entry = index & 1023;
        // A fresh array, so callers may change it without touching the pack.
        final byte[] ret = new byte[offsets[id_entry]];
        final byte[] data = ResourcePack.data;
        System.arraycopy(data, offsetOf(id_entry), ret, 0, ret.length);
        return ret;
    }

    /**
     * Points {@link BaseScreen#readBuffer} at the pack data and sets
     * {@link BaseScreen#readPos} to the start of the given entry, without
     * copying it.
     *
     * @param id pack entry identifier
     * @return the size in bytes of the selected entry
     */
    public static int selectEntry(final int id) {
        final int index = id;
        int bank = index >> 10;
        if(bank != 0 && bank != currentBank) {
            reset();
            if(bank > 0) try { // Bank mode
                pathBuffer.setLength(0);
                pathBuffer.append('/');
                pathBuffer.append("RP");
                BaseScreen.appendNumber(pathBuffer, bank);
                pathBuffer.append(".rp");
                final String filename = pathBuffer.toString();
                if(instance == null) instance = new ResourcePack();
                final InputStream is = instance.getClass().getResourceAsStream(filename);
                final DataInputStream dis = new DataInputStream(is);
                loadIndex(dis);
                dis.close();
            } catch(Exception e) { }
            currentBank = bank;
        }

        final int id_entry = index & 1023;
        BaseScreen.readBuffer = data;
        BaseScreen.readPos = offsetOf(id_entry);
        // The size is returned because readPos alone does not mark where the entry ends.
        return offsets[id_entry];
    }

    /**
     * Returns the byte offset in the pack data where the given entry starts,
     * the sum of the sizes of all preceding entries.
     *
     * @param id_entry entry index (0‑based)
     * @return starting offset of the entry inside {@link #data}
     */
    private static int offsetOf(int id_entry) {
        int offset = 0;
        // Linear in the index: sizes 10, 20, 5 put entry 2 at 30.
        while(--id_entry >= 0) {
            offset += offsets[id_entry];
        }
        return offset;
    }

    private static boolean loadIndex(final DataInputStream is) {
        // Reset
        offsets = null;
        flags = null;
        data = null;
        // A null stream comes only from reset() and marks no pack loaded.
        if(is == null) {
            currentBank = -1;
            return false;
        }
        currentBank = 0;

        boolean ret = false;
        try {
            // Low bit 0 gives 2 bytes per size, 1 gives 4.
            int ofs2 = (1 + (is.read() & 1)) << 1;
            // Unsigned big-endian 16-bit count.
            int c = is.readChar();
            byte[] b = new byte[ofs2 * c];
            is.readFully(b);
            offsets = new int[c];
            int ind = 0;
            for (int i = 0; i < c; i++) {
                for (int o = ofs2 - 1; o >= 0; o--) {
                    // Sizes are big-endian: 2-byte 01 02 is 258; 4-byte 00 01 02 00 is 66048.
                    offsets[i] |= (0xff & b[ind++])<< (o<<3);
                }
            }

            flags = new byte[c];
            is.readFully(flags);

            // Big-endian length, unlike the little-endian DataSource and ByteReader reads.
            data = new byte[is.readInt()];
            is.readFully(data);

            ret = true;
        } catch(Exception e) { }

        return ret;
    }

    /**
     * Unloads the currently loaded pack and clears all internal buffers. The
     * next access to an entry loads its pack again.
     */
    public static void reset() {
        loadIndex(null);
    }

    private static DataInputStream openStream(byte[] data, int offset, int size) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, size));
    }
}
