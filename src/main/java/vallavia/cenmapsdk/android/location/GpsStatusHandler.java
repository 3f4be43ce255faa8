/*
 * Refreshes the manager's GpsStatus on each satellite-status event and hands it to the manager.
 * The object is allocated on the first event and refilled after that. Other events are ignored.
 */
package vallavia.cenmapsdk.android.location;

import android.location.GpsStatus;

class GpsStatusHandler implements GpsStatus.Listener{

	final CNMKLocationManager manager;
	
	GpsStatusHandler(CNMKLocationManager manager)
	{
		super();
		this.manager=manager;
	}
	
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

			if(manager.gpsStatus==null){
				manager.gpsStatus=manager.systemLocationManager.getGpsStatus(null);
			}
			else{
				manager.systemLocationManager.getGpsStatus(manager.gpsStatus);
			}
			
			manager.onGPSStatusChanged(manager.gpsStatus);
			
			break;

		default:
			break;
		}
	}

}
