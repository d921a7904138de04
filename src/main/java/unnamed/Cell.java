package unnamed;

class Cell
{
    boolean isLoaded;
    ByteBuffer[] entries;
    int count;
}
