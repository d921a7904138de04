/*
 * Reads resource packs whose header lists a byte size and a flag byte for each entry, optionally
 * followed by one blob holding every entry back to back. An index combines a pack number with a
 * 10-bit entry number. The entry accessors call selectPack first, which loads a pack's header and
 * blob when its number differs from currentPack. Entries are then served from the blob at the
 * summed size of earlier entries or, when no blob is held, read whole from a separate part file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePack {
    /**
     * -1 means no pack is loaded, 0 is set by readHeader for a pack read through load, and
     * positive values name the pack last chosen by selectPack.
     */
    protected static int currentPack = -1;
    protected boolean hasData;
    protected boolean inMemory;
    /**
     * Per-entry byte sizes and flags, indexed by entry number; data holds all entries back to back
     * when inMemory is set.
     */
    protected int[] sizes;
    protected byte[] data;
    protected byte[] flags;
    /**
     * One buffer reused by every buildPath call, each of which clears it first.
     */
    private static StringBuffer pathBuffer = new StringBuffer(8);

    /**
     * Creates the entry's image from its bytes at its offset and length; createImage is wrapped in
     * a matching pair of swapRegion calls that take the same arguments.
     */
    public Image loadImage(int index, byte[] buffer) {
        selectPack(index);
        int entry = index & 0x3ff;
        byte[] source = getData(entry);
        int offset = getOffset(entry);
        Resources.swapRegion(source, offset, buffer);
        Image image = Resources.createImage(source, offset, sizes[entry]);
        Resources.swapRegion(source, offset, buffer);
        return image;
    }

    /**
     * Returns a new array holding only this entry: copied out of the blob when in memory,
     * otherwise read from the entry's part file.
     */
    public byte[] getBytes(int index) {
        selectPack(index);
        int entry = index & 0x3ff;
        Resources.flush();

        byte[] bytes = new byte[sizes[entry]];
        if (inMemory) {
            System.arraycopy(data, getOffset(entry), bytes, 0, bytes.length);
        } else {
            readInto(entry, bytes);
        }
        return bytes;
    }

    /**
     * Fills the whole buffer from the part file for the current pack and this entry; read errors
     * become a RuntimeException carrying their message, and close errors are ignored.
     */
    protected void readInto(int entry, byte[] buffer) {
        DataInputStream stream = openResource(getPath(currentPack, entry));
        try {
            try {
                stream.readFully(buffer, 0, buffer.length);
            } catch (Exception e) {
                throw new RuntimeException(e.toString());
            }
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Points the shared AppCanvas.readBuffer and readPos at the entry's first byte and returns its
     * length, so callers read it in place.
     */
    public int prepareEntry(int index) {
        selectPack(index);
        int entry = index & 0x3ff;
        AppCanvas.readBuffer = getData(entry);
        AppCanvas.readPos = getOffset(entry);
        return sizes[entry];
    }

    public DataInputStream openStream(int index) {
        selectPack(index);
        int entry = index & 0x3ff;
        return Resources.streamOf(getData(entry), getOffset(entry), sizes[entry]);
    }

    /**
     * In memory, an entry starts after all earlier ones, so its offset is their summed size: sizes
     * {10, 20, 5} give 30 for entry 2. Otherwise each entry is its own array, starting at 0.
     */
    public int getOffset(int entry) {
        int offset = 0;
        if (inMemory) {
            while (--entry >= 0) {
                offset += sizes[entry];
            }
            return offset;
        } else {
            return offset;
        }
    }

    public byte getFlags(int index) {
        selectPack(index);
        return flags[index & 0x3ff];
    }

    public int getSize(int index) {
        selectPack(index);
        return sizes[index & 0x3ff];
    }

    /**
     * In memory this is the whole blob, used together with getOffset; otherwise it is a fresh
     * array of this entry alone.
     */
    public byte[] getData(int index) {
        selectPack(index);
        if (inMemory) {
            return data;
        } else {
            return getBytes(index);
        }
    }

    public void selectPack(int index) {
        // bits above the lower 10 select the pack, the lower 10 bits the entry
        int pack = index >> 10;
        // Pack 0 never switches, so a bare entry number keeps the current pack; index 2051 = 2 *
        // 1024 + 3 selects entry 3 of pack 2, after the old tables are cleared.
        if (pack != 0 && pack != currentPack) {
            readHeader(null);
            if (pack > 0) {
                try {
                    Resources.flush();
                    DataInputStream stream = openPackStream(pack);
                    if (stream != null) {
                        readHeader(stream);
                        stream.close();
                    }

                    Object released = null;
                    Resources.flush();
                    Resources.flush();
                } catch (Exception e) {
                }
            }

            // currentPack is updated even when opening or parsing failed, so later calls for the
            // same pack do not retry.
            currentPack = pack;
        }
    }

    void onReset() {
    }

    /**
     * Mode 0 marks the pack as in memory with a blob; other modes keep the current flags.
     */
    public final boolean load(DataInputStream stream, int mode) {
        if (mode == 0) {
            inMemory = true;
            hasData = true;
        }
        return readHeader(stream);
    }

    /**
     * Layout: one byte whose low bit picks the size width, a 16-bit count, count big-endian sizes,
     * count flag bytes, then, if hasData, a 32-bit length and that many blob bytes. A null stream
     * only clears the tables and sets currentPack to -1.
     */
    public boolean readHeader(DataInputStream stream) {
        sizes = null;
        flags = null;
        data = null;
        onReset();
        Resources.flush();
        if (stream == null) {
            currentPack = -1;
            return false;
        }
        currentPack = 0;
        boolean ok;
        try {
            int zero = 0;
            // low bit of the first byte chooses 2- or 4-byte entry sizes
            int bytesPerSize = 1 + (stream.read() & 1) << 1;
            char count = stream.readChar();
            byte[] sizeBytes = new byte[bytesPerSize * count];
            stream.readFully(sizeBytes);
            sizes = new int[count];
            int total = 0;
            int pos = 0;
            for (int index = 0; index < count; index++) {
                for (int shift = bytesPerSize - 1; shift >= 0; shift--) {
                    // Big-endian: with 2-byte sizes, the bytes 0x01 0x2C give (1 << 8) | 44 = 300.
                    sizes[index] |= (0xff & sizeBytes[pos++]) << (shift << 3);
                }
                total += sizes[index];
            }
            flags = new byte[count];
            stream.readFully(flags);
            if (hasData) {
                data = new byte[stream.readInt()];
                stream.readFully(data);
            }
            return true;
        } catch (Exception e) {
            // A read failure returns false and keeps whatever tables were built up to that point.
            ok = false;
        }


        return ok;
    }

    public DataInputStream openResource(String path) {
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        if (resourceAsStream != null) {
            return new DataInputStream(resourceAsStream);
        }
        return null;
    }

    /**
     * Sets the flags so the header read that follows loads the blob and later entries are served
     * from memory.
     */
    public DataInputStream openPackStream(int pack) {
        inMemory = true;
        hasData = true;
        return openResource(getPath(pack, -1));
    }

    protected String getPath(int pack, int part) {
        return buildPath(pack, part, null);
    }

    /**
     * Builds "/RP" and the pack number, then "part" and the part number unless part is -1, then
     * "." and the extension, "rp" by default.
     */
    protected String buildPath(int pack, int part, String ext) {
        pathBuffer.setLength(0);
        pathBuffer.append('/');
        pathBuffer.append("RP");
        AppCanvas.appendNumber(pathBuffer, pack);
        if (part != -1) {
            pathBuffer.append("part");
            AppCanvas.appendNumber(pathBuffer, part);
        }
        pathBuffer.append('.');
        if (ext == null) {
            ext = "rp";
        }
        pathBuffer.append(ext);
        return pathBuffer.toString();
    }
}
