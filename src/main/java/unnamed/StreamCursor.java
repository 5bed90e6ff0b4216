package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Byte stream read by a {@link DataSource} and the number of bytes read so far.
 */
public final class StreamCursor {
    /**
     * Reads from a ByteArrayInputStream throw no IOException, and closing it has no effect.
     */
    ByteArrayInputStream stream;

    int position;
}
