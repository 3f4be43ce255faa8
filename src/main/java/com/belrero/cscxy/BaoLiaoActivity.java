/*
 * Collects a road report and sends it through one of three upload calls, chosen by the checked
 * radio button. onCreate builds the form and starts the location client. onLocation later fills
 * longitude and latitude, and onActivityResult fills imagedata with the chosen picture as Base64.
 * submit checks the kind and the place; SubmitTask then copies the form on the main thread,
 * uploads off it, and on success clears the text fields and the photo. A fix or photo that has not
 * arrived is sent as an empty string.
 */
package com.belrero.cscxy;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.baidu.location.BDLocation;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.webserver.UserUploadWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * User report: congestion, device fault or traffic crash, with its subtype, the place, a remark,
 * an optional photo from the device and the device's position, sent through UserUploadWS.
 */
public class BaoLiaoActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise the picture picker's result.
	 */
	private static final int PICK_PHOTO = 1;

	// The road map's labels for the report subtypes.
	private String[] keys = { "行车缓慢", "严重拥堵", "车辆起火", "碰撞追尾", "人员伤亡",
			"车辆故障", "超员超载", "道路管制" };
	/**
	 * Sent as the subtype and matched to keys by index, because the spinner's selected position
	 * indexes this array. Both arrays must keep the same length and order; for example position 1
	 * sends "302".
	 */
	private String[] values = { "301", "302", "303", "304", "305", "306", "307",
			"308" };

	private RadioGroup rgKind;
	private Spinner spSubtype;
	private EditText etPlace;
	private EditText etCode;
	private EditText etPhone;
	private EditText etRemark;
	private ImageView ivPhoto;
	/**
	 * Empty until a photo is read, and reset to empty after a successful submit, so the next
	 * report goes without a photo.
	 */
	private String imagedata = "";
	/**
	 * Both stay empty until the first location fix arrives.
	 */
	private String longitude = "";
	private String latitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_baoliao);
		init();
		startLocation();
	}

	private void init() {
		setTitle("我要报料");
		rgKind = (RadioGroup) findViewById(R.id.rgKind);
		spSubtype = (Spinner) findViewById(R.id.spSubtype);
		etPlace = (EditText) findViewById(R.id.etPlace);
		etCode = (EditText) findViewById(R.id.etCode);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etRemark = (EditText) findViewById(R.id.etRemark);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, keys);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSubtype.setAdapter(adapter);
		rgKind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the device-fault kind shows the code field, and only the crash kind shows
				// the phone field. Hidden fields keep their text, but doInBackground sends each
				// one only for its own kind.
				etCode.setVisibility(checkedId == R.id.rbDeviceError ? View.VISIBLE : View.GONE);
				etPhone.setVisibility(checkedId == R.id.rbTrafficCrash ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_GET_CONTENT with an image type lets a picker app return a content URI,
				// which onActivityResult reads.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onLocation(BDLocation location) {
		super.onLocation(location);
		// Stored as strings because the upload calls take strings. BaseActivity stops the client
		// after this fix, so the position is the one from this fix alone.
		longitude = String.valueOf(location.getLongitude());
		latitude = String.valueOf(location.getLatitude());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no URI, leaves any earlier photo in place.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the whole stream into memory in 8192-byte chunks; read returns -1 at the end
			// of the stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] photo = out.toByteArray();
			// NO_WRAP keeps the Base64 text on a single line.
			imagedata = Base64.encodeToString(photo, Base64.NO_WRAP);
			// The same bytes are decoded for the preview; decodeByteArray returns null for bytes
			// it cannot decode, which leaves the preview empty.
			ivPhoto.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
			ivPhoto.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// If the URI cannot be opened or read, imagedata keeps its earlier value and only the
			// toast is shown.
			e.printStackTrace();
			showShortToast("无法读取照片");
		}
	}

	private void submit() {
		// RadioGroup returns -1 when no button is checked.
		if (rgKind.getCheckedRadioButtonId() == -1) {
			showShortToast("请选择报料类型");
		} else if (etPlace.getText().toString().trim().equals("")) {
			etPlace.setError("请填写地点");
		} else {
			// doInBackground ignores this argument.
			new SubmitTask().execute("");
		}
	}

	class SubmitTask extends AsyncTask<String, String, JSONObject> {
		private int kind;
		private String subtype, place, code, phone, remark;

		@Override
		protected void onPreExecute() {
			// Read here on the main thread because doInBackground must not touch views.
			kind = rgKind.getCheckedRadioButtonId();
			subtype = values[spSubtype.getSelectedItemPosition()];
			place = etPlace.getText().toString();
			code = etCode.getText().toString();
			phone = etPhone.getText().toString();
			remark = etRemark.getText().toString();
			DialogHelper.showIOSProgressDialog("正在提交您的报料...", BaoLiaoActivity.this);
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserUploadWS ws = new UserUploadWS(BaoLiaoActivity.this);
			String uid = CommonMethod.getAppSysDeviceUID(BaoLiaoActivity.this);
			// Any checked id other than the device-fault and crash buttons falls through to the
			// congestion upload.
			if (kind == R.id.rbDeviceError) {
				return ws.uploadDeviceError(uid, subtype, place, imagedata, longitude, latitude, code, remark);
			} else if (kind == R.id.rbTrafficCrash) {
				// The crash upload takes one more argument than the others, passed here as an
				// empty string.
				return ws.uploadTrafficCrash(uid, subtype, place, imagedata, longitude, latitude, "", phone, remark);
			}
			return ws.uploadCongestionReport(uid, subtype, place, imagedata, longitude, latitude, remark);
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			DialogHelper.closeIOSProgressDialog();
			// On success only the text fields and the photo are cleared; the kind and subtype
			// selections stay as they were. On failure the reply's "msg" is shown.
			if (JsonUtil.GetJsonStatu(jo)) {
				etPlace.setText("");
				etCode.setText("");
				etPhone.setText("");
				etRemark.setText("");
				imagedata = "";
				ivPhoto.setVisibility(View.GONE);
				showShortToast("您的报料已提交，谢谢!");
			} else {
				showShortToast(JsonUtil.GetString(jo, "msg"));
			}
			super.onPostExecute(jo);
		}
	}
}
