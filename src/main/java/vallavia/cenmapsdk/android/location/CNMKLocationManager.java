/*
 * Combines the Baidu LocationClient with Android's LocationManager and passes location and GPS
 * satellite updates on to registered ICNMKLocationListener objects. Calls go init, then start,
 * with stop and unInit undoing them. state moves between uninitialized, initialized and started,
 * and calls made in the wrong state only return a result. Baidu fixes arrive through
 * MyBDLocationListenner and satellite updates through GpsStatusHandler. Both reach this object's
 * own listener methods and write curLocation, preLocation and gpsStatus directly, and locations
 * are throttled by time and distance before they are forwarded.
 */
package vallavia.cenmapsdk.android.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.control.CNMKLocationMgr;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CNMKLocationManager implements ICNMKLocationListener{

	/**
	 * Bit flags; MK_PROVIDER_ALL is GPS and network together (1|2).
	 */
	public static final int  MK_GPS_PROVIDER =1;
	public static final int MK_NETWORK_PROVIDER=2;
	public static final int MK_PROVIDER_ALL=3;
	
	
	private static int STATE_UNINITIALIZED=0;
	private static int STATE_INITIALIZED=1;
	private static int STATE_STARTED=2;
	
	private Context context=null;

	//百度
	public LocationClient mLocationClient = null;
	public MyBDLocationListenner myListener = new MyBDLocationListenner(this);
	public Vibrator mVibrator01;
	public NotifyLister mNotifyer=null;
	public static String TAG = "LocTestDemo";
	public TextView mTv;
	
	LocationManager systemLocationManager=null;
	private LocationListenerAdapter locListener=new LocationListenerAdapter(this);
	private GpsStatusHandler gpsStatusListener=new GpsStatusHandler(this);
	

	GpsStatus gpsStatus=null;
	CNMKLocation curLocation=null;
	CNMKLocation preLocation=null;
	
	
	/**
	 * Seconds between forwarded locations when the device has not moved far enough;
	 * onLocationChanged multiplies it by 1000 to compare milliseconds.
	 */
	private long notifyInterval=5;	//单位：s
	private long lastNotifyTime=0;
	/**
	 * Mask of MK_* flags: init sets it to all, start sets it to the caller's mask.
	 */
	private int enabledProviders=0;
	private List listeners=new ArrayList();
	private int state=STATE_UNINITIALIZED;
	private CNMKLocationMgr locationMgr=null;

	
	
	/**获取GPS状态*/
	final boolean isGpsProviderEnabled(){
		boolean enabled=false;
		// Uses the context stored by init; before init the context is null and this throws
		// NullPointerException.
		LocationManager locMgr=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		enabled=locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		return enabled;
	}

	public CNMKLocation getCurLocationInfo()
	{
		return this.curLocation;
	}

	public GpsStatus getGpsStatus()
	{
		return this.gpsStatus;
	}

	public long getNoitifyInternal()
	{
		return notifyInterval;
	}

	public CNMKLocation getPreLocationInfo()
	{
		return this.preLocation;
	}

	public boolean init(Context context)
	{
		boolean bRet=false;

		if(context==null){
			bRet=false;
		}
		else{
			// A second init while initialized or started returns true and keeps the first context.
			if(state!=STATE_UNINITIALIZED){
				bRet=true;
			}
			else{
				enabledProviders = MK_PROVIDER_ALL;
				mLocationClient = new LocationClient(context);
				this.context=context;
				systemLocationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				state=STATE_INITIALIZED;
				bRet=true;
			}
		}

		return bRet;
	}

	public boolean isGpsEnable()
	{
		return ((enabledProviders&MK_GPS_PROVIDER)!=0);
	}

	public boolean isNetworkEnable()
	{
		return ((enabledProviders&MK_NETWORK_PROVIDER)!=0);
	}

	protected boolean isNumeric(String str) {
		// Matches digits only; an empty string also matches, because * allows zero digits.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();   
	}

	/**
	 * 接收卫星状态
	 */
	@Override
	public void onGPSStatusChanged(GpsStatus gpsStatus) {

		// Satellite status is forwarded only while started with the GPS flag set.
		if(((enabledProviders&MK_GPS_PROVIDER)!=0) && (state==STATE_STARTED)){
			for(int i=0;i<listeners.size();i++){	//这里传递消息出去,
				((ICNMKLocationListener)listeners.get(i)).onGPSStatusChanged(gpsStatus);
			}
		}
	}

	@Override
	public void onLocationChanged(CNMKLocation loc) 
	{
		if(loc!=null){
			long nowTime=System.currentTimeMillis();
			
			// A location is forwarded when the interval has passed, when nothing has been
			// forwarded since the last stop, or when distanceTo gives at least 6 from the last
			// forwarded one. With a 5 s interval and the last send at 0 ms, a fix at 3000 ms that
			// is 2 away is dropped, while one at 5000 ms is sent. Each send records the time and
			// the location.
			if( nowTime-lastNotifyTime >=notifyInterval*1000){
				lastNotifyTime=nowTime;
				for(int i=0;i<listeners.size();i++){
					((ICNMKLocationListener)listeners.get(i)).onLocationChanged(loc);
				}
				preLocation=loc;
			}
			else if(preLocation==null){
				lastNotifyTime=nowTime;
				for(int i=0;i<listeners.size();i++){
					((ICNMKLocationListener)listeners.get(i)).onLocationChanged(loc);
				}
				preLocation=loc;
			}
			else if( loc.distanceTo(preLocation) >= 6){
				lastNotifyTime=nowTime;
				for(int i=0;i<listeners.size();i++){
					((ICNMKLocationListener)listeners.get(i)).onLocationChanged(loc);
				}
				preLocation=loc;
			}
		}

	}

	public void removeUpdates(ICNMKLocationListener listener) 
	{
		// ArrayList.remove drops only the first occurrence, so a listener added twice stays
		// registered once.
		listeners.remove(listener);		
	}

	public void requestLocationUpdates(ICNMKLocationListener listener) 
	{
		// There is no duplicate check, so a listener added twice gets each update twice.
		listeners.add(listener);		
	}

	public boolean setNoitifyInternal(int second, int minDistance)
	{
		boolean bRet=false;

		// Accepts only when second >= minDistance >= 0 and stores only second. (10, 3) sets 10 s
		// and returns true; (3, 10) returns false and keeps the old value.
		if(second>=minDistance && minDistance>=0){
			this.notifyInterval=second;
			bRet=true;
		}

		return bRet;
	}

	public boolean start(int providers)
	{
		boolean bRet=false;
		if(state==STATE_STARTED){
			bRet=true;
		}
		else if(state==STATE_UNINITIALIZED){
			bRet=false;
		}
		else{
			stop();
			
			// Any mask with bit 0 or 1 set proceeds. Other masks return false and leave the state
			// at initialized.
			if(((providers&MK_PROVIDER_ALL)!=0)){
				locationMgr=CNMKAPImgr.getMgr().getLocationMgr();
				mLocationClient.registerLocationListener(myListener);
				systemLocationManager.addGpsStatusListener(gpsStatusListener);

				// Only one system provider is requested: GPS every 1000 ms when it is enabled and
				// asked for, otherwise network every 5000 ms when it is enabled and asked for,
				// otherwise GPS. A mask of 3 with GPS off and network on takes the network branch.
				if(systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&((providers&MK_GPS_PROVIDER)!=0)){
					systemLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,locListener);
				}
				else if(systemLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&((providers&MK_NETWORK_PROVIDER)!=0)){
					systemLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0,locListener);
				}
				else{
					systemLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,locListener);
				}
				
				enabledProviders=providers;
				state=STATE_STARTED;
				configureClient(providers);
				mLocationClient.start();
				bRet=true;
			}
		}
		

		return bRet;
	}
	
	/**
	 * 设置定位条件
	 */
	private void configureClient(int provider) {
		
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(false);
		option.setCoorType( "gcj02" );       // 坐标系
		option.setServiceName("com.baidu.location.service_v2.9"); // 设置服务名字
		option.setPoiExtraInfo(false);
		option.setAddrType("all");      // 设置要获取地址
		option.setScanSpan(3000);      // 设置发起定位请求的间隔时间
		// Network priority applies only to exactly MK_NETWORK_PROVIDER, so a mask of 3 gets GPS
		// priority.
		if(provider == MK_NETWORK_PROVIDER){
			option.setPriority(2);  // 设置网络优先	
		}else{
			option.setPriority(1);      // 设置GPS优先
		}
		
		option.setPoiNumber( 10 );					// 设置最多获取poi个数
		option.disableCache(true);
		
		mLocationClient.setLocOption(option);
		
	}
	
	/*
	 * 检测网络是否可用
	 */
	private boolean isNetworkAvailable(){
		ConnectivityManager cmngr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cmngr.getActiveNetworkInfo();
		// No active network counts as unavailable.
		return ((ni != null)?ni.isAvailable():false);
		
	}
	
	//true wifi enabled 检测使用wifi网络
	private boolean isWifiActive(){
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}

	public void statusLoc() {
		// Builds a code from missing services. It starts at 1; no network ORs in 3, no Wi-Fi adds
		// 3, and GPS off adds 4. With all three missing the value goes 3, then 6, then 10.
		int status = 1;
		if(!isNetworkAvailable()){
			status |= (1<<1)|(1<<0);
		}
		if(!isWifiActive()){
			status += 0x3;
		}
		if(!isGpsProviderEnabled()){
			status+=0x4;
		}
	}

	public boolean stop()
	{
		boolean bRet=false;

		// Only a started manager is torn down; other states return false.
		if(state==STATE_INITIALIZED || state==STATE_UNINITIALIZED){
			bRet=false;
		}
		else{
			systemLocationManager.removeGpsStatusListener(gpsStatusListener);
			systemLocationManager.removeUpdates(locListener);
			mLocationClient.stop();
			// Cleared so the first fix after a restart is forwarded at once.
			preLocation=null;
			state=STATE_INITIALIZED;
			bRet=true;
		}

		return bRet;
	}

	/**
	 * Always returns true. Stops first while started, then clears listeners and resets the
	 * interval to 5 s and the providers to all; mLocationClient is kept.
	 */
	public boolean unInit(){

		if(state==STATE_UNINITIALIZED){
		}
		else{
			stop();
			this.context=null;
			this.systemLocationManager=null;

			this.gpsStatus=null;
			this.curLocation=null;
			this.preLocation=null;

			this.notifyInterval=5;	//单位：s
			this.lastNotifyTime=0;
			this.enabledProviders=MK_PROVIDER_ALL;
			this.listeners.clear();

		}
		state=STATE_UNINITIALIZED;

		return true;
	}

	/**
	 * Turns Baidu fixes into CNMKLocation objects, stores them in curLocation and hands them to
	 * onLocationChanged, which applies the throttling.
	 */
	public static class MyBDLocationListenner implements BDLocationListener{

		final CNMKLocationManager manager;

		public MyBDLocationListenner(CNMKLocationManager manager)
		{
			super();
			this.manager=manager;
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return ;

			// Fixes with latitude or longitude equal to Double.MIN_VALUE are skipped.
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

				// While system GPS is enabled, network-type Baidu fixes are dropped, and
				// curLocation keeps its earlier value.
				if(manager.isGpsProviderEnabled()&& newlocation.getLocType() == BDLocation.TypeNetWorkLocation){
				}
				else{
					manager.curLocation=newlocation;
					manager.onLocationChanged(newlocation);
					Log.i(CNMKLocationManager.TAG, sb.toString());

				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) 
		{
			if (location == null){
				return ;
			}
			if(location.getLatitude()!=Double.MIN_VALUE&&location.getLongitude()!=Double.MIN_VALUE){

				CNMKLocation newlocation=new CNMKLocation();
				newlocation.setLatitude(location.getLatitude());
				newlocation.setLongitude(location.getLongitude());
				newlocation.setTime(location.getTime());
				newlocation.setAltitude(location.getAltitude());
				newlocation.setAccuracy(location.getRadius());
				newlocation.setLocType(location.getLocType());

				if(manager.isGpsProviderEnabled() && newlocation.getLocType() == BDLocation.TypeNetWorkLocation){
					
				}
				else{
					manager.curLocation=newlocation;
					if(newlocation!=null||manager.preLocation.distanceTo(newlocation) >= 6)
					{
						manager.onLocationChanged(newlocation);
					}
				}
			}
		}
		
	}

	/**
	 * mVibrator01 must be assigned before a notification arrives; each notification vibrates for
	 * 1000 ms.
	 */
	public static class NotifyLister extends BDNotifyListener{
		
		final CNMKLocationManager manager;
		
		public NotifyLister(CNMKLocationManager manager)
		{
			this.manager=manager;
		}
		
		@Override
		public void onNotify(BDLocation location, float distance)
		{
			manager.mVibrator01.vibrate(1000);
		}
	}
}
