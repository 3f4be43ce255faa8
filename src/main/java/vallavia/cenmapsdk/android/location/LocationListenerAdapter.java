/*
 * Bridges android.location.LocationListener to CNMKLocationManager. Each Android Location is
 * copied into a new CNMKLocation, stored as the manager's current fix, and then passed to the
 * manager's onLocationChanged.
 */
package vallavia.cenmapsdk.android.location;

import android.location.Location;
import android.location.LocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hands Android's location fixes to the CNMKLocationManager as CNMKLocations.
 */
class LocationListenerAdapter implements LocationListener {
    final CNMKLocationManager manager;

    LocationListenerAdapter(CNMKLocationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLocationChanged(Location location) {
        CNMKLocation loc = new CNMKLocation();
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());
        // The time is formatted in the device's default time zone and locale; locType is never set
        // here, so it stays 0.
        loc.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime())));
        loc.setAltitude(location.getAltitude());
        loc.setAccuracy(location.getAccuracy());
        // curLocation is stored before onLocationChanged runs, so code reached from that call
        // already sees the new fix.
        manager.curLocation = loc;
        manager.onLocationChanged(loc);
    }
}
