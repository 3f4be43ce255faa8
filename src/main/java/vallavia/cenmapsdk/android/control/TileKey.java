/*
 * Identifies a tile by zoom, column and row, compared by value for hashing.
 */
package vallavia.cenmapsdk.android.control;

class TileKey
{

    int zoom;
    int tileX;
    int tileY;

    TileKey()
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof TileKey)
        {
            TileKey other = (TileKey)obj;
            return zoom == other.zoom && tileX == other.tileX && tileY == other.tileY;
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Packs the low 14 bits of tileX and tileY and the low 4 bits of zoom − 3 into one int;
        // keys that differ only beyond those bits share a hash.
        return (tileX & 0x3fff) + ((tileY & 0x3fff) << 14) + ((zoom - 3 & 0xf) << 28);
    }
}
