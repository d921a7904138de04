/*
 * Reads values from AppCanvas's shared read buffer, assembling shorts little-endian.
 */
package unnamed;

public class DataReader
{
    public byte readByte()
    {
        return AppCanvas.readByte();
    }

    public boolean readBoolean()
    {
        return AppCanvas.readBoolean();
    }

    // The first byte read is the low byte
    public short readShort()
    {
        byte low = AppCanvas.readByte();
        return combineBytes(AppCanvas.readByte(), low);
    }

    /**
     * Masking each byte with 0xff stops sign extension: high 0x12 and low -1 give 0x12FF rather
     * than -1.
     */
    public static final short combineBytes(byte high, byte low)
    {
        return (short) ((short) ((short) (0 | high & 0xff) << 8) | low & 0xff);
    }
}
