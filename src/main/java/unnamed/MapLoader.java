/*
 * Reads a grid of cells from a resource stream and later drops every reference to them so the data
 * can be collected. The stream holds rows, then columns, then, for each cell in row-major order,
 * an entry count followed by that many size-prefixed byte blocks.
 */
package unnamed;

/**
 * Map data handler
 */
public class MapLoader
{
    int rows;
    int columns;
    Cell[][] cells;


    public boolean load(int dataId)
    {
        ResourceReader stream = new ResourceReader();
        stream.open(dataId, null);
        rows = stream.readInt();
        columns = stream.readInt();
        
        // read the grid of cells and their data blocks
        cells = new Cell[rows][];
        // Each cell reads its count, then each entry reads its size and then exactly that many
        // bytes. The reads follow the stream layout, so changing their order would misalign every
        // later value.
        for (int j0 = 0; j0 < rows; j0++)
        {
            cells[j0] = new Cell[columns];
            for (int i0 = 0; i0 < columns; i0++)
            {
                cells[j0][i0] = new Cell();
                cells[j0][i0].entryCount = stream.readInt();
                cells[j0][i0].entries = new ByteBuffer[cells[j0][i0].entryCount];
                for (int k = 0; k < cells[j0][i0].entryCount; k++)
                {
                    cells[j0][i0].entries[k] = new ByteBuffer();
                    cells[j0][i0].entries[k].size = stream.readInt();
                    cells[j0][i0].entries[k].bytes = new byte[cells[j0][i0].entries[k].size];
                    stream.read(cells[j0][i0].entries[k].bytes, cells[j0][i0].entries[k].size);
                }
            }
        }
        
        return true;
    }

    public void release()
    {
        // Calling release before load, or a second time, returns here because cells is null.
        if (cells == null)
            return;

        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < columns; j++)
            {
                Cell obj = cells[i][j];
                for (int k = 0; k < cells[i][j].entryCount; k++)
                {
                    obj.entries[k].bytes = null;
                    obj.entries[k] = null;
                }
                obj = null;
            }
            cells[i] = null;
        }
        cells = null;
    }

}
