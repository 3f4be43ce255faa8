/*
 * Sets up the SDK at construction: reads service endpoints from an asset properties file into
 * static fields of other managers, records screen, device and storage details, and creates the
 * CNMKMapMgr it then drives. Its lifecycle runs init or handInit, then start, stop and destroy,
 * with the started flag making repeated start and stop calls return 0 without acting. Permission
 * and network results arrive as handler messages; handleMessage enables mapMgr for a non-negative
 * state and passes the state on to the registered listener.
 */
package vallavia.cenmapsdk.android.control;

import android.content.Context;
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
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class CNMKManager {
	/**
	 * Message ids compared with Message.what; CNMKLocationMgr.handleMessage uses
	 * MSG_LOCATION_UPDATE, and handleMessage here uses only MSG_NETWORK_STATE and
	 * MSG_PERMISSION_STATE.
	 */
	static int MSG_NETWORK_STATE = 0;
	static int MSG_PERMISSION_STATE = 1;
	static int MSG_LOCATION_UPDATE = 2;
	static int MSG_MAP_READY = 3;
	static int MSG_POI_RESULT = 4;
	static int MSG_ROUTE_READY = 5;
	static int MSG_CATEGORY_RESULT = 6;
	static int MSG_CITY_RESULT = 7;
	static int MSG_NAVI_STOP = 8;
	static int MSG_TRAFFIC_UPDATE = 9;
	static int MSG_MAP_UPDATE = 10;
	static int MSG_GEOCODING_RESULT = 11;
	static int MSG_REVERSE_GEOCODING_RESULT = 12;
	static int MSG_ADMIN_RESULT = 13;
	static int MSG_POI_AROUND_RESULT = 14;
	static int MSG_ENCRYPTION_RESULT = 16;
	static int MSG_HOTPOINT_CLEARED = 17;
	static int MSG_DONE = 18;
	/**
	 * Selects the map language; loadConfig and changeLanguage compare it with zhmapcache and
	 * enmapcache.
	 */
	String mapCacheName = "zhmapcache";
	String mapUrl = "";
	String zhMapUrl = "";
	String enMapUrl = "";
	CNMKManager owner = null;
	private boolean started = false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float screenDensity = 1F;
	private int screenDpi = 0;
	private String deviceId = "";
	private String subscriberId = "";
	private String deviceModel = "";
	private String sdkVersion = "";
	private String absolutePath = "";
	private TelephonyManager telephonyManager = null;
	private String appName = null;
	/**
	 * Runs posted tasks such as NetworkCheckTask; init starts it and destroy stops it.
	 */
	private MessageThreadManager requestHelper = new MessageThreadManager();
	private ICNMKGeneralListener listener = null;
	boolean permissionGranted = false;
	String sdPath = null;
	/**
	 * sendMessage delivers through this handler.
	 */
	final Handler handler = new ManagerMessageHandler(this);
	private CNMKMapView mapView;
	CNMKMapMgr mapMgr;

	/**
	 * loadConfig and initDeviceInfo both read CNMKAPImgr.mAppContext, so it must be set before
	 * construction; mapMgr is created last, with the view and this manager.
	 */
	public CNMKManager(CNMKMapView view) {
		this.loadConfig();
		this.initDeviceInfo();
		this.mapView = view;
		this.mapMgr = new CNMKMapMgr(this.mapView, this);
	}

	/**
	 * Sets static endpoints shared by other managers. getProperty yields null for a missing key.
	 * mapUrl is the map URL for the language in mapCacheName at call time. From the constructor,
	 * that is the initial zhmapcache, and the English URL is loaded too for changeLanguage.
	 */
	private void loadConfig() {
		Properties properties = new Properties();

		try {
			InputStream stream = CNMKAPImgr.mAppContext.getAssets().open("cnmk_conf.properties");
			properties.load(stream);
			// "${cscxy.server}" in a value stands for the app's server setting.
			String server = System.getProperty("cscxy.server", "http://127.0.0.1:8090");
			for (String name : properties.stringPropertyNames()) {
				properties.setProperty(name, properties.getProperty(name).replace("${cscxy.server}", server));
			}
			CNMKAnnoteCoreEngine.baseUrl = properties.getProperty("TRAFFIC_TILE_API_URL");
			DtmTileCache.basePath = properties.getProperty("VECTOR_API_URL");
			CNMKHotPointEngine.HOTPOINT_API_URL = properties.getProperty("HOTPOINT_API_URL");
			if (this.mapCacheName.equals("zhmapcache")) {
				this.mapUrl = properties.getProperty("ZH_MAP_API_URL");
				this.zhMapUrl = this.mapUrl;
				this.enMapUrl = properties.getProperty("EN_MAP_API_URL");
			} else {
				this.mapUrl = properties.getProperty("EN_MAP_API_URL");
				this.enMapUrl = this.mapUrl;
			}

			CNMKSearchMgr.urlPrefix = properties.getProperty("SERVICE_API_URL");
			// These values are fixed here rather than read from the file.
			CNMKLocationMgr.basePath = "";
			CNMKMapMgr.defaultText = "";
			CNMKAnnoteCoreEngine.codeAreaData = "110000,39.525275607639,115.875013020833,40.384767795139,116.999995659722";
			CNMKAnnoteCoreEngine.offlineMode = false;
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prefers a cenmapapi folder on external storage, created if absent, and otherwise uses the
	 * app's internal files directory. Telephony ids and build details keep their empty defaults
	 * when no TelephonyManager is returned.
	 */
	private void initDeviceInfo() {
		this.sdPath = CNMKCommon.getSDPath();
		if (this.sdPath != null) {
			this.absolutePath = this.sdPath + "/cenmapapi";
			File file = new File(this.sdPath + "/cenmapapi" + "/");
			if (!file.exists()) {
				file.mkdir();
			}
		} else {
			this.absolutePath = CNMKAPImgr.mAppContext.getFilesDir().getAbsolutePath();
		}

		this.telephonyManager = (TelephonyManager) CNMKAPImgr.mAppContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (this.telephonyManager != null) {
			this.deviceId = this.telephonyManager.getDeviceId();
			this.subscriberId = this.telephonyManager.getSubscriberId();
			this.deviceModel = Build.MODEL;
			this.sdkVersion = android.os.Build.VERSION.SDK;
		}

		Display display = ((WindowManager) CNMKAPImgr.mAppContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		this.screenDensity = metrics.density;
		// densityDpi is read by reflection only on SDK levels above 3; older levels and any
		// reflection failure fall back to 160.
		if (Integer.parseInt(Build.VERSION.SDK) > 3) {
			try {
				Class clazz = Class.forName("android.util.DisplayMetrics");
				Field field = clazz.getField("densityDpi");
				this.screenDpi = field.getInt(metrics);
			} catch (Exception e) {
				e.printStackTrace();
				this.screenDpi = 160;
			}
		} else {
			this.screenDpi = 160;
		}

		// On any failure the app label stays null.
		try {
			this.appName = CNMKAPImgr.mAppContext.getPackageManager().getPackageInfo(CNMKAPImgr.mAppContext.getPackageName(), 0)
					.applicationInfo.loadLabel(CNMKAPImgr.mAppContext.getPackageManager()).toString();
		} catch (Exception e) {
			Log.d("vallavia", e.getMessage());
			this.appName = null;
		}

	}

	private void registerCallbacks() {
		this.requestHelper.post(new NetworkCheckTask(this));
	}

	public static boolean isNetworkConn() {
		ConnectivityManager connManager = (ConnectivityManager) CNMKAPImgr.mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when there is no active network.
		return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
	}

	MessageThreadManager getRequestHelper() {
		return this.requestHelper;
	}

	void sendMessage(int msgId, Object msgObj) {
		this.handler.obtainMessage(msgId, msgObj).sendToTarget();
	}

	/**
	 * Returns true for the permission and network messages even when no listener is set, and false
	 * for any other id; msg.obj must be an Integer. A value of 0 or more enables mapMgr before the
	 * listener is told, and a negative value is passed on without enabling.
	 */
	boolean handleMessage(Message msg) {
		boolean result = false;
		if (msg.what == MSG_PERMISSION_STATE) {
			if (this.listener != null) {
				if ((Integer) msg.obj > -1) {
					this.onPermissionGranted();
				}

				this.listener.onGetPermissionState((Integer) msg.obj);
			}

			result = true;
		} else if (msg.what == MSG_NETWORK_STATE) {
			if (this.listener != null) {
				if ((Integer) msg.obj > -1) {
					this.onNetworkChanged();
				}

				this.listener.onGetNetworkState((Integer) msg.obj);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Both callbacks mark permission as granted, which isPermissionOk then reports, and enable
	 * mapMgr.
	 */
	void onPermissionGranted() {
		this.permissionGranted = true;
		this.mapMgr.enable();
	}

	void onNetworkChanged() {
		this.permissionGranted = true;
		this.mapMgr.enable();
	}

	/**
	 * Only en and zh change anything; mapUrl takes the URL cached by loadConfig. A null language
	 * throws NullPointerException.
	 */
	public void changeLanguage(String language) {
		if (language.equals("en")) {
			this.mapCacheName = "enmapcache";
			this.mapUrl = this.enMapUrl;
		}

		if (language.equals("zh")) {
			this.mapCacheName = "zhmapcache";
			this.mapUrl = this.zhMapUrl;
		}
	}

	/**
	 * Stops first if started, then drops the listener, stops requestHelper and releases mapMgr;
	 * always returns 0.
	 */
	public int destroy() {
		if (this.started) {
			this.stop();
		}

		this.listener = null;
		this.requestHelper.stop();
		this.mapMgr.release();
		this.permissionGranted = false;
		return 0;
	}

	public String getAbsolutePath() {
		return this.absolutePath;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public CNMKMapMgr getMapMgr() {
		return this.mapMgr;
	}

	public float getScreenDensity() {
		return this.screenDensity;
	}

	public int getScreenDesityDpi() {
		return this.screenDpi;
	}

	public int getScreenHeight() {
		return this.screenHeight;
	}

	public int getScreenWidth() {
		return this.screenWidth;
	}

	public String getStrModel() {
		return this.deviceModel;
	}

	public String getStrSDK() {
		return this.sdkVersion;
	}

	public String getSubscriberId() {
		return this.subscriberId;
	}

	/**
	 * A null secretKey returns -1 and changes nothing. Otherwise the listener is stored and a
	 * network check posted; unlike init, this neither starts requestHelper nor initialises mapMgr.
	 */
	public int handInit(String secretKey, ICNMKGeneralListener listener) {
		int result = 0;
		if (secretKey == null) {
			result = -1;
		} else {
			this.started = false;
			this.listener = listener;
			this.registerCallbacks();
		}

		return result;
	}

	/**
	 * Starts requestHelper before posting the network check, and clears started so the next start
	 * calls mapMgr.start again.
	 */
	public int init() {
		this.started = false;
		this.requestHelper.start();
		this.mapMgr.init(this.mapView);
		this.registerCallbacks();
		return 0;
	}

	public boolean isPermissionOk() {
		return this.permissionGranted;
	}

	/**
	 * Releases and reinitialises mapMgr on the same view.
	 */
	public void mMapMgrInit() {
		this.mapMgr.release();
		this.mapMgr.init(this.mapView);
	}

	/**
	 * started becomes true whatever mapMgr.start returns, so a repeat call returns 0 without
	 * starting again.
	 */
	public int start() {
		int result;
		if (this.started) {
			result = 0;
		} else {
			result = this.mapMgr.start();
			this.started = true;
		}

		return result;
	}

	/**
	 * Does nothing and returns 0 unless started; otherwise returns the value of
	 * requestHelper.resume().
	 */
	public int stop() {
		int result = 0;
		if (this.started) {
			this.mapMgr.stop();
			result = this.requestHelper.resume();
			this.started = false;
		}

		return result;
	}
}
