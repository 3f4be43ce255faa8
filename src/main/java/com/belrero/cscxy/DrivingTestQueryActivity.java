/*
 * Shows one exam result from the launching intent's extras in four text views, with the exam date
 * reformatted.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.widget.TextView;

import com.belrero.cscxy.common.BaseActivity;

public class DrivingTestQueryActivity extends BaseActivity {
	
	private TextView dtq_xm;
	private TextView dtq_kskm;
	private TextView dtq_kscj;
	private TextView dtq_ksrq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_drivingtestquery);
		init();
	}
	
	private void init(){
		setTitle("考试成绩");
		
		dtq_xm = (TextView) findViewById(R.id.dtq_xm);
		dtq_kskm = (TextView) findViewById(R.id.dtq_kskm);
		dtq_kscj = (TextView) findViewById(R.id.dtq_kscj);
		dtq_ksrq = (TextView) findViewById(R.id.dtq_ksrq);
		
		dtq_xm.setText(getIntent().getStringExtra("xm"));
		dtq_kskm.setText(getIntent().getStringExtra("kskm"));
		dtq_kscj.setText(getIntent().getStringExtra("kscj"));
		
		// ksrq goes through the same slicing as the other query screens: it must be at least 10
		// characters, and "YYYY-MM-DD" becomes "YYYY年MM月DD日".
		String data = getIntent().getStringExtra("ksrq");
		String changeData = data.substring(0, 4) + "年" + data.substring(5, 7) + "月" + data.substring(8, 10)
				+ "日";
		dtq_ksrq.setText(changeData);
	}
}
