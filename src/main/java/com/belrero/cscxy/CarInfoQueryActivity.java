/*
 * Shows one vehicle's details, taken from the launching intent's extras, in five text views that
 * are filled once in init.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.widget.TextView;

import com.belrero.cscxy.common.BaseActivity;

public class CarInfoQueryActivity extends BaseActivity {
	
	private TextView carinfo_cphm;
	private TextView carinfo_hpzl;
	private TextView carinfo_csys;
	private TextView carinfo_cjh;
	private TextView carinfo_jyrq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_carinfoquery);
		init();
	}
	
	private void init(){
		setTitle("车辆信息");
		
		carinfo_cphm = (TextView) findViewById(R.id.ci_text_cphm);
		carinfo_hpzl = (TextView) findViewById(R.id.ci_text_hpzl);
		carinfo_csys = (TextView) findViewById(R.id.ci_text_csys);
		carinfo_cjh = (TextView) findViewById(R.id.ci_text_cjh);
		carinfo_jyrq = (TextView) findViewById(R.id.ci_text_jyrq);
		
		// A fixed prefix is put in front of the cphm extra.
		carinfo_cphm.setText("湘A"+getIntent().getStringExtra("cphm"));
		carinfo_hpzl.setText(getIntent().getStringExtra("hpzl"));
		carinfo_csys.setText(getIntent().getStringExtra("csys"));
		carinfo_cjh.setText(getIntent().getStringExtra("clsbdh"));
		// yxqz needs at least 10 characters, or substring throws, and a missing extra throws on
		// null. Characters 0–3, 5–6 and 8–9 are used and the characters at 4 and 7 are dropped, so
		// "YYYY-MM-DD" becomes "YYYY年MM月DD日".
		String data = getIntent().getStringExtra("yxqz");
		String changeData = data.substring(0, 4) + "年" + data.substring(5, 7) + "月" + data.substring(8, 10)
				+ "日";
		carinfo_jyrq.setText(changeData);
	}
}
