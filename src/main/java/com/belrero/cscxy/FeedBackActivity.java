/*
 * Collects a suggestion and an optional email and uploads them with the device UID. The submit
 * button runs verifySugest, and only valid input starts SubmitTask, which shows a progress dialog,
 * calls CommonWS.uploadSuggestion in the background and then reports the outcome.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.webserver.CommonWS;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	private EditText etSugest;
	private EditText etEmail;
	private Button btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_feedback);
		init();
	};

	private void init() {
		etSugest = (EditText) findViewById(R.id.etFeedback);
		etEmail = (EditText) findViewById(R.id.etEmail);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		setTitle("意见反馈");
	}

	private void submit() {
		if (verifySugest()) {
			new SubmitTask().execute("");
		}
	}

	/**
	 * Three cases apply: an empty suggestion gets an error, one over 100 characters gets a
	 * different error, and 1 to 100 characters passes. For example, 101 characters is rejected and
	 * 100 is accepted; the email field is never checked.
	 */
	private boolean verifySugest() {
		boolean valid = false;
		if (etSugest.getText().length() == 0) {
			// The error text is wrapped in a black font tag through Html.fromHtml, so the popup
			// shows black text.
			etSugest.setError(Html.fromHtml("<font color='black'>请先填写建议再提交</font>"));
		} else if (etSugest.getText().length() > 100) {
			etSugest.setError(Html.fromHtml("<font color='black'>建议请控制在100字以内</font>"));
		} else {
			valid = true;
		}
		return valid;
	}

	class SubmitTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			// Both fields are read when the task runs, not when submit was pressed.
			CommonWS ws = new CommonWS(FeedBackActivity.this);
			return ws.uploadSuggestion(
					etSugest.getText().toString(),
					CommonMethod.getAppSysDeviceUID(FeedBackActivity.this),
					etEmail.getText().toString());
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog(
					"正在提交您的意见...", FeedBackActivity.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			DialogHelper.closeIOSProgressDialog();
			// On success both fields are cleared so the same text is not sent again; on any other
			// reply, including null, the msg field from the result is toasted.
			if (JsonUtil.GetJsonStatu(jo)) {
				etEmail.setText("");
				etSugest.setText("");
				showShortToast("您的意见已提交，谢谢反馈!");
			} else {
				showShortToast(JsonUtil.GetString(jo, "msg"));
			}
			super.onPostExecute(jo);
		}
	}
}
