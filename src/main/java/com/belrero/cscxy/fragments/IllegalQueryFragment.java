/*
 * Looks up traffic violations for a vehicle in two network steps, each run on an AsyncTask. The
 * user picks a plate type from a dialog backed by the parallel keys and values arrays, then enters
 * a plate number and the last five engine characters. cpDataTask fetches the vehicle record and
 * compares the last five characters of its "fdjh" value with what was entered. Only on a match
 * does it start loadDataTask, which fetches the violation list and then either opens
 * IllegalQueryActiviy or shows a tip. The progress dialog opened before the first request stays up
 * across both tasks and is closed on each ending path.
 */
package com.belrero.cscxy.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrero.cscxy.IllegalQueryActiviy;
import com.belrero.cscxy.R;
import com.belrero.cscxy.webserver.XmlWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class IllegalQueryFragment extends BaseFragment {
	private XmlWS ws;
	private TextView ill_choice;
	private Button ill_query;
	private EditText ill_carnumber, ill_enginenumber;
	/**
	 * Type code sent with each request. It starts as "02", the code paired with the first label in
	 * keys, and changes when the user picks a type in showType.
	 */
	private String eventsubtype = "02";
	private cpDataTask cptask;
	private loadDataTask task;
	/**
	 * keys holds the labels shown in the chooser and values holds the codes sent, matched by
	 * index. Both have 23 entries, so any edit must keep keys[i] and values[i] aligned.
	 */
	private String[] keys = { "小型汽车", "大型汽车", "使馆汽车", "领馆汽车", "境外汽车",
			"外籍汽车", "两、三轮摩托车", "轻便摩托车", "使馆摩托车", "领馆摩托车", "境外摩托车",
			"外籍摩托车", "低速车", "拖拉机", "挂车", "教练汽车", "教练摩托车", "临时入境汽车",
			"临时入境摩托车", "临时行驶车", "警用汽车", "警用摩托", "其它" };
	private String[] values = { "02", "01", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12", "13", "14", "15", "16", "17", "20", "21",
			"22", "23", "24", "99" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=setBaseContentLayout(R.layout.fragment_illegalquery);
		InitWidget(view);
	}
	
	private void InitWidget(View vParent){
		ws = new XmlWS(getActivity());
		ill_choice = (TextView)vParent.findViewById(R.id.ill_choice);
		ill_query = (Button) vParent.findViewById(R.id.ill_query);
		ill_carnumber = (EditText)vParent.findViewById(R.id.ill_carnumber);
		ill_enginenumber = (EditText)vParent.findViewById(R.id.ill_enginenumber);

		ill_choice.setOnClickListener(clickListener);
		ill_query.setOnClickListener(clickListener);
	}
	
	public void showTipDialog(CharSequence msg){
		new AlertDialog.Builder(getActivity())
		.setTitle("提示")
		.setMessage(msg)
		.setPositiveButton("确认", null).show();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ill_choice) {
				showType();
			} else if (v.getId() == R.id.ill_query) {
				// 点击查询
				if (cptask != null
						&& cptask.getStatus() == AsyncTask.Status.RUNNING) {
					cptask.cancel(true);
				}
				cptask = new cpDataTask();
				String cphm = ill_carnumber.getText().toString();
				cphm = cphm.toUpperCase();
				// The query runs only when the plate field is non-empty and the engine field holds
				// exactly five characters. Anything else shows a tip, and no request is sent.
				if ((ill_carnumber.getText().length() != 0)
						&& (ill_enginenumber.getText().length() == 5)) {
					// The plate is upper-cased and prefixed, so input "b1234" is sent as "AB1234".
					String hpzl = "A";// 号码种类
					cptask.execute(eventsubtype,hpzl + cphm);
				} else {
					showTipDialog(" 请输入正确的车牌号码和后5位发动机号");
					return;
				}
			}
		}
	};
	
	private void showType(){
		Context context = getActivity();
        Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        String title = "请选择"; 
        String[] choices = keys;
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(title);
        // The -1 leaves no item checked. A tap closes the dialog and stores values[which] and
        // keys[which]; tapping index 1, for example, sets code "01" and shows 大型汽车.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                eventsubtype = values[which];
                ill_choice.setText(keys[which]);
            }
        });

        String positiveText =  "返回";
        builder.setNegativeButton(positiveText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	private void loadData(){
		
	}
	
	class cpDataTask extends AsyncTask<String, String, HashMap<String, String>> {


		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			// params[0] is the type code and params[1] is the prefixed plate.
			return ws.writeGetJDC_INFO(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// A missing "fdjh" is reported as an invalid plate or a network error.
			String fdjh = result.get("fdjh");
			if (fdjh != null) {
				// Only the last five characters are kept, so they can be compared
				// case-insensitively with the five-character input; "ABC12345" becomes "12345".
				fdjh = fdjh.substring(fdjh.length() - 5, fdjh.length());
				if (fdjh.equalsIgnoreCase(ill_enginenumber.getText().toString())) {

					if (task != null
							&& task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					task = new loadDataTask();
					String cphm = ill_carnumber.getText().toString();
					cphm = cphm.toUpperCase();
					// The violation query puts the fixed prefix 湘A before the upper-cased plate.
					task.execute(eventsubtype,
							"湘A"+cphm);
				} else {
					showTipDialog(" 发动机号无效!");
					// Each failure path closes the progress dialog here, because no second task
					// will run to close it.
					DialogHelper.closeProgressDialog();
				}
			} else {
				showTipDialog(" 号码牌无效或网络连接异常!");
				DialogHelper.closeProgressDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog opened here is left open on success, so it also covers loadDataTask.
			DialogHelper.showProgressDialog(getActivity(), "查询中...");
			super.onPreExecute();
		}
	}
	
	class loadDataTask extends
	AsyncTask<String, String, ArrayList<HashMap<String, String>>> {


		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			return XmlWS.writeGetJTWF_INFO(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// An empty list is reported as a fetch failure, a single entry means no violations,
			// and more than one entry opens the detail screen.
			if (result.size() > 0) {
				if (result.size() > 1) {
					// The first entry is dropped and a map holding only "cphm" (the prefixed
					// plate) is inserted at index 0. The list passed under "key" keeps its size
					// and begins with the plate; three entries stay three.
					result.remove(result.get(0));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cphm", "湘A"+ill_carnumber.getText().toString().toUpperCase());
					result.add(0, map);
					Intent intent = new Intent();
					intent.putExtra("key", result);
					intent.setClass(getActivity(), IllegalQueryActiviy.class);
					startActivity(intent);
					// The slide-in animation is applied right after startActivity so that it
					// affects this transition.
					getActivity().overridePendingTransition(R.anim.base_push_left_in,
							R.anim.base_push_left_out);
				} else {
					showTipDialog(" 恭喜您，无违章记录!");
				}
			} else {
				showTipDialog(" 获取数据失败 \n请检查网络状况!");
			}
			// Closes the dialog that cpDataTask opened, whatever the outcome.
			DialogHelper.closeProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
