/*
 * Loads a table of UTF-8 strings from a stream and decodes them on demand. The stream holds a
 * 16-bit count, then for each string a 16-bit length followed by its bytes. All the bytes go into
 * one array, and each string's start offset, plus a closing end offset, goes into char or int
 * offsets depending on totalSize. getString and readInto clear a buffer and decode into it, while
 * decodeInto inserts a string at a position in an existing buffer.
 */
package unnamed;

import java.io.DataInputStream;

public class ResourceBundle
{
    private char[] charOffsets;
    private int[] intOffsets;
    private byte[] data;
    private int count;
    /**
     * Reused for strings of up to 128 bytes, so its contents change on the next such call.
     */
    private static StringBuffer sharedBuffer;

    public ResourceBundle(DataInputStream stream, int totalSize)
    {
        // Any read error is dropped, leaving offsets filled only up to the failing string.
        try
        {
            // The extra slot holds the end of the last string, so the length of string i is
            // offsets[i + 1] - offsets[i].
            count = stream.readChar() + 1;
            // 16-bit offsets are enough when the whole resource is at most 65535 bytes.
            if (totalSize <= 0xFFFF)
            {
                charOffsets = new char[count];
            }
            else
            {
                intOffsets = new int[count];
            }
            // totalSize less the header, where the count and one length per string take 2 bytes
            // each: for 3 strings in a 50-byte resource, 50 - 8 = 42 bytes of text.
            data = new byte[totalSize - (count << 1)];
            count--;
            int offset = 0;
            for (int i = 0; i < count; i++)
            {
                if (charOffsets != null)
                {
                    charOffsets[i] = (char) offset;
                }
                else
                {
                    intOffsets[i] = offset;
                }
                
                short length = stream.readShort();
                // A zero or negative length reads nothing but is still added to the offset.
                if (length > 0)
                {
                    stream.readFully(data, offset, length);
                }
                offset += length;
            }
            if (charOffsets != null)
            {
                charOffsets[count] = (char) offset;
            }
            else
            {
                intOffsets[count] = offset;
            }
        }
        catch (Exception e)
        {
        }
    }

    public String getString(int index)
    {
        int length = getLength(index);
        StringBuffer sb;
        // Short strings reuse the shared buffer to avoid an allocation; toString copies the text
        // out before returning.
        if (length <= 128)
        {
            if (sharedBuffer == null)
            {
                sharedBuffer = new StringBuffer();
            }
            sb = sharedBuffer;
        }
        else
        {
            sb = new StringBuffer(length);
        }
        return readInto(index, sb).toString();
    }

    public StringBuffer readInto(int index, StringBuffer sb)
    {
        sb.setLength(0);
        return decodeInto(index, sb, 0);
    }

    /**
     * Inserts at position without clearing, so text can be spliced into existing content; a
     * decoding error is dropped, keeping whatever was inserted so far.
     */
    public StringBuffer decodeInto(int index, StringBuffer sb, int position)
    {
        int offset = getOffset(index);
        int length = getLength(index);
        try
        {
            decodeUtf8(data, offset, length, sb, position);
        }
        catch (Exception e)
        {
        }
        return sb;
    }

    private int getOffset(int index)
    {
        if (charOffsets != null)
        {
            return charOffsets[index];
        }
        return intOffsets[index];
    }

    private int getLength(int index)
    {
        int length;
        if (charOffsets != null)
        {
            length = charOffsets[index + 1] - charOffsets[index];
            if (charOffsets[0] != 0)
            {
                length -= 2;
            }
        }
        else
        {
            length = intOffsets[index + 1] - intOffsets[index];
            if (intOffsets[0] != 0)
            {
                length -= 2;
            }
        }
        return length;
    }

    /**
     * Inserts ASCII bytes one by one until the first byte above 127, then decodes the rest by the
     * lead byte's high nibble. Nibbles 0-7 take one byte, 12-13 take two bytes giving 11 bits, and
     * 14 takes three bytes giving 16 bits. For example, bytes 0xC3 0xA9 give (3 << 6) | 0x29 =
     * 0xE9. Any other lead byte inserts char 0.
     */
    public static void decodeUtf8(byte[] src, int offset, int srcLen, StringBuffer out, int pos)
    {
        int i = 0;
        
        // ASCII fast path
        while (i < srcLen)
        {
            int c = src[offset + i] & 0xFF;
            if (c > 127)
                break;
            i++;
            out.insert(pos, (char) c);
            pos++;
        }
        
        // UTF-8 decode path
        while (i < srcLen)
        {
            int c = src[offset + i] & 0xFF;
            i++;
            char decoded = 0;
            switch (c >> 4)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    decoded = (char) c;
                    break;
                case 12:
                case 13:
                    byte b1 = src[offset + i];
                    i++;
                    decoded = (char) ((c & 0x1F) << 6 | (b1 & 0x3F));
                    break;
                case 14:
                    byte b2 = src[offset + i];
                    i++;
                    byte b3 = src[offset + i];
                    i++;
                    decoded = (char) ((c & 0x0F) << 12 | (b2 & 0x3F) << 6 | (b3 & 0x3F) << 0);
            }
            out.insert(pos, decoded);
            pos++;
        }
    }
}
