/*
 * Keeps the SDK's coordinate and tile scale in public static fields that any code can change; with
 * LV at 1.0 a coordinate is degrees * 1E6 and a tile is 256 pixels.
 */
package vallavia.cenmapsdk.android;

/**
 * Scale of the SDK's coordinates and tiles: a coordinate int is degrees * 1E6 * LV, a tile is
 * 256 * LV pixels, and LV_flag says whether downloaded 256-pixel tiles are scaled up by LV.
 */
public class CoordScale {
    public static double LV = 1.0;
    public static boolean LV_flag = false;
}
