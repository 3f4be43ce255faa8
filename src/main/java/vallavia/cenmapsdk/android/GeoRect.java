package vallavia.cenmapsdk.android;

/**
 * An axis-aligned box given by top and bottom latitude and left and right longitude as scaled
 * ints, with value equality, an overlap test and setters for each edge.
 */
public class GeoRect {

	/**
	 * The overlap test assumes topLat >= bottomLat and leftLon <= rightLon, which nothing here
	 * enforces.
	 */
	public int topLat, bottomLat, leftLon, rightLon;

	/**
	 * Arguments follow the order top, bottom, left, right, and each is scaled by 1E6*CoordScale.LV
	 * and truncated.
	 */
	public GeoRect(double top, double bottom, double left, double right) {
		this((int) (top * 1E6 * CoordScale.LV),
				(int) (bottom * 1E6 * CoordScale.LV), (int) (left
						* 1E6 * CoordScale.LV), (int) (right * 1E6
						* CoordScale.LV));
	}
	
	/**
	 * Same order as the double constructor: top, bottom, left, right.
	 */
	public GeoRect(int top, int bottom, int left, int right) {
		leftLon = left;
		rightLon = right;
		topLat = top;
		bottomLat = bottom;
	}

	/**
	 * Compares two GeoRect objects for equality.
	 */
    @Override
    public boolean equals(Object o) 
    {
        if (o == null)
        {
            return false;
        }
        else if (o.getClass() != this.getClass())
        {
            return false;
        }
        else if (this.topLat == ((GeoRect)o).topLat &&
                this.bottomLat == ((GeoRect)o).bottomLat &&
                this.leftLon == ((GeoRect)o).leftLon &&
                this.rightLon == ((GeoRect)o).rightLon)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	
	public int getBottomLatitudeE6() {
		return bottomLat;
	}
	
	public int getLeftLongitudeE6() {
		return leftLon;
	}
	
	public int getRightLongitudeE6() {
		return rightLon;
	}
	
	public int getTopLatitudeE6() {
		return topLat;
	}
	
    @Override
    public String toString() 
    {
        return new String("GeoRect: " +
                "Top: " +
                this.topLat +
                ", Bottom: " +
                this.bottomLat +
                ", Left: " +
                this.leftLon +
                ", Right: " +
                this.rightLon);
    }
    
    /**
     * 判断两个矩形是否在相交
     * @param rect-目标矩形
     * @return
     */
    public boolean isCrossing(GeoRect rect)
    {
        // Inclusive on every edge, so boxes that only touch count as crossing; (10,0,0,10) and
        // (20,10,10,20) share a corner and return true.
        return rect.rightLon >= this.leftLon
                && rect.leftLon <= this.rightLon
                && rect.topLat >= this.bottomLat
                && rect.bottomLat <= this.topLat;
    }

	public void setBottomLatitudeE6(int _bottom) {
		this.bottomLat = _bottom;
	}
	
	public void setLeftLongitudeE6(int _left) {
		this.leftLon = _left;
	}
	
	public void setRightLongitudeE6(int _right) {
		this.rightLon = _right;
	}
	
	public void setTopLatitudeE6(int _top) {
		this.topLat = _top;
	}
    
    /**
     * Derived from toString, which lists all four edges, so equal boxes hash alike.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
