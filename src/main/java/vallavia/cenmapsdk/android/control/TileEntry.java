/*
 * A visible tile's bitmap, null until loaded, and its screen offset.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.Point;

class TileEntry
{

    Bitmap bitmap;
    Point pixelOffset;

    TileEntry()
    {
    }
}
