/*
 * Plain record of a used flag, ByteBuffer entries and an entry count.
 */
package unnamed;

class Cell
{
    boolean used;
    ByteBuffer[] entries;
    int entryCount;
}
