/*
 * Collects the dl_name, dl_idnumber and dl_archives text and queries XmlWS.writeGetJSZ_INFO with
 * the dl_idnumber text alone. DrivingLicenseQueryActivity opens only when the returned xm and dabh
 * match the typed name and archive text. The click listener checks that all three fields are
 * filled, and the task runs the lookup off the UI thread behind a progress dialog. onPostExecute
 * runs text fields through XmlWS.changeToGBK before it compares them and builds the bundle.
 */
package com.belrero.cscxy.fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.cscxy.DrivingLicenseQueryActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.webserver.XmlWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;

import java.util.HashMap;

public class DrivingLicenseQueryFragment extends BaseFragment {
	private XmlWS ws;
	private Button dl_query;
	private EditText dl_name, dl_idnumber, dl_archives;
	private loadDataTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.fragment_drivinglicense);
		ws = new XmlWS(getActivity());
		dl_name = (EditText) view.findViewById(R.id.dl_name);
		dl_idnumber = (EditText) view.findViewById(R.id.dl_idnumber);
		dl_archives = (EditText) view.findViewById(R.id.dl_archives);
		dl_query = (Button) view.findViewById(R.id.dl_query);
		dl_query.setOnClickListener(clickListener);
	}

	private void loadData() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dl_query) {
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new loadDataTask();
				// All three fields must be non-empty. Only the dl_idnumber text is sent; the other
				// two are checked against the reply afterwards.
				if (dl_name.getText().length() == 0
						|| dl_idnumber.getText().length() == 0
						|| dl_archives.getText().length() == 0) {
					showTipDialog(" 对不起，请核实查询信息是否正确!");
				} else {
					task.execute(dl_idnumber.getText().toString());
				}
			}
		}
	};

	class loadDataTask extends
			AsyncTask<String, String, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			// A static XmlWS call; params[0] is the dl_idnumber text passed to execute.
			return XmlWS.writeGetJSZ_INFO(params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			String dabh = result.get("dabh");
			String zjcx = result.get("zjcx");
			String xm = result.get("xm");
			// Several reply keys differ from the bundle names: ljjf goes out as dqjf, lxzsxxdz as
			// lxdz, syrq as yxqz and zxbh as jszh.
			String dqjf = result.get("ljjf");
			String lxdz = result.get("lxzsxxdz");
			String yxqz = result.get("syrq");
			String jszh = result.get("zxbh");
			// A reply without dabh counts as no data. The other fields may be null and are then
			// bundled as null.
			if (dabh != null) {
				if (xm != null) {
					// xm is converted before the name comparison, so the match is made on the
					// converted text, not the raw reply.
					xm = XmlWS.changeToGBK(xm);
				}
				if (lxdz != null) {
					lxdz = XmlWS.changeToGBK(lxdz);
				}
				// Both comparisons are exact and case-sensitive. A typed value with a trailing
				// space fails and shows the same tip as empty fields.
				if (xm != null && xm.equals(dl_name.getText().toString())
						&& dabh.equals(dl_archives.getText().toString())) {
					Bundle bundle = new Bundle();
					bundle.putString("dabh", dabh);
					bundle.putString("zjcx", zjcx);
					bundle.putString("xm", xm);
					bundle.putString("dqjf", dqjf);
					bundle.putString("lxdz", lxdz);
					bundle.putString("yxqz", yxqz);
					bundle.putString("jszh", jszh);
					ActivityUtil.openActivity(getActivity(),
							DrivingLicenseQueryActivity.class, bundle);
				} else {
					showTipDialog(" 对不起，请核实查询信息是否正确!");
				}
			} else {
				showTipDialog(" 无查询数据!");
			}
			// Runs after every branch and closes the dialog opened in onPreExecute.
			DialogHelper.closeProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(getActivity(), "查询中...");
			super.onPreExecute();
		}

	}

	public void showTipDialog(CharSequence msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("提示").setMessage(msg)
				.setPositiveButton("确认", null);
		builder.show();
	}
}
