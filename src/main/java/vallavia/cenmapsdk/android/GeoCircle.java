package vallavia.cenmapsdk.android;

/**
 * Holds a circle as a centre GeoPoint plus an int radius, with value equality over both parts and
 * a hash taken from the text form.
 */
public class GeoCircle
{
    private GeoPoint centerPos; //圆心
    private int radius; //半径
    
    /**
     * Degrees are converted to scaled ints by the GeoPoint(double, double) constructor.
     */
    public GeoCircle(double lat, double lon, int r)
    {
        centerPos = new GeoPoint(lat, lon);
        this.radius = r;
    }
    
    public GeoCircle(int latci, int lonci, int r)
    {
        centerPos = new GeoPoint(latci, lonci);
        this.radius = r;
    }
    
    /**
     * Keeps the given GeoPoint itself instead of copying it, so later changes to either side are
     * shared.
     */
    public GeoCircle(GeoPoint center, int r)
    {
        this.centerPos = center;
        this.radius = r;
    }
    
    public GeoPoint getCenterPos()
    {
        return centerPos;
    }
    
    public int getRadius()
    {
        return radius;
    }
    
    /**
     * Writes into the existing centre object rather than replacing it, so a GeoPoint passed to the
     * two-argument constructor changes too.
     */
    public void setCenterPos(GeoPoint p)
    {
        centerPos.setLongitudeE6(p.getLongitudeE6());
        centerPos.setLatitudeE6(p.getLatitudeE6());
    }
    
    public void setRadius(int r)
    {
        this.radius = r;
    }
    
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
        else if (this.radius == ((GeoCircle)o).radius && 
                this.centerPos.equals(((GeoCircle)o).centerPos)) 
        {
            return true;
        } 
        else 
        {
            return false;
        }
    }
    
    @Override
    public String toString() 
    {
        return new String("GeoCircle: " +
                "Latitude: " +
                centerPos.getLatitudeE6() +
                ", Longitude: " +
                centerPos.getLongitudeE6() +
                ", Radius: " +
                this.radius);
    }
    
    /**
     * Built from toString, which covers the same fields equals compares, so equal circles hash
     * alike.
     */
    @Override
    public int hashCode() 
    {
        return toString().hashCode();
    }
}
