/*
 * Lets the user name a new route and tick cameras from the backend's full camera list, then saves
 * the route. LoadCameraTask fills the cameras list and the adapter in the same order, so one list
 * position indexes both. save joins the ticked cameras' poiids with commas in list order. SaveTask
 * sends them with the name and this device's id, and closes the screen on success. Both tasks open
 * the progress dialog in onPreExecute and close it in onPostExecute.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.model.Vms;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.cscxy.webserver.UserRouteWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Creates a route: its name and the cameras it passes, ticked from the backend's camera list in
 * list order, saved for this device.
 */
public class MyRoute_Step1Activity extends BaseActivity {
	private EditText etRouteName;
	private ListView lvCameras;
	/**
	 * Starts empty, so a save made before loading finishes finds nothing ticked; the loaded list
	 * replaces it as a whole.
	 */
	private List<Vms> cameras = new ArrayList<Vms>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_myroute_step1);
		setTitle("创建我的路线");
		etRouteName = (EditText) findViewById(R.id.etRouteName);
		lvCameras = (ListView) findViewById(R.id.lvCameras);
		// Rows hold plain strings; onPostExecute adds one string for each loaded camera.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		lvCameras.setAdapter(adapter);
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		new LoadCameraTask().execute("");
	}

	private void save() {
		String name = etRouteName.getText().toString().trim();
		StringBuilder poiids = new StringBuilder();
		// Positions that were never ticked are absent from the array and read as false.
		SparseBooleanArray checked = lvCameras.getCheckedItemPositions();
		for (int i = 0; i < cameras.size(); i++) {
			if (checked.get(i)) {
				// The comma goes only before the second and later ids; for example, ticked poiids
				// 12 and 15 give "12,15".
				poiids.append(poiids.length() > 0 ? "," : "").append(cameras.get(i).getPoiid());
			}
		}
		// The name is checked first, so when both are missing only the name prompt is shown.
		if (name.length() == 0) {
			showShortToast("请填写路线名称");
		} else if (poiids.length() == 0) {
			showShortToast("请选择路线经过的快拍");
		} else {
			// SaveTask reads params[0] as the name and params[1] as the joined poiids.
			new SaveTask().execute(name, poiids.toString());
		}
	}

	class LoadCameraTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return new PoiWS(MyRoute_Step1Activity.this).fetchAllCamera();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				// Replaces the list, while the adapter is only ever added to; the task runs once,
				// from onCreate, so positions in the two stay aligned.
				cameras = JsonTransfer.fromJson(result, new TypeToken<List<Vms>>() {
				}.getType());
				for (Vms v : cameras) {
					// Each row shows the camera's name followed by its road name in full-width
					// parentheses.
					adapter.add(v.getPoiname() + "（" + v.getRoadname() + "）");
				}
			} else if (result == null) {
				showShortToast("加载超时，请重试");
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("正在加载快拍");
		}
	}

	class SaveTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// The device id is what ties the saved route to this device.
			String totaldeviceid = CommonMethod.getAppSysDeviceUID(MyRoute_Step1Activity.this);
			return new UserRouteWS(MyRoute_Step1Activity.this).saveRoute(totaldeviceid, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				showShortToast("路线已保存");
				// The screen closes only after the save is confirmed.
				finish();
			} else if (result == null) {
				showShortToast("请求超时，请重试");
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIOSProgressDialog("正在保存路线");
		}
	}
}
