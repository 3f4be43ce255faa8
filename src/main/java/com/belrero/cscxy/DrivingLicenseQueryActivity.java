/*
 * Shows one driving licence record from the launching intent's extras in seven text views; six
 * values are copied as given and the validity date is reformatted.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.widget.TextView;

import com.belrero.cscxy.common.BaseActivity;

public class DrivingLicenseQueryActivity extends BaseActivity {
	
	private TextView dlq_dabh;
	private TextView dlq_jszh;
	private TextView dlq_xm;
	private TextView dlq_zjcx;
	private TextView dlq_lxdz;
	private TextView dlq_yxqz;
	private TextView dlq_dqjf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_drivinglicensequery);
		init();
	}
	
	private void init(){
		setTitle("驾驶证信息");
		
		dlq_dabh = (TextView) findViewById(R.id.dlq_dabh);
		dlq_jszh = (TextView) findViewById(R.id.dlq_jszh);
		dlq_xm = (TextView) findViewById(R.id.dlq_xm);
		dlq_zjcx = (TextView) findViewById(R.id.dlq_zjcx);
		dlq_lxdz = (TextView) findViewById(R.id.dlq_lxdz);
		dlq_yxqz = (TextView) findViewById(R.id.dlq_yxqz);
		dlq_dqjf = (TextView) findViewById(R.id.dlq_dqjf);
		
		dlq_dabh.setText(getIntent().getStringExtra("dabh"));
		dlq_jszh.setText(getIntent().getStringExtra("jszh"));
		dlq_xm.setText(getIntent().getStringExtra("xm"));
		dlq_zjcx.setText(getIntent().getStringExtra("zjcx"));
		dlq_lxdz.setText(getIntent().getStringExtra("lxdz"));
		dlq_dqjf.setText(getIntent().getStringExtra("dqjf"));
		// yxqz must be non-null and at least 10 characters long. Positions 4 and 7 are skipped
		// whatever they hold, so "YYYY-MM-DD" is shown as "YYYY年MM月DD日", and a shorter string
		// throws StringIndexOutOfBoundsException.
		String data = getIntent().getStringExtra("yxqz");
		String changeData = data.substring(0, 4) + "年" + data.substring(5, 7) + "月" + data.substring(8, 10)
				+ "日";
		dlq_yxqz.setText(changeData);
	}
}
