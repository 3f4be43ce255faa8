package vallavia.cenmapsdk.android.location;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Converts Baidu results to CNMKLocation and hands them to the manager.
 */
public class CNMKLocationManager$MyBDLocationListenner implements BDLocationListener{

	final CNMKLocationManager manager;

	public CNMKLocationManager$MyBDLocationListenner(CNMKLocationManager manager)
	{
		super();
		this.manager=manager;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return ;

		// Results whose coordinates equal Double.MIN_VALUE are dropped.
		if(location.getLatitude()!=Double.MIN_VALUE&&location.getLongitude()!=Double.MIN_VALUE){

			StringBuffer sb = new StringBuffer(256);
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());

			CNMKLocation newlocation=new CNMKLocation();
			newlocation.setLatitude(location.getLatitude());
			newlocation.setLongitude(location.getLongitude());
			newlocation.setTime(location.getTime());
			newlocation.setAltitude(location.getAltitude());
			newlocation.setAccuracy(location.getRadius());
			newlocation.setLocType(location.getLocType());

			// Results with loc type 161 are ignored while the system GPS provider is enabled.
			if(manager.isGpsProviderEnabled()&& newlocation.getLocType() == 161){
			}
			else{
				// curLocation is updated for every accepted result, even ones onLocationChanged
				// then throttles.
				manager.curLocation=newlocation;
				manager.onLocationChanged(newlocation);
				Log.i(CNMKLocationManager.TAG, sb.toString());

			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) 
	{
		if (arg0 == null){
			return ;
		}
		if(arg0.getLatitude()!=Double.MIN_VALUE&&arg0.getLongitude()!=Double.MIN_VALUE){

			CNMKLocation newlocation=new CNMKLocation();
			newlocation.setLatitude(arg0.getLatitude());
			newlocation.setLongitude(arg0.getLongitude());
			newlocation.setTime(arg0.getTime());
			newlocation.setAltitude(arg0.getAltitude());
			newlocation.setAccuracy(arg0.getRadius());
			newlocation.setLocType(arg0.getLocType());

			if(manager.isGpsProviderEnabled() && newlocation.getLocType() == 161){
				
			}
			else{
				manager.curLocation=newlocation;
				// newlocation is non-null here, so the distance test is never reached and every
				// accepted POI result goes to onLocationChanged.
				if(newlocation!=null||manager.preLocation.distanceTo(newlocation) >= 6)
				{
					manager.onLocationChanged(newlocation);
				}
			}
		}
	}
	
}
