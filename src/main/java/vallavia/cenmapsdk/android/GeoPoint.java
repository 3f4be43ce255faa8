package vallavia.cenmapsdk.android;

/**
 * A mutable latitude/longitude pair held as scaled ints, with equality, text form and hash all
 * over those two fields.
 */
public class GeoPoint {
	public int lat;
	public int lon;
	
	/**
	 * Leaves both coordinates at 0.
	 */
	public GeoPoint() {
		
	}
	
	public GeoPoint(int cnavlat, int cnavlon) {
		lat = cnavlat;
		lon = cnavlon;
	}

	/**
	 * Degrees are scaled by 1E6*CoordScale.LV and truncated toward zero by the int casts.
	 */
	public GeoPoint(double latd, double lond) {
		this((int) (latd * 1E6 * CoordScale.LV), (int) (lond * 1E6 * CoordScale.LV));
	}

	/**
	 * Compares two GeoPoint objects for equality.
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
        else if (this.lat == ((GeoPoint)o).lat &&
                this.lon == ((GeoPoint)o).lon)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	
	public int getLatitudeE6() {
		return lat;
	}
	
	public int getLongitudeE6() {
		return lon;
	}
	
    @Override
    public String toString() 
    {
        return new String("GeoPoint: " +
                "Latitude: " +
                this.lat +
                ", Longitude: " +
                this.lon);
    }

	public void setLatitudeE6(int _lat) {
		this.lat = _lat;
	}
	
	public void setLongitudeE6(int _lon) {
		this.lon = _lon;
	}
	
	/**
	 * Hashes the toString text, so points with equal lat and lon get the same hash.
	 */
	@Override
	public int hashCode() {
        return toString().hashCode();
    }
}
