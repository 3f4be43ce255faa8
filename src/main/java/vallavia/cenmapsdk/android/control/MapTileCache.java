/*
 * Keeps the map tiles for the current view. It works out which square tiles of
 * (int)(256·CoordScale.LV) pixels cover the screen around center at zoom, then fills each one with
 * a bitmap from a bounded in-memory cache or from tile files under cachePath/mapCacheName.
 * updateView rebuilds pendingTiles and resolves them in that order. initIterator, advanceIterator,
 * getCurrentTile and getCurrentTileUrl then walk the pending tiles, and decodeAndSaveTile and
 * addTile take fetched tile bytes into both caches. Two most-recent-first key lists drive
 * eviction: memoryTiles for bitmapCache and diskTiles for the files, and diskTiles is saved to
 * maptileaccess.info by flushTileIndex and read back by setCachePath. Static helpers convert
 * between E6 coordinates, degrees, Mercator values and world pixels.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class MapTileCache
{
    /**
     * Most bitmaps kept in bitmapCache; it scales with CNMKAPImgr.mapScale, e.g. 24 when that is
     * 1.0, with fractions truncated by the cast.
     */
    private static int maxCacheSize = (int)(24.0F * CNMKAPImgr.mapScale);
    /**
     * Keys of tiles stored as files in the cache folder, most recently used first; addDiskTile and
     * syncDiskTiles keep it at 512, deleting the file of a dropped key.
     */
    private ArrayList diskTiles;
    /**
     * Keys whose bitmaps sit in bitmapCache, most recently used first; the last key is evicted
     * when the cache is full.
     */
    private ArrayList memoryTiles;
    private Map bitmapCache;
    /**
     * Tiles covering the current view, keyed by TileKey by value; cleared and rebuilt by each
     * updateView.
     */
    private Map pendingTiles;
    /**
     * Cursor over pendingTiles' keys, null until initIterator runs.
     */
    private Iterator tileIterator;
    private TileKey currentTile;
    /**
     * 262144-byte scratch array shared by index reads and writes, tile file reads and getBuffer
     * callers, so each use overwrites the bytes of the others.
     */
    private ByteBuffer buffer;
    /**
     * The view's width and height, and the screen position at which center is drawn (set together
     * by setViewport).
     */
    int viewWidth;
    int viewHeight;
    int viewCenterX;
    int viewCenterY;
    /**
     * Current zoom level; minZoom and maxZoom bound the levels that calcZoomForRect tries.
     */
    int zoom;
    int minZoom;
    int maxZoom;
    /**
     * Map center in E6 coordinates; within this class only updateView changes it.
     */
    GeoPoint center;
    /**
     * Root folder of the tile files; null until setCachePath, and saveTileIndex does nothing while
     * it is null.
     */
    private String cachePath;
    CNMKMapView mapView;

    MapTileCache(CNMKMapView view)
    {
        tileIterator = null;
        currentTile = null;
        buffer = ByteBuffer.allocate(0x40000);
        viewWidth = 0;
        viewHeight = 0;
        viewCenterX = 0;
        viewCenterY = 0;
        zoom = 10;
        minZoom = 3;
        maxZoom = 17;
        center = new GeoPoint(0, 0);
        cachePath = null;
        diskTiles = new ArrayList(512);
        memoryTiles = new ArrayList(maxCacheSize);
        bitmapCache = new HashMap();
        pendingTiles = new HashMap();
        mapView = view;
    }

    int onStart()
    {
        return 0;
    }

    int onPause()
    {
        return 0;
    }

    /**
     * Forgets every key, bitmap and the iteration cursor; files on disk and cachePath are left as
     * they are.
     */
    int clearAll()
    {
        pendingTiles.clear();
        tileIterator = null;
        diskTiles.clear();
        memoryTiles.clear();
        bitmapCache.clear();
        return 0;
    }

    /**
     * A missing folder is only created, leaving diskTiles unchanged; for an existing one the index
     * file is read first and then checked against the folder listing, and the check needs the
     * index already loaded.
     */
    int setCachePath(String path)
    {
        cachePath = path;
        File file = new File(String.format("%s/%s/", new Object[] {
            cachePath, mapView.mMgr.mapCacheName
        }));
        if(!file.exists())
            file.mkdir();
        else
        {
            String indexPath = String.format("%s/%s/%s", new Object[] {
                cachePath, mapView.mMgr.mapCacheName, "maptileaccess.info"
            });
            try
            {
                File indexFile = new File(indexPath);
                if(indexFile.exists())
                {
                    FileInputStream fileinputstream = new FileInputStream(indexPath);
                    int available = fileinputstream.available();
                    byte data[];
                    // An index of up to 0x20000 bytes is read into the shared buffer; a larger one
                    // gets an array of its own.
                    if(available > 0x20000)
                        data = new byte[fileinputstream.available()];
                    else
                    {
                        ((Buffer)buffer).clear();
                        data = buffer.array();
                    }
                    fileinputstream.read(data, 0, available);
                    fileinputstream.close();
                    readTileIndex(data, available);
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            String names[] = file.list();
            syncDiskTiles(names);
        }
        return 0;
    }

    /**
     * Returns 2 and changes nothing when the key is already in diskTiles. Otherwise it puts the
     * bitmap in memory, records the file if it exists, hands the cached bitmap to the view's entry
     * for that key, and returns 0.
     */
    int addTile(TileKey tilekey, Bitmap tileBitmap, String timestamp)
    {
        int i = 0;
        // Linear search; i ends at diskTiles.size() when the key is absent.
        for(i = 0; i < diskTiles.size() && !tilekey.equals(diskTiles.get(i)); i++);
        if(i != diskTiles.size())
        {
            return 2;
        }
        cacheBitmap(tilekey, tileBitmap);
        addDiskTile(tilekey);
        TileEntry tileentry = (TileEntry)pendingTiles.get(tilekey);
        if(tileentry != null)
            tileentry.bitmap = (Bitmap)bitmapCache.get(tilekey);
        return 0;
    }

    /**
     * Returns a tile-sized RGB_565 copy of the decoded image, or null when the bytes do not decode
     * or an exception occurs. The raw bytes are saved as the tile file only when no file of that
     * name exists yet. The whole body holds this object's lock.
     */
    Bitmap decodeAndSaveTile(TileKey tilekey, byte data[], int length, String timestamp)
    {
        Bitmap result = null;
        synchronized(this)
        {
            Bitmap decoded = null;
            Bitmap tileBitmap = null;
            try
            {
                decoded = BitmapFactory.decodeByteArray(data, 0, length);
                if(decoded == null)
                    return null;
                File file = new File(String.format("%s/%s/", new Object[] {
                    cachePath, mapView.mMgr.mapCacheName
                }) + formatTileName(tilekey));
                // The decoded image is drawn unscaled at 0,0, so anything beyond
                // (int)(256·CoordScale.LV) pixels on either side is clipped.
                tileBitmap = Bitmap.createBitmap((int)(256D * CoordScale.LV), (int)(256D * CoordScale.LV), android.graphics.Bitmap.Config.RGB_565);
                (new Canvas(tileBitmap)).drawBitmap(decoded, 0.0F, 0.0F, null);
                try
                {
                    if(!file.exists())
                    {
                        file.createNewFile();
                        FileOutputStream fileoutputstream = new FileOutputStream(file);
                        // The original encoded bytes are stored rather than the redrawn bitmap, so
                        // loadPendingFromDisk decodes them again.
                        fileoutputstream.write(data, 0, length);
                        fileoutputstream.close();
                    }
                }
                catch(Exception exception1)
                {
                    // the tile stays usable even if it cannot be written to disk
                }
                result = tileBitmap;
            }
            catch(Exception exception)
            {
                if(tileBitmap != null)
                {
                    tileBitmap.recycle();
                }
                exception.printStackTrace();
                System.gc();
            }
            if(decoded != null){
                // Only the intermediate decode is recycled; the returned tileBitmap stays live.
                decoded.recycle();
            }
            System.gc();
        }
        return result;
    }

    /**
     * Builds entries for all visible tiles, then fills them from memory, then reads the rest from
     * disk, so a tile found in memory is never read from disk. Entries still without a bitmap are
     * those for which isCurrentLoaded reports false. Because pendingTiles is rebuilt, iteration
     * has to restart with initIterator.
     */
    int updateView(int longitudeE6, int latitudeE6, int newZoom)
    {
        center.setLongitudeE6(longitudeE6);
        center.setLatitudeE6(latitudeE6);
        zoom = newZoom;
        pendingTiles.clear();
        buildPendingTiles();
        resolveCachedTiles();
        loadPendingFromDisk();
        return 0;
    }

    int setViewport(int width, int height, int centerX, int centerY)
    {
        viewWidth = width;
        viewHeight = height;
        viewCenterX = centerX;
        viewCenterY = centerY;
        return 0;
    }

    /**
     * Puts the cursor on the first pending tile. Returns 0 when there is one, and 1 when
     * pendingTiles is empty, in which case currentTile keeps its old value.
     */
    int initIterator()
    {
        boolean atEnd = true;
        Set set = pendingTiles.keySet();
        if(set != null)
        {
            tileIterator = set.iterator();
            if(tileIterator.hasNext())
            {
                currentTile = (TileKey)tileIterator.next();
                atEnd = currentTile == null;
            }
        }
        return atEnd ? 1 : 0;
    }

    /**
     * Returns 0 after moving to the next tile and 1 at the end; tileIterator stays null until
     * initIterator runs, so that must be called first.
     */
    int advanceIterator()
    {
        boolean atEnd = true;
        if(tileIterator.hasNext())
        {
            currentTile = (TileKey)tileIterator.next();
            atEnd = currentTile == null;
        }
        return atEnd ? 1 : 0;
    }

    TileKey getCurrentTile()
    {
        return currentTile;
    }

    /**
     * Levels up to 6 use zoom/zoom-x-y.png. Higher levels add row and column folders, found by
     * dividing the tile indices by 2^(zoom−5). For zoom 7, tileX 100 and tileY 50 the divisor is
     * 4, giving 7/R12/C25/7-100-50.png, prefixed with mapUrl.
     */
    String getCurrentTileUrl()
    {
        String url;
        if(currentTile.zoom <= 6)
        {
            url = String.format("%d/%d-%d-%d.png", new Object[] {
                currentTile.zoom, currentTile.zoom, currentTile.tileX, currentTile.tileY
            });
        } else
        {
            int divisor = (int)Math.pow(2D, currentTile.zoom - 5);
            url = String.format("%d/R%d/C%d/%d-%d-%d.png", new Object[] {
                currentTile.zoom, currentTile.tileY / divisor, currentTile.tileX / divisor, currentTile.zoom, currentTile.tileX, currentTile.tileY
            });
        }
        return mapView.mMgr.mapUrl + url;
    }

    /**
     * False when the current tile has no entry or its bitmap is still null.
     */
    boolean isCurrentLoaded()
    {
        boolean loaded = true;
        TileEntry tileentry = (TileEntry)pendingTiles.get(currentTile);
        if(tileentry == null || tileentry.bitmap == null)
            loaded = false;
        return loaded;
    }

    TileEntry getTileEntry(TileKey tilekey)
    {
        return (TileEntry)pendingTiles.get(tilekey);
    }

    /**
     * Exposes the shared scratch buffer, whose array setCachePath, saveTileIndex and
     * loadPendingFromDisk also overwrite.
     */
    ByteBuffer getBuffer()
    {
        return buffer;
    }

    /**
     * Writes diskTiles to maptileaccess.info, which setCachePath reads back.
     */
    int flushTileIndex()
    {
        saveTileIndex();
        return 0;
    }

    int getMinZoom()
    {
        return minZoom;
    }

    int getMaxZoom()
    {
        return maxZoom;
    }

    /**
     * Screen pixel of a coordinate, with center drawn at viewCenterX, viewCenterY; GeoPoint takes latitude
     * first.
     */
    Point geoToPixel(int longitudeE6, int latitudeE6)
    {
        return calcDeltaPixel(geoToMercator(new GeoPoint(latitudeE6, longitudeE6)), geoToMercator(center), zoom, viewCenterX, viewCenterY);
    }

    /**
     * Inverse of geoToPixel: the coordinate drawn at screen pixel x, y for the current center and
     * zoom.
     */
    GeoPoint pixelToGeoPoint(int x, int y)
    {
        return mercatorToGeoPoint(
            shiftMercator(geoToMercator(center), zoom, viewCenterX, viewCenterY, x, y));
    }

    /**
     * The spans are half-extents: the rectangle reaches latSpanE6 above and below center and
     * lonSpanE6 to its left and right. viewWidth and viewHeight must already be set by
     * setViewport.
     */
    int calcZoomForRegion(int latSpanE6, int lonSpanE6)
    {
        return calcZoomForRect(new GeoRect(center.getLatitudeE6() + latSpanE6, center.getLatitudeE6() - latSpanE6, center.getLongitudeE6() - lonSpanE6, center.getLongitudeE6() + lonSpanE6), viewWidth, viewHeight);
    }

    /**
     * Same fit as calcZoomForRegion, but for explicit edges in E6 units.
     */
    int calcZoomForBounds(int topLat, int leftLon, int bottomLat, int rightLon)
    {
        return calcZoomForRect(new GeoRect(topLat, bottomLat, leftLon, rightLon), viewWidth, viewHeight);
    }

    /**
     * For each level from minZoom to maxZoom it measures the rectangle's pixel width and height
     * and how far each one's ratio to the view size lies from 1. It keeps the smaller of the two
     * values and picks the level where that value is smallest, taking the lowest level on ties,
     * then returns that level minus one. Example with width alone deciding: a 480-pixel view and a
     * rectangle 960 px wide at level 12 and 480 px at level 11 give 1 and 0, so level 11 wins and
     * 10 is returned.
     */
    private int calcZoomForRect(GeoRect georect, int width, int height)
    {
        int level = getMinZoom();
        int lastLevel = getMaxZoom();
        int bestLevel = level;
        GeoPoint topLeft = new GeoPoint(georect.topLat, georect.leftLon);
        GeoPoint bottomRight = new GeoPoint(georect.bottomLat, georect.rightLon);
        double bestDiff = Integer.MAX_VALUE;
        for(; level <= lastLevel; level++)
        {
            Point topLeftPixel = mercatorToPixel(projectMercator(
                geoToMercator(
                    topLeft)), level);
            Point bottomRightPixel = mercatorToPixel(projectMercator(
                geoToMercator(
                    bottomRight)), level);
            int spanX = Math.abs(bottomRightPixel.x - topLeftPixel.x);
            int spanY = Math.abs(bottomRightPixel.y - topLeftPixel.y);
            double diffX = (double)spanX / (double)width - 1.0D;
            double diffY = (double)spanY / (double)height - 1.0D;
            if(diffX < 0.0D)
                diffX = -diffX;
            if(diffY < 0.0D)
                diffY = -diffY;
            // The axis whose ratio lies closer to 1 decides the score for the level.
            double diff = diffX >= diffY ? diffY : diffX;
            if(diff < bestDiff)
            {
                bestDiff = diff;
                bestLevel = level;
            }
        }

        return bestLevel - 1;
    }

    /**
     * Levels outside 3 to 17 return 1000 without the CoordScale.LV factor.
     */
    public static int getScaleForZoom(int zoomLevel)
    {
        // Each step down in level multiplies the value by 2 or 2.5, e.g. 40000·CoordScale.LV at
        // level 10 and 20000·CoordScale.LV at level 11, truncated to int.
        switch(zoomLevel)
        {
        case 17:
            return (int)(200D * CoordScale.LV);

        case 16:
            return (int)(400D * CoordScale.LV);

        case 15:
            return (int)(1000D * CoordScale.LV);

        case 14:
            return (int)(2000D * CoordScale.LV);

        case 13:
            return (int)(4000D * CoordScale.LV);

        case 12:
            return (int)(10000D * CoordScale.LV);

        case 11:
            return (int)(20000D * CoordScale.LV);

        case 10:
            return (int)(40000D * CoordScale.LV);

        case 9:
            return (int)(100000D * CoordScale.LV);

        case 8:
            return (int)(200000D * CoordScale.LV);

        case 7:
            return (int)(400000D * CoordScale.LV);

        case 6:
            return (int)(1000000D * CoordScale.LV);

        case 5:
            return (int)(2000000D * CoordScale.LV);

        case 4:
            return (int)(4000000D * CoordScale.LV);

        case 3:
            return (int)(10000000D * CoordScale.LV);
        }
        return 1000;
    }

    /**
     * When bitmapCache has reached maxCacheSize, the least recently used key and its bitmap are
     * dropped first; the new bitmap is then stored and its key moved to the front.
     */
    private void cacheBitmap(TileKey tilekey, Bitmap b){
    	if(bitmapCache.size() >= maxCacheSize)
        {
            int last = memoryTiles.size() - 1;
            TileKey evicted = (TileKey)memoryTiles.get(last);
            memoryTiles.remove(last);
            bitmapCache.remove(evicted);
        }
        bitmapCache.put(tilekey, b);
        touchMemoryTile(tilekey);
    }
    /**
     * Records a key only when its file exists, so the keys this adds name files present at that
     * moment; at 512 keys the last key and its file are removed first.
     */
    private void addDiskTile(TileKey tilekey)
    {
        File file = new File(String.format("%s/%s/", new Object[] {
            cachePath, mapView.mMgr.mapCacheName
        }) + formatTileName(tilekey));
        if(file.exists())
        {
            if(diskTiles.size() >= 512)
            {
                int last = diskTiles.size() - 1;
                TileKey evicted = (TileKey)diskTiles.get(last);
                diskTiles.remove(last);
                file = new File(String.format("%s/%s/", new Object[] {
                    cachePath, mapView.mMgr.mapCacheName
                }) + formatTileName(evicted));
                file.delete();
            }
            touchDiskTile(tilekey);
        }
    }

    /**
     * Each key becomes a 12-byte record of zoom, tileX and tileY at offsets 0, 4 and 8, written in
     * diskTiles order, most recent first. 512 keys take 6144 bytes and fit in the shared buffer.
     */
    private void saveTileIndex()
    {
        if(cachePath == null)
            return;
        byte data[] = null;
        int offset = 0;
        int length = diskTiles.size() * 12;
        if(length > 0x20000)
            data = new byte[length];
        else
        {
            ((Buffer)buffer).clear();
            data = buffer.array();
        }
        String s = String.format("%s/%s/%s", new Object[] {
            cachePath, mapView.mMgr.mapCacheName, "maptileaccess.info"
        });
        try
        {
        	File file = new File(s);
            try{
            	 // createNewFile has no effect on an existing file, and the stream opened below
            	 // truncates it.
            	 file.createNewFile();
            }catch (Exception e){
            	e.printStackTrace();
            } 
           
            FileOutputStream fileoutputstream = new FileOutputStream(s);
            offset = 0;
            do
            {
                if(offset >= length)
                    break;
                TileKey tilekey = (TileKey)diskTiles.get(offset / 12);
                CNMKCommon.intTobyte(tilekey.zoom, data, offset);
                CNMKCommon.intTobyte(tilekey.tileX, data, offset + 4);
                CNMKCommon.intTobyte(tilekey.tileY, data, offset + 8);
                offset += 12;
            } while(true);
            fileoutputstream.write(data, 0, length);
            fileoutputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Trailing bytes short of a record are ignored, so 30 bytes give 2 tiles. Records are appended
     * in file order, which saveTileIndex wrote most recent first.
     */
    private void readTileIndex(byte data[], int length)
    {
        diskTiles.clear();
        int end = length / 12 * 12;
        for(int pos = 0; pos < end;)
        {
            TileKey tilekey = new TileKey();
            tilekey.zoom = CNMKCommon.byteToint(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]);
            pos += 4;
            tilekey.tileX = CNMKCommon.byteToint(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]);
            pos += 4;
            tilekey.tileY = CNMKCommon.byteToint(data[pos], data[pos + 1], data[pos + 2], data[pos + 3]);
            pos += 4;
            diskTiles.add(tilekey);
        }

    }

    /**
     * Finds the coordinate at screen pixel x, y when the given point is drawn at centerX, centerY.
     * The point's world pixel is shifted by the screen offset and converted back, and the result
     * is returned in degrees, with x as longitude and y as latitude.
     */
    private static MercatorPoint shiftMercator(MercatorPoint mercatorpoint, int zoomLevel, int centerX, int centerY, int x, int y)
    {
        Point centerPixel = mercatorToPixel(projectMercator(mercatorpoint), zoomLevel);
        Point pixel = new Point();
        pixel.x = x - centerX + centerPixel.x;
        pixel.y = y - centerY + centerPixel.y;
        return mercatorToLatLon(
            pixelToMercator(pixel, zoomLevel));
    }

    /**
     * Undoes projectMercator: x goes straight back to degrees, and y goes through atan(sinh y) to
     * a latitude in degrees.
     */
    private static MercatorPoint mercatorToLatLon(MercatorPoint mercatorpoint)
    {
        MercatorPoint result = new MercatorPoint();
        result.mercatorX = mercatorpoint.mercatorX / 0.017453293D;
        result.mercatorY = Math.atan(Math.sinh(mercatorpoint.mercatorY)) / 0.017453293D;
        return result;
    }

    /**
     * Degrees become E6 integers times CoordScale.LV, truncated toward zero; GeoPoint takes
     * latitude first.
     */
    private static GeoPoint mercatorToGeoPoint(MercatorPoint mercatorpoint)
    {
        return new GeoPoint((int)(mercatorpoint.mercatorY * 1000000D * CoordScale.LV), (int)(mercatorpoint.mercatorX * 1000000D * CoordScale.LV));
    }

    /**
     * Takes degrees and returns radians for x, and for latitude φ the Mercator value y = ½·ln((1 +
     * sin φ)/(1 − sin φ)).
     */
    static MercatorPoint projectMercator(MercatorPoint mercatorpoint)
    {
        MercatorPoint result = new MercatorPoint();
        result.mercatorX = mercatorpoint.mercatorX * 0.017453293D;
        double latRad = mercatorpoint.mercatorY * 0.017453293D;
        result.mercatorY = 0.5D * Math.log((1.0D + Math.sin(latRad)) / (1.0D - Math.sin(latRad)));
        return result;
    }

    /**
     * The world spans 2π on each axis and maps to 256·2^zoom pixels times CoordScale.LV, with the origin
     * at x = -π, y = +π. Longitude 0 at zoom 1 lands at x = 256·CoordScale.LV. Fractions are truncated
     * toward zero.
     */
    static Point mercatorToPixel(MercatorPoint mercatorpoint, int zoomLevel)
    {
        Point point = new Point();
        MercatorPoint origin = new MercatorPoint();
        origin.mercatorX = -3.1415926D;
        origin.mercatorY = 3.1415926D;
        MercatorPoint delta = new MercatorPoint();
        delta.mercatorX = mercatorpoint.mercatorX - origin.mercatorX;
        delta.mercatorY = origin.mercatorY - mercatorpoint.mercatorY;
        double scale = (256D * CoordScale.LV * Math.pow(2D, zoomLevel - 1)) / 3.1415926D;
        point.x = (int)(delta.mercatorX * scale);
        point.y = (int)(delta.mercatorY * scale);
        return point;
    }

    /**
     * Inverse of mercatorToPixel with the same origin and scale, without truncation since it
     * returns doubles.
     */
    private static MercatorPoint pixelToMercator(Point point, int zoomLevel)
    {
        MercatorPoint mercatorpoint = new MercatorPoint();
        MercatorPoint origin = new MercatorPoint();
        origin.mercatorX = -3.1415926D;
        origin.mercatorY = 3.1415926D;
        double scale = (256D * CoordScale.LV * Math.pow(2D, zoomLevel - 1)) / 3.1415926D;
        MercatorPoint delta = new MercatorPoint();
        delta.mercatorX = (double)point.x / scale;
        delta.mercatorY = (double)point.y / scale;
        mercatorpoint.mercatorX = delta.mercatorX + origin.mercatorX;
        mercatorpoint.mercatorY = origin.mercatorY - delta.mercatorY;
        return mercatorpoint;
    }

    /**
     * The point's world pixel minus the world pixel of the screen's top-left, which is center's
     * world pixel shifted back by centerX, centerY. Example: center at world (1000, 800) drawn at
     * (240, 400) puts the top-left at (760, 400), so a point at world (1100, 900) lands at (340,
     * 500).
     */
    private Point calcDeltaPixel(MercatorPoint mercatorpoint, MercatorPoint centerMercator, int zoomLevel, int centerX, int centerY)
    {
        Point centerPixel = mercatorToPixel(projectMercator(centerMercator), zoomLevel);
        Point origin = new Point();
        origin.x = centerPixel.x - centerX;
        origin.y = centerPixel.y - centerY;
        Point pixel = mercatorToPixel(projectMercator(mercatorpoint), zoomLevel);
        Point result = new Point();
        result.x = pixel.x - origin.x;
        result.y = pixel.y - origin.y;
        return result;
    }

    /**
     * Screen position of a tile's top-left corner: the tile indices times the tile size give its
     * world pixel, and the screen's world top-left is subtracted as in calcDeltaPixel.
     */
    static Point calcRelativeOffset(MercatorPoint mercatorpoint, Point point, int zoomLevel, int centerX, int centerY)
    {
        Point origin = new Point();
        Point centerPixel = mercatorToPixel(projectMercator(mercatorpoint), zoomLevel);
        origin.x = centerPixel.x - centerX;
        origin.y = centerPixel.y - centerY;
        Point tilePixel = scalePoint(point);
        Point result = new Point();
        result.x = tilePixel.x - origin.x;
        result.y = tilePixel.y - origin.y;
        return result;
    }

    /**
     * Works like pixelToGeoPoint, but takes the center point, the zoom and the center's screen
     * position as arguments.
     */
    static GeoPoint offsetGeoPoint(GeoPoint geopoint, int zoomLevel, int centerX, int centerY, int x, int y)
    {
        return mercatorToGeoPoint(
            shiftMercator(geoToMercator(geopoint), zoomLevel, centerX, centerY, x, y));
    }

    /**
     * Only rescales E6 integers to degrees, x longitude and y latitude; projectMercator does the
     * projection.
     */
    static MercatorPoint geoToMercator(GeoPoint geopoint)
    {
        MercatorPoint mercatorpoint = new MercatorPoint();
        mercatorpoint.mercatorX = (double)geopoint.getLongitudeE6() / (1000000D * CoordScale.LV);
        mercatorpoint.mercatorY = (double)geopoint.getLatitudeE6() / (1000000D * CoordScale.LV);
        return mercatorpoint;
    }

    /**
     * Lists every tile index pair overlapping the screen, inclusive at both ends, by dividing the
     * screen's corners in world pixels by the tile size. Example with tile size 256: a top-left of
     * (700, 300) and a 480×800 view give a bottom-right of (1180, 1100), so x runs 2 to 4 and y 1
     * to 4, 12 tiles in all.
     */
    static ArrayList listTilesInRect(MercatorPoint mercatorpoint, int zoomLevel, int width, int height, int centerX, int centerY)
    {
        ArrayList arraylist = new ArrayList();
        Point centerPixel = mercatorToPixel(projectMercator(mercatorpoint), zoomLevel);
        Point topLeft = new Point();
        topLeft.x = centerPixel.x - centerX;
        topLeft.y = centerPixel.y - centerY;
        Point bottomRight = new Point();
        bottomRight.x = topLeft.x + width;
        bottomRight.y = topLeft.y + height;
        Point firstTile = unscalePoint(topLeft);
        Point lastTile = unscalePoint(bottomRight);
        for(int x = firstTile.x; x <= lastTile.x; x++)
        {
            for(int y = firstTile.y; y <= lastTile.y; y++)
            {
                arraylist.add(new Point(x, y));
            }

        }

        return arraylist;
    }

    /**
     * Converts tile indices to the world pixels of the tile's top-left corner; the tile side is
     * 256·CoordScale.LV truncated to int.
     */
    static Point scalePoint(Point point)
    {
        Point result = new Point();
        result.x = point.x * (int)(256D * CoordScale.LV);
        result.y = point.y * (int)(256D * CoordScale.LV);
        return result;
    }

    /**
     * Converts world pixels to tile indices by integer division, which truncates toward zero.
     */
    static Point unscalePoint(Point point)
    {
        Point result = new Point();
        result.x = point.x / (int)(256D * CoordScale.LV);
        result.y = point.y / (int)(256D * CoordScale.LV);
        return result;
    }

    /**
     * Makes one entry per listed tile at the current zoom, with a null bitmap and pixelOffset set
     * to the tile's screen corner.
     */
    private void buildPendingTiles()
    {
        ArrayList arraylist = listTilesInRect(geoToMercator(center), zoom, viewWidth, viewHeight, viewCenterX, viewCenterY);
        int count = arraylist.size();
        for(int i = 0; i < count; i++)
        {
            Point point = (Point)arraylist.get(i);
            TileKey tilekey = new TileKey();
            TileEntry tileentry = new TileEntry();
            tilekey.zoom = zoom;
            tilekey.tileX = point.x;
            tilekey.tileY = point.y;
            tileentry.bitmap = null;
            tileentry.pixelOffset = calcRelativeOffset(geoToMercator(center), point, zoom, viewCenterX, viewCenterY);
            pendingTiles.put(tilekey, tileentry);
        }

    }

    /**
     * Fills entries from bitmapCache and moves each hit to the front of both recency lists, so
     * visible tiles are evicted last.
     */
    private void resolveCachedTiles()
    {
        for(Object key : pendingTiles.keySet())
        {
            TileKey tilekey = (TileKey)key;
            TileEntry tileentry = (TileEntry)pendingTiles.get(key);
            tileentry.bitmap = (Bitmap)bitmapCache.get(tilekey);
            if(tileentry.bitmap != null)
            {
                touchMemoryTile(tilekey);
                touchDiskTile(tilekey);
            }
        }

    }

    /**
     * Each entry that is still empty and whose key diskTiles lists has its tile file read into the
     * shared buffer and decoded into a tile-sized bitmap. The bitmap then goes into the entry,
     * into bitmapCache and to the front of memoryTiles. A listed key without a file is skipped;
     * errors are printed and the entry stays empty.
     */
    private void loadPendingFromDisk()
    {
        TileKey tilekey;
        for(Iterator iterator = pendingTiles.keySet().iterator(); iterator.hasNext();)
        {
            tilekey = (TileKey)iterator.next();
            TileEntry tileentry = (TileEntry)pendingTiles.get(tilekey);
            if(tileentry.bitmap != null){
            	 continue;  
            }
            //比较遍历tilekey是否在diskTiles中
            boolean onDisk = false;
            for(int i = 0; !onDisk && i < diskTiles.size(); i++){
            	if(((TileKey)diskTiles.get(i)).equals(tilekey)){
            		onDisk = true;
            	}
            }
           
            if(onDisk)
            {
                String s = String.format("%s/%s/", new Object[] {
                    cachePath, mapView.mMgr.mapCacheName
                }) + formatTileName(tilekey);
                try
                {
                    ((Buffer)buffer).clear();
                    File file = new File(s);
                    if(file.exists())
                    {
                        FileInputStream fileinputstream = new FileInputStream(s);
                        int available = fileinputstream.available();
                        fileinputstream.read(buffer.array(), 0, available);
                        fileinputstream.close();
                        int last = memoryTiles.size() - 1;
                        Bitmap tileBitmap;
                        if(bitmapCache.size() >= maxCacheSize)
                        {
                            // reuse the least recently used bitmap, unless a tile of this view still
                            // shows it
                            TileKey evicted = (TileKey)memoryTiles.get(last);
                            tileBitmap = (Bitmap)bitmapCache.get(evicted);
                            bitmapCache.remove(evicted);
                            memoryTiles.remove(last);
                            if(pendingTiles.containsKey(evicted))
                                tileBitmap = Bitmap.createBitmap((int)(256D * CoordScale.LV), (int)(256D * CoordScale.LV), android.graphics.Bitmap.Config.RGB_565);
                        } else
                        {
                            tileBitmap = Bitmap.createBitmap((int)(256D * CoordScale.LV), (int)(256D * CoordScale.LV), android.graphics.Bitmap.Config.RGB_565);
                        }
                        ((Buffer)buffer).clear();
                        // The earlier clear() resets only position and limit, so the file bytes
                        // read above are still in the array for this decode.
                        Bitmap decoded = BitmapFactory.decodeByteArray(buffer.array(), 0, available);
                        // When CoordScale.LV_flag is set, the 256×256 decode is scaled by
                        // CoordScale.LV before drawing; otherwise it is drawn as is at the
                        // top-left.
                        if(CoordScale.LV_flag)
                        {
                            Matrix matrix = new Matrix();
                            matrix.postScale((float)CoordScale.LV, (float)CoordScale.LV);
                            decoded = Bitmap.createBitmap(decoded, 0, 0, 256, 256, matrix, true);
                        }
                        (new Canvas(tileBitmap)).drawBitmap(decoded, 0.0F, 0.0F, null);
                        decoded.recycle();
                        System.gc();
                        tileentry.bitmap = tileBitmap;
                        bitmapCache.put(tilekey, tileBitmap);
                        memoryTiles.add(0, tilekey);
                        touchDiskTile(tilekey);
                    }
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }

    }

    /**
     * Moves the key to the front by shifting the earlier keys back one place, e.g. touching C in
     * [A, B, C] gives [C, A, B]; an absent key is inserted at the front, which grows the list.
     */
    private void touchMemoryTile(TileKey tilekey)
    {
        int i;
        for(i = 0; i < memoryTiles.size(); i++){
            if(((TileKey)memoryTiles.get(i)).equals(tilekey)) {
	            for(int j = i - 1; j >= 0; j--){
	                memoryTiles.set(j + 1, (TileKey)memoryTiles.get(j));
	                
	            }
            	memoryTiles.set(0, tilekey);
            	break;
            }
        }
        if(i == memoryTiles.size()){
            memoryTiles.add(0, tilekey);
        	
        }
       
    }

    /**
     * Same move-to-front as touchMemoryTile, applied to the disk list.
     */
    private void touchDiskTile(TileKey tilekey)
    {
        int i;
        for(i = 0; i < diskTiles.size(); i++){
            if(((TileKey)diskTiles.get(i)).equals(tilekey)){
            	for(int j = i - 1; j >= 0; j--)
	            {
	                TileKey moved = (TileKey)diskTiles.get(j);
	                diskTiles.set(j + 1, moved);
	            }
            	diskTiles.set(0, tilekey);
            	break;
	
            }  
        }
        if(i == diskTiles.size()){
             diskTiles.add(0, tilekey);
        }
    }

    /**
     * Reconciles the index with the folder listing. It first drops keys whose file is not listed,
     * keeping the order of the rest. It then appends, as least recent, each listed .map file whose
     * key the index lacked, or deletes that file once 512 keys are held.
     */
    private void syncDiskTiles(String names[])
    {
        int size = diskTiles.size();
        for(int i = 0; i < size; i++)
        {
            String s = formatTileName((TileKey)diskTiles.get(i));
            boolean listed = false;
            int j;
            for(j = 0; !listed && j < names.length; j++)
                if(names[j].equals(s))
                    listed = true;

            if(!listed)
            {
                // Stepping i and size back keeps the loop on the element that moved into this
                // slot.
                diskTiles.remove(i);
                i--;
                size--;
            }
        }

        // Only the keys kept from the index are searched, so files appended below are not compared
        // with each other.
        int knownCount = diskTiles.size();
        for(int i = 0; i < names.length; i++)
        {
            if(names[i].indexOf(".map") == -1)
                continue;
            String tilePath = String.format("%s/%s/%s", new Object[] {
                cachePath, mapView.mMgr.mapCacheName, names[i]
            });
            File file = new File(tilePath);
            try
            {
                if(file.isFile())
                {
                    // Opening the file makes an unreadable one throw, and it is then skipped
                    // without being indexed.
                    FileInputStream fileinputstream = new FileInputStream(tilePath);
                    fileinputstream.available();
                    fileinputstream.close();
                    TileKey tilekey = parseTileName(names[i]);
                    boolean found = false;
                    int j;
                    for(j = 0; !found && j < knownCount; j++)
                        if(tilekey.equals(diskTiles.get(j)))
                            found = true;
                    if(!found)
                        if(diskTiles.size() < 512)
                            diskTiles.add(diskTiles.size(), tilekey);
                        else
                            file.delete();
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Name of a tile's file, e.g. zoom 12, x 3370, y 1552 gives 12_3370_1552.map; parseTileName
     * reverses it.
     */
    private String formatTileName(TileKey tilekey)
    {
        return String.format("%d_%d_%d", new Object[] {
            tilekey.zoom, tilekey.tileX, tilekey.tileY
        }) + ".map";
    }

    /**
     * Splits at the first two underscores and the dot after them, returning null when any of these
     * is missing; Integer.parseInt throws NumberFormatException on non-numeric parts.
     */
    private TileKey parseTileName(String s)
    {
        int first = s.indexOf("_");
        if(first != -1)
        {
            int second = s.indexOf("_", first + 1);
            if(second != -1)
            {
                int dot = s.indexOf(".", second);
                if(dot != -1)
                {
                    String zoomPart = s.substring(0, first);
                    String xPart = s.substring(first + 1, second);
                    String yPart = s.substring(second + 1, dot);
                    TileKey tilekey = new TileKey();
                    tilekey.zoom = Integer.parseInt(zoomPart);
                    tilekey.tileX = Integer.parseInt(xPart);
                    tilekey.tileY = Integer.parseInt(yPart);
                    return tilekey;
                }
            }
        }
        return null;
    }

}
