/*
 * Lets the user pick a plate type, type a plate number and a five-character engine code, then runs
 * a background lookup through XmlWS and opens CarInfoQueryActivity with the returned fields. The
 * click listener checks the input lengths and starts loadDataTask, which calls the service off the
 * UI thread. Its onPostExecute compares the last five characters of the returned fdjh with the
 * typed code before it builds the Bundle. The chooser dialog writes the selected type's code into
 * eventsubtype, and the query reads it when it starts.
 */
package com.belrero.cscxy.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.cscxy.CarInfoQueryActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.webserver.XmlWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;

import java.util.HashMap;

public class CarInfoQueryFragment extends BaseFragment {
	private XmlWS ws;
	private TextView carinfo_choice;
	private Button carinfo_query;
	private EditText carinfo_carnumber, carinfo_enginenumber;
	/**
	 * Sent as the first query argument. It starts as "02", the code paired with keys[0], so a
	 * query made without opening the chooser uses the first type.
	 */
	private String eventsubtype = "02";
	/**
	 * Labels shown in the chooser. keys[i] pairs with values[i] by index, so both arrays must keep
	 * the same length and order when a type is added.
	 */
	private String[] keys = { "小型汽车", "大型汽车", "使馆汽车", "领馆汽车", "境外汽车", "外籍汽车",
			"两、三轮摩托车", "轻便摩托车", "使馆摩托车", "领馆摩托车", "境外摩托车", "外籍摩托车", "低速车",
			"拖拉机", "挂车", "教练汽车", "教练摩托车", "临时入境汽车", "临时入境摩托车", "临时行驶车",
			"警用汽车", "警用摩托", "其它" };
	/**
	 * The codes are not contiguous: 18 and 19 are absent and the last entry is 99, so an index
	 * can't be turned into a code by arithmetic.
	 */
	private String[] values = { "02", "01", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "20",
			"21", "22", "23", "24", "99" };
	/**
	 * Latest query task, kept so that a new query can cancel one that is still running.
	 */
	private loadDataTask task;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.carinfo_choice) {
				showType();
			} else if (v.getId() == R.id.carinfo_query) {
				// A running task is cancelled before a new one replaces it. An AsyncTask instance
				// can be executed only once, so every click makes a new instance.
				if (task != null
						&& task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
				task = new loadDataTask();
				String cphm = carinfo_carnumber.getText().toString();
				cphm = cphm.toUpperCase();
				// The plate must be non-empty and the engine field exactly five characters:
				// "12345" passes, while "1234" or "123456" shows the tip. Only the type code and
				// the "A"-prefixed, uppercased plate go to the service; the engine code is checked
				// locally after the reply.
				if (carinfo_carnumber.getText().length() != 0
						&& carinfo_enginenumber.getText().length() == 5) {
					task.execute(eventsubtype, "A" + cphm);
				} else {
					showTipDialog(" 请输入正确的车牌号码和后5位发动机号");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ws = new XmlWS(getActivity());
		View view = setBaseContentLayout(R.layout.fragment_carinfoquery);
		carinfo_choice = (TextView) view.findViewById(R.id.carinfo_choice);
		carinfo_choice.setOnClickListener(clickListener);
		carinfo_query = (Button) view.findViewById(R.id.carinfo_query);
		carinfo_query.setOnClickListener(clickListener);
		carinfo_carnumber = (EditText) view
				.findViewById(R.id.carinfo_carnumber);
		carinfo_enginenumber = (EditText) view
				.findViewById(R.id.carinfo_enginenumber);
	}

	private void showType() {
		Context ctx = getActivity();
		// Wrapping the context in Theme_Light gives the dialog and its list rows the light theme
		// whatever the activity's theme is.
		Context context = new ContextThemeWrapper(ctx, android.R.style.Theme_Light);
		final String cancel = "返回";
		final String[] items = keys;
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择");
		// With -1 no item starts checked. A tap closes the dialog at once and stores the code and
		// the label taken at the same index, which.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						eventsubtype = values[which];
						carinfo_choice.setText(keys[which]);
					}
				});
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class loadDataTask extends
			AsyncTask<String, String, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			// Runs on a worker thread. params[0] is the type code and params[1] the prefixed
			// plate, in the order passed to execute.
			return ws.writeGetJDC_INFO(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// A missing fdjh is treated as no data. The other three values may be null and are
			// passed on as they are.
			String fdjh = result.get("fdjh");
			String clsbdh = result.get("clsbdh");
			String csys = result.get("csys");
			String yxqz = result.get("yxqz");
			if (fdjh != null) {
				// Keeps the last five characters, so "AB1234567" gives "34567", and compares them
				// with the typed code, ignoring case.
				fdjh = fdjh.substring(fdjh.length() - 5, fdjh.length());
				if (fdjh.equalsIgnoreCase(carinfo_enginenumber.getText().toString())) {
					HashMap<String, String> color = new HashMap<String, String>();
					color.put("A", "白");
					color.put("B", "灰");
					color.put("C", "黄");
					color.put("D", "粉");
					color.put("E", "红");
					color.put("F", "紫");
					color.put("G", "绿");
					color.put("H", "蓝");
					color.put("I", "棕");
					color.put("J", "黑");
					// csys is looked up in the letter table above; any value other than A to J
					// puts a null name into the bundle.
					String colorName = color.get(csys);
					Bundle bundle = new Bundle();
					// hpzl carries the chooser's label text, not the numeric code. cphm is
					// uppercased again because the EditText still holds the text as typed.
					bundle.putString("hpzl", carinfo_choice.getText()
							.toString());
					bundle.putString("cphm", carinfo_carnumber.getText()
							.toString().toUpperCase());
					bundle.putString("fdjh", fdjh);
					bundle.putString("clsbdh", clsbdh);
					bundle.putString("csys", colorName);
					bundle.putString("yxqz", yxqz);
					ActivityUtil.openActivity(getActivity(),
							CarInfoQueryActivity.class, bundle);
				} else {
					showTipDialog(" 发动机号无效!");
				}
			} else {
				showTipDialog(" 无查询数据!");
			}
			// Closes the progress dialog opened in onPreExecute on every path through this method.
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
