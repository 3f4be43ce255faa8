/*
 * Home screen: on creation it picks a day or night background, wires ten navigation buttons,
 * scales widgets to a 640-pixel-wide design, checks for updates, registers the device and starts
 * location updates. Two background tasks fetch weather and fuel prices. Each task first shows the
 * values cached in the private shared preferences, then overwrites them with the fresh reply and
 * saves that back, so a failed fetch leaves the last good values on screen. The isDay flag set by
 * setBG decides which weather icon URL is used. The public static lon, lat and isForeground fields
 * carry location and visibility for other code to read.
 */
package com.belrero.cscxy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;
import com.belrero.cscxy.common.AppConfig;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.webserver.CommonWS;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.cscxy.webserver.XmlWS;
import com.belrero.cxy.sql.AppConfigDAL;
import com.belrero.util.DensityHelper;
import com.belrero.util.DialogHelper;
import com.belrero.util.SystemUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity 
{
	/**
	 * Last known coordinates, copied in by onLocation; they are public statics so any class can
	 * read them, and they stay 0.0 until the first fix arrives.
	 */
	public static double lon,lat = 0.0;
	/**
	 * True between onResume and onPause, so other code can tell whether this screen is in front.
	 */
	public static boolean isForeground = false;
	// 定义ui属性
	private RelativeLayout mainRelativeLayout;
	private ImageView nightImageView,dayImageView;
	private ImageView imageView1,imageView2;
	private TextView textDate,textTemperature,textprice0,textprice90
	,textprice93,textprice97,textIsClean,textWeatherInfo;
	private ImageView wt_imaView;
	private Button btnSetting,btnSimplemap,btnVms,
	btnNearCCTV,btnTrafficInfo,btnMyRoute,
	btnBaozhang,btnBusinessnetpoint,btnBaoliao,
	btnRoadmap;

	// 定义变量
	private SharedPreferences mySharedPreferences;
	private getWeatherTask wTask;
	private getOilTask oTask;
	private PoiWS wws;
	private XmlWS ws;
	/**
	 * Set by setBG before init starts the weather task; the task reads it to choose the day or the
	 * night icon URL from the forecast.
	 */
	private Boolean isDay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setBaseContentLayoutWithoutTitle(R.layout.activity_main);

		// Private preferences file that caches the last weather and fuel values between runs, so
		// the screen has something to show before the network replies.
		this.mySharedPreferences = getSharedPreferences(AppConfig.Default_SharedPreferencesName,Activity.MODE_PRIVATE);
		// Order matters: setBG fixes isDay before init starts the weather task, and init must
		// assign the view fields before ajustLayout reads their layout params.
		setBG();
		init();
		ajustLayout();
		checkUpdate();
		register();
		
		// Fixes are delivered to onLocation, which copies them into lon and lat.
		startLocation();
	}

	@Override
	protected void onLocation(BDLocation location) {
		super.onLocation(location);
		lon = location.getLongitude();
		lat = location.getLatitude();
	}
	/**
	 * Chooses the background from CommonMethod.isNight and records the result in isDay for the
	 * later weather icon choice.
	 */
	private void setBG() {
		this.mainRelativeLayout = (RelativeLayout)findViewById(R.id.main);
		if(CommonMethod.isNight()){
			isDay = false;
			mainRelativeLayout.setBackgroundResource(R.drawable.bg_main1);
		}else{
			isDay = true;
			mainRelativeLayout.setBackgroundResource(R.drawable.bg_main2);
		}
	}

	/**
	 * Looks up the views, attaches the shared click listener to each button, then starts the
	 * weather and fuel tasks; the tasks' onPostExecute writes into the text views assigned above,
	 * so those lookups must come first.
	 */
	private void init() {
		wws = new PoiWS(this);
		ws = new XmlWS(this);
		this.textDate = ((TextView)findViewById(R.id.wt_textDate));
		this.textTemperature = ((TextView)findViewById(R.id.wt_textTemperature));
		this.textprice0 = ((TextView)findViewById(R.id.wt_textprice0));
		this.textprice90 = ((TextView)findViewById(R.id.wt_textprice90));
		this.textprice93 = ((TextView)findViewById(R.id.wt_textprice93));
		this.textprice97 = ((TextView)findViewById(R.id.wt_textprice97));
		this.textIsClean = ((TextView)findViewById(R.id.wt_textIsClean));
		this.wt_imaView = ((ImageView)findViewById(R.id.wt_image));
		this.textWeatherInfo = ((TextView)findViewById(R.id.wt_weatherInfo));

		this.imageView1 = ((ImageView)findViewById(R.id.imageView1));
		this.imageView2 = ((ImageView)findViewById(R.id.imageView2));


		this.btnSetting = ((Button)findViewById(R.id.btnSetting));
		this.btnSimplemap = ((Button)findViewById(R.id.btnSimplemap));
		this.btnVms = ((Button)findViewById(R.id.btnVms));
		this.btnNearCCTV = ((Button)findViewById(R.id.btnNearCCTV));
		this.btnTrafficInfo = ((Button)findViewById(R.id.btnTrafficInfo));
		this.btnMyRoute = ((Button)findViewById(R.id.btnMyRoute));
		this.btnBaozhang = ((Button)findViewById(R.id.btnBaozhang));
		this.btnBusinessnetpoint = ((Button)findViewById(R.id.btnBusinessnetpoint));
		this.btnBaoliao = ((Button)findViewById(R.id.btnBaoliao));
		this.btnRoadmap = ((Button)findViewById(R.id.btnRoadmap));

		this.btnSetting.setOnClickListener(clickListener);
		this.btnSimplemap.setOnClickListener(clickListener);
		this.btnVms.setOnClickListener(clickListener);
		this.btnNearCCTV.setOnClickListener(clickListener);
		this.btnTrafficInfo.setOnClickListener(clickListener);
		this.btnMyRoute.setOnClickListener(clickListener);
		this.btnBaozhang.setOnClickListener(clickListener);
		this.btnBusinessnetpoint.setOnClickListener(clickListener);
		this.btnBaoliao.setOnClickListener(clickListener);
		this.btnRoadmap.setOnClickListener(clickListener);
		wTask = new getWeatherTask(); 
		wTask.execute(""); 

		oTask = new getOilTask(); 
		oTask.execute(""); 
	}
	// 按 640 像素宽的设计稿比例缩放各控件
	private void ajustLayout() {
		// rate is design pixels per screen pixel: on a 720-pixel-wide screen rate = 640/720 ≈
		// 0.889, so imageView1 becomes 113/0.889 ≈ 127 by 114/0.889 ≈ 128 pixels, with the int
		// cast truncating.
		double rate = 640.0/DensityHelper.getScreenWidth(this);
		// Params are edited in place without requestLayout; the new sizes still apply because this
		// runs in onCreate, before the first layout pass.
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) imageView1.getLayoutParams();
		lParams.width = (int)(113.0/rate);
		lParams.height = (int)(114.0/rate);

		lParams = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
		lParams.width = (int)(325.0/rate);
		lParams.height = (int)(57.0/rate);

		lParams = (RelativeLayout.LayoutParams) btnSetting.getLayoutParams();
		lParams.width = (int)(54.0/rate);
		lParams.height = (int)(54.0/rate);

		// These nine buttons' params are cast to LinearLayout.LayoutParams, so they must be
		// children of a LinearLayout. All nine get the same 183 by 168 design size, which comes to
		// about 308 by 283 pixels on a 1080-pixel-wide screen.
		android.widget.LinearLayout.LayoutParams lParams2;
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnSimplemap.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnBaoliao.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnBaozhang.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnRoadmap.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnBusinessnetpoint.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnMyRoute.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnTrafficInfo.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnNearCCTV.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
		lParams2 = (android.widget.LinearLayout.LayoutParams) btnVms.getLayoutParams();
		lParams2.width = (int)(183.0/rate);
		lParams2.height = (int)(168.0/rate);
	}

	private void checkUpdate() {
		CommonMethod.checkUpdate(this, false);
	}

	/**
	 * One listener serves all ten buttons: it matches the view id, records an analytics event with
	 * that button's own id string, then opens the matching screen; any other id does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSetting) {
				MobclickAgent.onEvent(MainActivity.this, "10");
				openActivity(SettingActivity.class);
			} else if (v.getId() == R.id.btnSimplemap) {
				MobclickAgent.onEvent(MainActivity.this, "1");
				openActivity(SimpleMapActivity.class);
			} else if (v.getId() == R.id.btnVms) {
				MobclickAgent.onEvent(MainActivity.this, "2");
				openActivity(VmsActivity.class);
			} else if (v.getId() == R.id.btnNearCCTV) {
				MobclickAgent.onEvent(MainActivity.this, "4");
				openActivity(CCTVActivity.class);
			} else if (v.getId() == R.id.btnTrafficInfo) {
				MobclickAgent.onEvent(MainActivity.this, "5");
				openActivity(TrafficInfoActivity.class);
			} else if (v.getId() == R.id.btnMyRoute) {
				MobclickAgent.onEvent(MainActivity.this, "7");
				openActivity(MyRoute_MainActivity.class);
			} else if (v.getId() == R.id.btnBaozhang) {
				MobclickAgent.onEvent(MainActivity.this, "8");
				openActivity(QueryInformationActivity.class);
			} else if (v.getId() == R.id.btnBusinessnetpoint) {
				MobclickAgent.onEvent(MainActivity.this, "9");
				openActivity(BusinessNetPointActivity.class);
			} else if (v.getId() == R.id.btnBaoliao) {
				MobclickAgent.onEvent(MainActivity.this, "6");
				openActivity(BaoLiaoActivity.class);
			} else if (v.getId() == R.id.btnRoadmap) {
				MobclickAgent.onEvent(MainActivity.this, "3");
				openActivity(RoadMapActivity.class);
			} 
		}
	};

	/**
	 * Fetches the fuel price text off the main thread; onPostExecute then runs on the main thread,
	 * where it may touch the views.
	 */
	class getOilTask extends AsyncTask<String, String, String>
	{
		protected String doInBackground(String... url)
		{
			return ws.get_OilPrice();//获取油价
		}

		protected void onPostExecute(String res)
		{
			// Cached prices are shown first. If the reply fails to parse, the JSONException skips
			// the rest, so the cached text stays and the preferences are not overwritten. On a
			// first run with no cache the labels read like "93# " until a good reply arrives.
			try {
				String b93 = mySharedPreferences.getString("b93", "");
				String b97 = mySharedPreferences.getString("b97", ""); 
				String b90 = mySharedPreferences.getString("b90", "");
				String b0 = mySharedPreferences.getString("b0", "");
				textprice0.setText(" 0# "+b0);
				textprice90.setText("90# "+b90);
				textprice93.setText("93# "+b93);
				textprice97.setText("97# "+b97);
				// Expects a top-level object whose result object holds string fields b0, b90, b93
				// and b97; any missing key throws before anything is saved.
				JSONObject json_result = new JSONObject(res);
				JSONObject result = json_result.getJSONObject("result");
				b93 = result.getString("b93"); 
				b97 = result.getString("b97"); 
				b90 = result.getString("b90");
				b0 = result.getString("b0");
				textprice0.setText(" 0# "+b0);
				textprice90.setText("90# "+b90);
				textprice93.setText("93# "+b93);
				textprice97.setText("97# "+b97);

				//保存
				SharedPreferences.Editor sharedata = mySharedPreferences.edit();
				sharedata.putString("b93", b93); 
				sharedata.putString("b97", b97); 
				sharedata.putString("b90", b90);
				sharedata.putString("b0", b0);
				// commit writes synchronously on the main thread; these four keys are what the
				// next launch shows before its own reply arrives.
				sharedata.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class getWeatherTask extends AsyncTask<String, String, JSONObject>
	{
		protected JSONObject doInBackground(String... url)
		{
			return wws.fetchWeatherForecast();
		}

		protected void onPostExecute(JSONObject jsonObj)
		{
			if (jsonObj == null) jsonObj = new JSONObject(); // no reply: only the cache shows
			try {
				// A status of "no" gets a toast. If the status key is missing, the exception is
				// only logged and the code still goes on to show the cache below.
				if(jsonObj.getString("status").equalsIgnoreCase("no"))
				{
					showLongToast("网络不稳定，无法加载天气");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Cache first, then fresh data, as in the fuel task; a parse failure anywhere below
			// leaves the cached text and skips both saving and the icon download.
			try {
				String date = mySharedPreferences.getString("wt_date", ""); 
				String temperature = mySharedPreferences.getString("wt_temperature", ""); 
				String cleanCar = mySharedPreferences.getString("wt_cleanCar", ""); 
				String weatherInfo = mySharedPreferences.getString("wt_weatherInfo", ""); 
				// The cached date is cut to its first 9 characters, but only when it is longer
				// than 9; a shorter cached date leaves the view unchanged.
				if(date.length()>9){
					textDate.setText(date.substring(0,9));
				}
				textTemperature.setText(temperature);
				textIsClean.setText(cleanCar+"洗车");
				textWeatherInfo.setText(weatherInfo);

				// Path read: results[0].weather_data[0] supplies the date, both icon URLs, the
				// temperature and the weather text, and results[0].index[1].zs supplies the wash
				// advice shown before 洗车.
				JSONArray array_result = jsonObj.getJSONArray("results"); 
				JSONObject json_obj0 = (JSONObject)array_result.get(0); 
				JSONArray array_weather_data = json_obj0.getJSONArray("weather_data");
				JSONObject json_obj1 = (JSONObject)array_weather_data.get(0);
				date = json_obj1.getString("date");
				String imageUrl;
				if(isDay){
					imageUrl = json_obj1.getString("dayPictureUrl");
				}else{
					imageUrl = json_obj1.getString("nightPictureUrl");
				}
				temperature = json_obj1.getString("temperature");
				weatherInfo = json_obj1.getString("weather");
				JSONArray array_index_data = json_obj0.getJSONArray("index"); 
				JSONObject json_obj2 = (JSONObject)array_index_data.get(1);
				cleanCar = json_obj2.getString("zs");

				textDate.setText(date.substring(0,9));
				textTemperature.setText(temperature);
				textIsClean.setText(cleanCar+"洗车");
				textWeatherInfo.setText(weatherInfo);

				//保存
				SharedPreferences.Editor sharedata = mySharedPreferences.edit();
				sharedata.putString("wt_date", date);
				sharedata.putString("wt_temperature", temperature); 
				sharedata.putString("wt_cleanCar", cleanCar); 
				sharedata.putString("wt_weatherInfo", weatherInfo); 
				sharedata.commit();

				// 下载并显示天气图标 (on a thread of its own: the main thread may not use the network)
				final String iconUrl = imageUrl;
				new Thread() {
					public void run() {
						try{
							URL myFileURL = new URL(iconUrl);
							HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
							// Only the connect timeout is set here, to 6000 ms.
							conn.setConnectTimeout(6000);
							conn.setDoInput(true);
							conn.setUseCaches(false);
							InputStream is = conn.getInputStream();
							final Bitmap bitmap = BitmapFactory.decodeStream(is);
							is.close();
							// The bitmap is decoded on the worker thread, and post hands it to the
							// main thread, which alone may change the view.
							wt_imaView.post(new Runnable() {
								public void run() {
									wt_imaView.setImageBitmap(bitmap);
								}
							});
						}catch(Exception e){
							e.printStackTrace();             
						}
					}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace(); 
			} 
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		MainActivity.isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		MainActivity.isForeground = false;
		super.onPause();
	}

	/**
	 * Starts device registration in the background; RegisterTask.onPostExecute handles the reply.
	 */
	private void register() {
		new RegisterTask().execute("");
	}

	class RegisterTask extends AsyncTask<String, String, JSONObject>
	{
		/**
		 * Sends the device id from SystemUtil to the registration call, off the main thread.
		 */
		protected JSONObject doInBackground(String... url)
		{
			CommonWS cws = new CommonWS(MainActivity.this);
			return cws.androidRegister(SystemUtil.getDeviceId(MainActivity.this));
		}

		protected void onPostExecute(JSONObject jsonObj)
		{
			// uid stays null when there is no reply or when data.totaldeviceid is missing, and
			// then nothing is stored.
			String uid = null;
			if (jsonObj != null) {
				try {
					JSONObject obj = jsonObj.getJSONObject("data");
					uid = obj.getString("totaldeviceid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(uid!=null&&!uid.equals(""))
			{
				AppConfigDAL configDAL = new AppConfigDAL(MainActivity.this);
				// Stores the returned id under the DeviceUID key through AppConfigDAL, and only
				// for a non-empty id.
				configDAL.insert("DeviceUID", uid);
				super.onPostExecute(jsonObj);
			}
		}
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// A repeat count of 0 means holding Back shows the exit dialog only once. Back is not
		// passed on to super, which would leave without asking.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) 
		{ 
			DialogHelper.showLogoutAlert(this,2,"退出\"长沙出行易\"");
			return true;
		} 
		return super.onKeyDown(keyCode, event); 
	}

}
