/*
 * Callback pair: one call for each converted location fix and one for each GPS status change.
 */
package vallavia.cenmapsdk.android.location;

import android.location.GpsStatus;

/**
 * Told each location fix and GPS status that CNMKLocationManager passes on.
 */
public interface ICNMKLocationListener {
    void onLocationChanged(CNMKLocation location);

    void onGPSStatusChanged(GpsStatus gpsStatus);
}
