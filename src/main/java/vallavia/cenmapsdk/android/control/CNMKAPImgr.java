/*
 * A process-wide singleton that collects screen, storage, telephony and package details once when
 * built, and drives the lifecycle of the search, location and task-queue helpers. createMgr builds
 * the instance, and init then starts the helpers and posts a network check task to the queue.
 * Replies reach handleMessage as what/obj pairs through the handler; they set permissionOk and
 * notify the listener. start and stop flip the started flag, and destroy tears everything down.
 * mAppContext and mapScale are static and shared, so isNetworkConn and getMgr need createMgr to
 * have run first.
 */
package vallavia.cenmapsdk.android.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.location.CNMKLocationManager;
import vallavia.cenmapsdk.android.search.CNMKSearch;

import java.io.File;

public class CNMKAPImgr {
	 public static String mAbsolutePath;
	 
	 /**
	  * Screen area as a multiple of 800x480. Values above 1 are scaled by 0.7 in the constructor.
	  */
	 static float mapScale;
	 
	 /**
	  * Message codes carried in Message.what; handleMessage acts only on msgNetworkState and
	  * msgPermissionState.
	  */
	 static int msgNetworkState = 0;
	 static int msgPermissionState = 1;
	 static int msgLocationUpdate = 2;
	 static int msgMapReady = 3;
	 static int msgPoiResult = 4;
	 static int msgRouteReady = 5;
	 static int msgCategoryResult = 6;
	 static int msgCityResult = 7;
	 static int msgNaviStop = 8;
	 static int msgTrafficUpdate = 9;
	 static int msgMapUpdate = 10;
	 static int msgGeocodingResult = 11;
	 static int msgReverseGeocodingResult = 12;
	 static int msgAdminResult = 13;
	 static int msgPoiAroundResult = 14;
	 static int msgEncryptionResult = 16;
	 
	/**
	 * Set once by createMgr; destroy does not clear it, so getMgr keeps returning it.
	 */
	static CNMKAPImgr instance = null;
    public static Context mAppContext = null;
    /**
     * Lets start and stop run only on a real state change, and lets destroy know whether to call
     * stop.
     */
    private boolean started = false;  
	CNMKSearchMgr searchMgr = new CNMKSearchMgr();
	CNMKLocationMgr locationMgr = new CNMKLocationMgr();
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float screenDensity = 1;
	private int screenDensityDpi = 0;
	private String deviceId = "";
	private String subscriberId = "";
	private String modelName = "";
	private String sdkVersion = "";
	private String absolutePath = "";
	private TelephonyManager telephonyManager = null ;
	
	private String appLabel = null;
	
	private MessageThreadManager taskQueue = new MessageThreadManager();
	
	private ICNMKGeneralListener listener = null;
	private String appKey = null;
	/**
	 * Set by either readiness callback and cleared only by destroy.
	 */
	boolean permissionOk = false;
	
	private CNMKLocationManager locationManager = new CNMKLocationManager();
	private CNMKSearch searcher = new CNMKSearch();
	
	/**
	 * SD卡路径
	 */
	String sdPath = null;
	
	/**
	 * sendMessage queues its what/obj pairs on this handler.
	 */
	final Handler handler = new ImgrMessageHandler(this);
	
	private CNMKAPImgr(Context context){

		// Must be assigned before initEnvironment, which reads mAppContext throughout.
		CNMKAPImgr.mAppContext = context;
		
		//获得当前像素密度与分辨率, 得到屏幕大小像素值
		DisplayMetrics outMetrics =context.getApplicationContext().getResources().getDisplayMetrics();
		
		// These locals shadow the fields; the fields get their values later in initEnvironment
		// from the default Display.
		int screenWidth = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;
		
		// The pixel count relative to 800x480. For example, 1280x720 gives 2.4, which becomes 1.68
		// below; 800x480 stays 1, and 320x470 gives 0.39.
		mapScale = (screenWidth*screenHeight)/(800f*480);
		
		if(mapScale > 1){
			
			mapScale = (float) (0.7*mapScale);
			
			
		}
		initEnvironment();
	}
	

	public static CNMKAPImgr createMgr(Context context){
		
		if(instance != null){
			
			return instance;
			
		}
		
		//获得当前像素密度与分辨率, 得到屏幕大小像素值
		DisplayMetrics outMetrics =context.getApplicationContext().getResources().getDisplayMetrics();
		
		int screenWidth = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;
		
		mapScale = (screenWidth*screenHeight)/(800f*480);
		
		// The constructor computes mapScale again and applies the 0.7 factor, so its value
		// replaces the one just set.
		instance = new CNMKAPImgr(context);
		
		return instance;
	}
	
	//初始化环境
	private void initEnvironment() {
		// With no SD card path, files go under the app's internal files directory and no cache
		// folders are made.
		sdPath = CNMKCommon.getSDPath();
		if (sdPath != null)
		{
			absolutePath = sdPath + "/cenmapapi";
			//创建缓存目录 
			File cnn = new File(sdPath + "/cenmapapi/");
			if (!cnn.exists()) {
				cnn.mkdir();
			}
			
			File zh = new File(sdPath + "/cenmapapi/" + "zhmapcache/");
			if (!zh.exists()) {
				zh.mkdir();
			}
			
			File en = new File(sdPath + "/cenmapapi/" + "enmapcache/");
			if (!en.exists()) {
				en.mkdir();
			}
			
		}else {//SD卡不存在时使用应用内部目录
			
			absolutePath = mAppContext.getFilesDir().getAbsolutePath();
		}

	
		telephonyManager = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Model and SDK strings are also read only inside this branch, so all four stay empty when
		// there is no telephony service.
		if (telephonyManager != null) {
			
			deviceId = telephonyManager.getDeviceId();//得到手机设备号
			subscriberId = telephonyManager.getSubscriberId();//得到SIM 用户标识
			modelName = android.os.Build.MODEL;//得到手机型号
			sdkVersion = android.os.Build.VERSION.SDK;//得到手机SDK 版本 
			
		}
		//获得当前像素密度与分辨率, 得到屏幕大小像素值
		WindowManager windowManager = (WindowManager)mAppContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		//获得屏幕密度值 dpi
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		screenDensity = dm.density;

		// Reads densityDpi through reflection only when the SDK level is above 3; older levels or
		// any reflection error fall back to 160.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
			try {
				screenDensityDpi =  Class.forName("android.util.DisplayMetrics").getField("densityDpi").getInt(dm);
			} catch (Exception e) {
				e.printStackTrace();
				screenDensityDpi = 160;
			}
		}else
		{
			screenDensityDpi = 160;
		}
		
		try {
            PackageInfo packageInfo = mAppContext.getPackageManager().getPackageInfo(
            		mAppContext.getPackageName(), 0);
            // If the label lookup throws, appLabel ends up null.
            appLabel = packageInfo.applicationInfo.loadLabel(
            		mAppContext.getPackageManager()).toString();
        } catch (Exception e) {
        	Log.d("vallavia", e.getMessage());
        	appLabel = null;
        }
	}
	
	private void runInitTask() {
		taskQueue.post(new NetworkCheckTask2(this));
	}
	
	public static CNMKAPImgr getMgr() {
		return instance;
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkConn()
	{
		ConnectivityManager connectivity = (ConnectivityManager)mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false instead of calling isAvailable on null.
		return connectivity.getActiveNetworkInfo() != null ? connectivity.getActiveNetworkInfo().isAvailable() : false;
	}
	
	Context getContext(){
		return mAppContext;
	}
	
	void sendMessage(int msg, Object arg) {
		Message message = handler.obtainMessage(msg, arg);
		message.sendToTarget();
	}
	
	/**
	 * msg.obj must be an Integer. A value of zero or more marks readiness before the listener
	 * hears of it. Readiness is applied only when a listener is set, yet both codes return true
	 * either way, and every other code returns false.
	 */
	boolean handleMessage(Message msg) {
		boolean result = false;
		if (msg.what == msgPermissionState) {
			if (listener != null) {
				if ((Integer)msg.obj > -1) {
					onPermissionReady();
				}
				listener.onGetPermissionState((Integer)msg.obj);
			}
			result = true;
			
		}else if (msg.what == msgNetworkState) {
			if (listener != null) {
				if ((Integer)msg.obj > -1) {
					onNetworkReady();
				}
				listener.onGetNetworkState((Integer)msg.obj);
			}
			result = true;
			
		}
		
		return result;
	}
	
	MessageThreadManager getTaskQueue() {
		return taskQueue;
	}
	
	void onPermissionReady() {
		permissionOk = true;
		searchMgr.enable();
		locationMgr.cleanup();
	}
	
	void onNetworkReady() {
		permissionOk = true;
	}
	
	/**
	 * Calls stop first when running, then releases the listener, key and helpers. It always
	 * returns 0.
	 */
	public int destroy() {
		if (started) {
			this.stop();
		}
		listener = null;
		appKey = null;
		taskQueue.stop();
		searchMgr.stopAll();
		locationMgr.saveCache();
		locationManager.unInit();
		searcher.destory();
		permissionOk = false;
		return 0;
	}
	
	public String getAbsolutePath() {
		return absolutePath;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public CNMKLocationManager getLocationManager() {
		return locationManager;
	}
	
	public CNMKLocationMgr getLocationMgr() {
		return locationMgr;
	}
	
	public float getScreenDensity() {
		return screenDensity;
	}
	
	public int getScreenDesityDpi() {
		return screenDensityDpi;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
	public CNMKSearchMgr getSearchMgr() {
		return searchMgr;
	}
	
	public CNMKSearch getSearcher() {
		return searcher;
	}
	
	public String getStrModel() {
		return modelName;
	}
	
	public String getStrSDK() {
		return sdkVersion;
	}
	
	public String getSubscriberId() {
		return subscriberId;
	}
	
	/**
	 * 初始化服务
	 */
	public int handInit(String key, ICNMKGeneralListener listener) {
		// Unlike init, this only records the key and listener and posts the check task; it starts
		// no queue and no helpers.
		int result = 0;
		
		// A null key returns -1 and leaves all state as it was.
		if (key == null) {
			result = -1;
			return result;
		}
		started = false;
		this.listener = listener;
		appKey = key;
		
		runInitTask();
		
		return result;
	}
	
	/**
	 * 初始化服务，开启服务线程管理
	 */
	public int init(String key, ICNMKGeneralListener listener) {
		
		// A null key returns -1 with no state changed. Otherwise the queue is started and the
		// helpers are set up before the network check task is posted to it.
		int result = 0;
		
		if (key == null) {
			
			result = -1;
			return result;
			
		}
		// Resets the flag without calling stop, so a running manager is marked stopped while its
		// helpers keep their state.
		started = false;
		this.listener = listener;
		appKey = key;
		
		taskQueue.start();
		searchMgr.getStatus();
		locationMgr.loadCache(getAbsolutePath());
		locationManager.init(mAppContext);
		searcher.init();
		
		runInitTask();
		
		return result;
	}
	
	public boolean isPermissionOk() {
		return permissionOk;
	}
	
	/**
	 * 开启服务
	 */
	public int start() {
		int result = 0;
		
		// Returns 0 with no effect when already started. Otherwise the result is whatever
		// taskQueue.pause returns.
		if (started) {
			return result;
		}
		
		searchMgr.getState();
		locationMgr.getStatus();
		result = taskQueue.pause();
		locationManager.start(3);
		started = true;
		
		return result;
	}
	
	/**
	 * 停止服务
	 */
	public int stop() {
		int result = 0;
		
		// Only acts when started. The result comes from taskQueue.resume, and it is 0 when already
		// stopped.
		if (started) {
			
			searchMgr.cancelAll();
			locationMgr.cancelFetch(); 
			result = taskQueue.resume();
			locationManager.stop();
			started = false;
		}
		
		return result;
	}
	
	
}
