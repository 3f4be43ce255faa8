/*
 * Shows one event's title, time and content from intent extras, and loads its picture from the
 * imgPic extra into a BelreroImageView.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrero.cscxy.common.BaseActivity;
import com.belrero.widget.image.BelreroImageView;

public class EventDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_eventdetail);
		init();
	}

	private void init(){
		setTitle("事件详情");
		// INVISIBLE hides the base layout's right button but still reserves its space, so the
		// title bar layout does not shift.
		this.getRightButton().setVisibility(View.INVISIBLE);
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		TextView tvtime = (TextView) findViewById(R.id.tvtime);
		TextView tvcontent = (TextView) findViewById(R.id.tvcontent);
		BelreroImageView imgImageView = (BelreroImageView) findViewById(R.id.imgPic);
		String titleString = getIntent().getStringExtra("tvtitle");
		String timeString = getIntent().getStringExtra("tvtime");
		String contentString = getIntent().getStringExtra("tvcontent");
		String picString = getIntent().getStringExtra("imgPic");

		tvtime.setText(timeString);
		tvtitle.setText(titleString);
		tvcontent.setText(contentString);
		// The imgPic extra is handed to setImageUrl as is, so it is treated as an image address.
		imgImageView.setImageUrl(picString);
	}

}
