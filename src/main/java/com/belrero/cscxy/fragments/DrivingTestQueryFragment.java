/*
 * Collects a document type, an exam subject, a name and an ID number, then queries exam results
 * through XmlWS.writeGetKSCJ_INFO and opens DrivingTestQueryActivity with them. Two picker dialogs
 * map a chosen label to a code by shared index and store it in choice_value or sub_value, while
 * clickListener routes taps on the two pickers and the query button. loadDataTask runs the lookup
 * off the UI thread and, when the returned name matches the entered one, passes subject label,
 * name, score and date on in a Bundle; otherwise it shows a tip dialog.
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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrero.cscxy.DrivingTestQueryActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.webserver.XmlWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;

import java.util.HashMap;

public class DrivingTestQueryFragment extends BaseFragment{
	private TextView dt_choice;
	private TextView dt_sub;
	private EditText dt_name;
	private EditText dt_idnumber;
	private Button dt_query;
	/**
	 * Defaults sent when the user never opens a picker: the first code of each values array.
	 */
	private String choice_value = "A";
	private String sub_value = "1";
	/**
	 * choice_keys and choice_values are parallel and must keep equal length: the label at index i
	 * is shown and the code at the same index is sent, so picking index 1 stores "C".
	 */
	private String[] choice_keys = {"居民身份证","军官证","士兵证","军官离退休证",
			"境外人员身份证明","外交人员身份证明"};
	private String[] choice_values = {"A","C","D","E","F","G"};
	private String[] sub_keys ={"科目一","科目二","科目三","安全文明常识"};
	/**
	 * Same pairing for subjects: picking index 2 shows the third label and stores "3".
	 */
	private String[] sub_values = {"1","2","3","4"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.fragment_drivingtest);
		ws = new XmlWS(getActivity());
		dt_choice = (TextView)view.findViewById(R.id.dt_choice);
		dt_choice.setOnClickListener(clickListener);
		
		dt_sub = (TextView)view.findViewById(R.id.dt_sub);
		dt_sub.setOnClickListener(clickListener);
		
		dt_name = (EditText)view.findViewById(R.id.dt_name);
		dt_idnumber = (EditText)view.findViewById(R.id.dt_idnumber);
		
		dt_query = (Button)view.findViewById(R.id.dt_query);
		dt_query.setOnClickListener(clickListener);
		
	}
	
	private void sub_showType(){
		Context context =getActivity();
		// Both picker dialogs are built on a light-themed wrapper of the activity context.
		Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices = sub_keys;
		final  ListAdapter adapter = new ArrayAdapter<String>(
				dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");
		// -1 leaves no row pre-checked; tapping a row closes the dialog at once and updates both
		// the stored code and the label shown in dt_sub.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sub_value = sub_values[which];
						dt_sub.setText(sub_keys[which]);
					}
				});

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	private void choice_showType(){
		Context context =getActivity();
		Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices = choice_keys;
		final  ListAdapter adapter = new ArrayAdapter<String>(
				dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						choice_value = choice_values[which];
						dt_choice.setText(choice_keys[which]);
					}
				});

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.dt_choice){
				choice_showType();
			}else if(v.getId() == R.id.dt_sub){
				sub_showType();
			}else if(v.getId() == R.id.dt_query){
				// A running earlier query is cancelled first, so its result cannot open a second
				// screen after this one.
				if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
					task.cancel(true);
				}
				task=new loadDataTask();
				// Name and ID number must both be non-empty; the two codes always hold a value
				// because of their defaults.
				if(dt_idnumber.getText().length()==0||dt_name.getText().length()==0){
					showTipDialog(" 请输入有效查询信息");
					return;
				}
				// Argument order (document code, ID number, subject code) matches params[0],
				// params[1] and params[2] in doInBackground; the name is not sent and is used only
				// to check the reply.
				task.execute(new String[]{choice_value,dt_idnumber.getText().toString(),sub_value});
			}
		}
	};
	
	private XmlWS ws;
	private loadDataTask task;
	private void loadData(){
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows a message dialog whose single confirm button has no listener, so tapping it just
	 * closes the dialog.
	 */
	public void showTipDialog(CharSequence msg) {
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(msg)
		.setPositiveButton("确认", null).show();
	}
	
	class loadDataTask extends AsyncTask<String, String, HashMap<String, String>>{
		
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			return XmlWS.writeGetKSCJ_INFO(params[0],params[1],params[2]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// Three keys are read from the reply map, but only xm decides which branch runs.
			String xm = result.get("xm");
			String kscj = result.get("kscj");
			String ksrq = result.get("ksrq");
			
			if(xm!=null){
				// The returned name is converted with XmlWS.changeToGBK and must equal the entered
				// name exactly, so a result for the right ID under a different name is refused.
				xm = XmlWS.changeToGBK(xm);
				if(xm.equals(dt_name.getText().toString())){
					Bundle bundle = new Bundle();
					bundle.putString("kskm", dt_sub.getText().toString());
					bundle.putString("xm", xm);
					bundle.putString("kscj", kscj);
					bundle.putString("ksrq", ksrq);
					ActivityUtil.openActivity(getActivity(), DrivingTestQueryActivity.class,bundle);
				}else{
					showTipDialog(" 对不起，请核实查询信息是否正确!");
				}
			}else {				
				showTipDialog(" 无查询数据!");
			}
			// The progress dialog from onPreExecute is closed after whichever dialog or screen
			// this result opened.
			DialogHelper.closeProgressDialog();
		}

		/**
		 * Shows the progress dialog on the UI thread before the background query starts.
		 */
		protected void onPreExecute() {
			DialogHelper
					.showProgressDialog(getActivity(), "查询中...");
			super.onPreExecute();
		}
	}
}
