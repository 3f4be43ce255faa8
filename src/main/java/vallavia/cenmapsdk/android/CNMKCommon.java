/*
 * Static helpers shared by the map code: conversions between coordinate units, Douglas-Peucker
 * thinning of GeoPoint polylines, rough planar distances and angles, little-endian byte packing,
 * appending text to a file on external storage, and loading asset bitmaps as Drawables. The
 * simplification path runs compressShapePointsByScale, then simplifyPoints, then simplifyRange
 * recursively, with perpendicularDistance scoring each point. The only shared mutable state is the
 * cached BitmapDrawable constructor, which loadBmp and loadBmpRotate fill on first use.
 */
package vallavia.cenmapsdk.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import vallavia.cenmapsdk.android.control.CNMKMapMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CNMKCommon {
	public static final int RET_OK = 0, RET_FAILED = -1,
			RET_ITER_FINISH = 1, RET_NO_PROC = 2,
			RET_NO_NETWORK = 3;
	
	/**
	 * Tolerance used by isNearZero, gt_zero and lt_zero, so a value counts as zero when it lies
	 * strictly between -0.01 and 0.01.
	 */
	private static double zeroThreshold = 0.01;
	public static double DEGREE2UNIT = 460800, DENISTY = 1.5;
	/**
	 * Filled lazily by loadBmp or loadBmpRotate and reused by both after that.
	 */
	private static Constructor bitmapDrawableCtor = null;
	/**
	 * Read once when the class loads; the bitmap loaders use it to choose a BitmapDrawable
	 * constructor.
	 */
	private static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	/**
	 * Divides by DEGREE2UNIT, then scales by 1E6*CoordScale.LV; the int cast truncates toward
	 * zero.
	 */
	static public int wgs84ToE6(int lonlat){
		double lon = lonlat / DEGREE2UNIT;
		return (int)(lon*1E6*CoordScale.LV);
	}
	
	/**
	 * Inverse of wgs84ToE6, but truncation on both sides means a round trip can drift by one unit.
	 */
	static public int E6Towgs84(int lonlat){
		double lon = lonlat / (1E6*CoordScale.LV);
		return (int)(lon * DEGREE2UNIT);
	}
	
	 /**
	  * Returns null when external storage is not mounted, and callers such as printToFile must
	  * check for it.
	  */
	 public static String getSDPath(){ 
		    File sdDir = null; 
		    boolean sdCardExist = Environment.getExternalStorageState()   
		                        .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		    if   (sdCardExist)   
		    {                               
		      sdDir = Environment.getExternalStorageDirectory();//获取根目录 
		      System.out.println(sdDir.toString());
		      return sdDir.toString(); 
		    }
		    return null;
	 }

	 /**
	  * 简化不必要的点，Douglas Peucker算法
	  * @param shape: 点集
	  * @param level: 比例尺级别,用于计算简化时的容忍度
	  * @param newShape: 简化后的点集
	  * @return RET_OK或RET_FAILED
	  */
	public static int compressShapePointsByScale(ArrayList shape, int level, ArrayList newShape)
	{
		// Returns without touching either list when one of them is null.
		if (shape == null || newShape == null)
			return CNMKCommon.RET_FAILED;

		// Results are appended, so newShape is emptied first; a shape with fewer than two points
		// leaves it empty but still returns RET_OK.
		newShape.clear();
		simplifyPoints(shape, newShape, getScaleTolerance(level));
		
		return CNMKCommon.RET_OK;
	}

	/**
	 * Every element must be a GeoPoint or the casts throw; returns how many points were kept, or
	 * RET_FAILED for fewer than two points.
	 */
	private static int simplifyPoints(ArrayList pointSet, ArrayList simplePointSet, long scaleTollerance)
	{
		int i = 0;
		
		if (pointSet.size() < 2)
		    return CNMKCommon.RET_FAILED;
		
		int simpleSize = 0;
		int pointCount = pointSet.size();
		// One keep-flag per point, all starting at 1; simplifyRange only ever clears interior
		// flags, so the first and last points always survive.
		int simplePoint[] = new int[pointCount];
		
		for (i = 0; i < pointCount; ++i)
		    simplePoint[i] = 1;
		
		// Keep order follows the input, because the copy below walks the flags from index 0.
		simplifyRange(pointSet, simplePoint, 0, pointCount - 1, scaleTollerance);
		
		for (i = 0; i < pointCount; ++i)
		{
		    if (simplePoint[i] > 0)
		    {
		    	simplePointSet.add((GeoPoint)pointSet.get(i));
		    	++simpleSize;
		    }
		}

		return simpleSize;
	}
	
	/**
	 * Finds the interior point farthest from the chord start-end; if it is at least the tolerance
	 * away, both halves are split at it recursively, otherwise every point strictly between start
	 * and end is dropped. Ranges with no interior point do nothing.
	 */
	private static int simplifyRange(ArrayList pointSet, int[] simplePoint, int start, int end, long scaleMetTolerance)
	{
		if (end > start + 1)
		{
		    int furthestPoint = 0;
		    long maxDist = -1;
		    long d;
		    int i;
		    for (i = start + 1; i < end; ++i)
		    {
			d = perpendicularDistance((GeoPoint)pointSet.get(i), (GeoPoint)pointSet.get(start), (GeoPoint)pointSet.get(end));
			if (d > maxDist)
		        {
			    maxDist = d;
			    furthestPoint = i;
			}
		    }
		    // A distance equal to the tolerance keeps the point, because the test is >= rather
		    // than >.
		    if (maxDist >= scaleMetTolerance)
		    {
			simplifyRange(pointSet, simplePoint, start, furthestPoint, scaleMetTolerance);
			simplifyRange(pointSet, simplePoint, furthestPoint, end, scaleMetTolerance);
		    } else
		    {
			for (i = start + 1; i < end; ++i)
			{
			    simplePoint[i] = 0;
			}
		    }
		}
		
		return CNMKCommon.RET_OK;
	}
	
	// Calculate the distance of a given vertex to the segment
    // defined by startVertex and endVertex.
	private static long perpendicularDistance(GeoPoint vertex, GeoPoint startVertex, GeoPoint endVertex)
	{
		// Each coordinate is integer-divided by 10 before being widened to double, so distances
		// are in tenths of an E6 unit.
		double Sx = startVertex.getLongitudeE6() / 10;
		double Sy = startVertex.getLatitudeE6() / 10;
		double Ex = endVertex.getLongitudeE6() / 10;
		double Ey = endVertex.getLatitudeE6() / 10;
		double Px = vertex.getLongitudeE6() / 10;
		double Py = vertex.getLatitudeE6() / 10;
		double SEx = Ex - Sx;
		double SEy = Ey - Sy;
		double length = Math.sqrt((SEx * SEx) + (SEy * SEy));
		double SPx = Px - Sx;
		double SPy = Py - Sy;
		double SPdist = Math.sqrt((SPx * SPx) + (SPy * SPy));
		double b;
		long result;
		
		// When start and end coincide the segment is a single point, so the result is just the
		// distance from the start.
		if (isNearZero(length))
		{
			if (isNearZero(SPdist))
			{
			    result = 0;
			} else
			{
			    result = (long)SPdist;
			}
		
			return result;
		}
		
		// Note that the dot product must be double, otherwise it will lose some precision
		SEx /= length;
		SEy /= length;
		// b is the projection of SP onto the unit direction of SE; for S(0,0), E(10,0), P(5,3) it
		// gives length 10, b 5, foot (5,0) and distance 3.
		b = SPx * SEx + SPy * SEy;
	
		// A projection at or before the start means the start point is nearest.
		if (!gt_zero(b))
		{
			result = (long)SPdist;
		    } else if (!lt_zero(b - length))
		{
			// A projection at or past the end means the end point is nearest.
			SPx = Px - Ex;
			SPy = Py - Ey;
			result = (long)Math.sqrt((SPx * SPx) + (SPy * SPy));
		} else
        {
			    // Perpendicular foot is on a segment
			SPx = Px - (Sx + b * SEx);
			SPy = Py - (Sy + b * SEy);
			result = (long)Math.sqrt((SPx * SPx) + (SPy * SPy));
        }

		return result;
	}
	
	private static boolean isNearZero(double x) {
		return ((x < zeroThreshold) && (x > -zeroThreshold));
	}
	
	public static boolean gt_zero(double x) {
		return (x > zeroThreshold);
	}
	
	public static boolean lt_zero(double x) {
		return (x < -zeroThreshold);
	}
	
	/**
	 * One hundredth of the value CNMKMapMgr.getFactScale gives for the level, so a larger scale
	 * keeps fewer points.
	 */
	private static long getScaleTolerance(int factScale)
	{
    	return CNMKMapMgr.getFactScale(factScale)/100;
	}

	/**
	 * Fails silently: no storage, or any exception, ends the call with at most a printed stack
	 * trace.
	 */
	public static void printToFile(String fileName, String str) {
		String sPath = getSDPath();
		if (sPath == null)
			return;
		
		try {
			File dir = new File(sPath + "/cenmapapi");
			if (!dir.exists()) {
				dir.mkdir();
			}

			File file = new File(sPath + "/cenmapapi/" + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Opened in append mode, so repeated calls add to the file instead of replacing it;
			// bytes use the platform default charset.
			FileOutputStream o = new FileOutputStream(file, true);
			byte[] b = str.getBytes();
			try {
				o.write(b, 0, b.length);
			} finally {
				o.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Little-endian: 0x12345678 is stored as 0x78, 0x56, 0x34, 0x12 starting at offset, which
	 * needs four free slots.
	 */
	public static void intTobyte(int val, byte[] b, int offset) {		
		b[offset + 0] = (byte)(val & 0xff);
		b[offset + 1] = (byte)((val >> 8) & 0xff);
		b[offset + 2] = (byte)((val >> 16) & 0xff);
		b[offset + 3] = (byte)((val >> 24) & 0xff);
	}
	
	public static void shortTobyte(short val, byte[] b, int offset) {		
		b[offset + 0] = (byte)(val & 0xff);
		b[offset + 1] = (byte)((val >> 8) & 0xff);
	}
	
	public static double convertE62LonLat(int geoE6) {
		return geoE6 / (1E6*CoordScale.LV);
	}
	
	public static int convertLonLat2E6(double lonlat) {
		return (int)(lonlat*1E6*CoordScale.LV);
	}
		  
	/**
	 * Reverses intTobyte; only the top byte keeps its sign, so (0x78, 0x56, 0x34, 0x12) gives
	 * 0x12345678.
	 */
	public static int byteToint(byte ch0, byte ch1, byte ch2, byte ch3) {
		return ((ch3 << 24) + ((ch2 & 0xFF) << 16) + ((ch1 & 0xFF) << 8) + (ch0 & 0xFF));
	}
	
	public static long byteTolong(byte ch0, byte ch1, byte ch2, byte ch3) {
		return ((ch3 << 24) + ((ch2 & 0xFF) << 16) + ((ch1 & 0xFF) << 8) + (ch0 & 0xFF));
	}

	/**
	 * Two-byte little-endian form of the same layout as shortTobyte writes.
	 */
	public static short byteToshort(byte ch0, byte ch1) {
		return (short)((ch1 << 8) + (ch0 & 0xFF));
	}
	
    /**
     * 计算两点连线的角度（度）
     * @param startx
     * @param starty
     * @param endx
     * @param endy
     * @return
     */
    public static double calcAngleBy2Point(int startx, int starty, int endx, int endy) {
        long dx, dy;
        double angle = 0;
        dy = endy - starty;
        dx = endx - startx;

        // Angles are measured from the +y axis toward +x: straight +y is 0, +x is 90, -x is -90,
        // -y is 180, and equal points give 0.
        if (0 == dy) {
            if (dx > 0) {
                angle = 90;
            } else if (dx < 0) {
                angle = -90;
            }
        } else if (0 == dx) {
            if (dy > 0) {
                angle = 0; 
            } else if (dy < 0) {
                angle = 180;
            }
        } else {
        	// atan2 takes dx first so the axis matches the cases above; dx 1, dy 1 gives about 45.
        	angle = Math.atan2(dx, dy) * 180 / 3.1415926;
        }
        
        return angle;
    }
    
    /**
     * A coarse test against the box from (0,0) to (m,n): false only when both endpoints lie on or
     * beyond the same edge, otherwise true.
     */
    public static boolean isLineCrossingRect(Point a, Point b, int m, int n)
    {
        boolean result = true;
        
        if (a.x <= 0 && b.x <= 0)
            result = false;
        else if (a.x >= m && b.x >= m)
            result = false;
        else if (a.y <= 0 && b.y <= 0)
            result = false;
        else if (a.y >= n && b.y >= n)
            result = false;
        
        return result;
    }
    
    /**
     * Plain Euclidean distance on E6 values divided by 10, with latitude and longitude weighted
     * alike; either point null gives 0.
     */
    public static int calcFastDistance(GeoPoint a, GeoPoint b) {
    	int result = 0;
    	double x = 0;
    	double y = 0;
    	if(a != null && b != null) {
        	x = (a.getLatitudeE6() - b.getLatitudeE6()) / 10;
        	y = (a.getLongitudeE6() - b.getLongitudeE6()) / 10;
        	result = (int)Math.sqrt(x * x + y * y);
		}
    	return result;
    }

    public static int calcPolylineDistance(ArrayList points) {
    	int distance = 0;
		// An empty or single-point list skips the loop and yields 0.
		for (int i=0; i<(points.size()-1); ++i) {
			distance = distance + calcFastDistance((GeoPoint)points.get(i), (GeoPoint)points.get(i+1));
		}
		return distance;
	}
    
    public static Drawable loadBmp(Context context, String name) {
		try {
			InputStream is = context.getAssets().open(name);
			Bitmap iconBmp = BitmapFactory.decodeStream(is);
			is.close();
			
			// SDK levels below 4 use the one-argument constructor; later ones use the (Resources,
			// Bitmap) form looked up by reflection so density is applied.
			if (sdkVersion < 4) {
				//1.5
				return new BitmapDrawable(iconBmp);
			} else {
				//1.6
				Resources res = context.getResources();
				if (bitmapDrawableCtor == null) {
					bitmapDrawableCtor = Class.forName("android.graphics.drawable.BitmapDrawable").getConstructor(
    							new Class[]{Resources.class, Bitmap.class});
				}
				Object[] args = new Object[] {res, iconBmp};
				return (Drawable)(bitmapDrawableCtor.newInstance(args));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public static Drawable loadBmpRotate(Context context, String name, float rotate) {
		try {
			InputStream is = context.getAssets().open(name);
			Bitmap srcBmp = BitmapFactory.decodeStream(is);
			is.close();

			// Rotation is in degrees about the bitmap origin, and createBitmap sizes the output to
			// fit the rotated image, with filtering on.
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.setRotate(rotate);
			Bitmap iconBmp = Bitmap.createBitmap(srcBmp, 0, 0, 
					srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
			if (sdkVersion < 4) {
				//1.5
				return new BitmapDrawable(iconBmp);
			} else {
				//1.6
				Resources res = context.getResources();
				if (bitmapDrawableCtor == null) {
					bitmapDrawableCtor = Class.forName("android.graphics.drawable.BitmapDrawable").getConstructor(
    							new Class[]{Resources.class, Bitmap.class});
				}
				Object[] args = new Object[] {res, iconBmp};
				return (Drawable)(bitmapDrawableCtor.newInstance(args));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Any failure to open or decode the asset is printed and yields null.
     */
    public static Bitmap loadBmpFromAsset(Context context, String name) {
		try {
			InputStream is = context.getAssets().open(name);
			Bitmap iconBmp = BitmapFactory.decodeStream(is);
			is.close();

			return iconBmp;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
}
