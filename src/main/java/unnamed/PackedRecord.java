/*
 * Holds a value truncated to short, a byte array and a tag.
 */
package unnamed;

public class PackedRecord {
    short value;
    byte[] data;
    byte tag;

    public void set(int value, byte[] data, byte tag) {
        this.value = (short)value;
        this.data = data;
        this.tag = tag;
    }
}
