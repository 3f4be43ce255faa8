package vallavia.cenmapsdk.android.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;

/**
 * On a Baidu notify event, vibrates for 1000 ms. mVibrator01 must be set before any notify
 * arrives.
 */
public class CNMKLocationManager$NotifyLister extends BDNotifyListener{
	
	final CNMKLocationManager manager;
	
	public CNMKLocationManager$NotifyLister(CNMKLocationManager manager)
	{
		this.manager=manager;
	}
	
	@Override
	public void onNotify(BDLocation arg0, float arg1)
	{
		manager.mVibrator01.vibrate(1000);
	}
}
