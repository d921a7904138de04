/*
 * Reads big-endian ints and raw bytes from one resource entry: open wraps the entry's bytes in a
 * stream that both read methods advance, so open must come first.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Reads big-endian values from a resource entry.
 */
public class ResourceReader {

    private ResourceCursor cursor;

    public void open(int id, Object unused) {
        cursor = new ResourceCursor(this, null);
        cursor.index = id;
        cursor.byteStream = new ByteArrayInputStream(Resources.getBytes(id));
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Most significant byte first: bytes 00 00 01 02 give 258.
            value = value << 8 | cursor.byteStream.read() & 0xff;
        }
        return value;
    }

    public int read(byte[] buffer, int length) {
        return cursor.byteStream.read(buffer, 0, length);
    }
}
