/*
 * Gives every screen one shared frame. onCreate inflates base_activity, and after calling
 * super.onCreate a subclass puts its own layout into the content frame with setBaseContentLayout
 * instead of setContentView. The right button passes clicks to onRightClick, and startLocation
 * creates one location client whose fix is posted to onLocation. Both hooks do nothing unless a
 * subclass overrides them. onDestroy stops the client.
 */
package com.belrero.cscxy.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrero.cscxy.R;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;

/**
 * Base of the app's screens: a title bar with a right button above the screen's own content,
 * toasts, the progress dialog, opening screens, and the device's location.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate; every method here that uses these views throws a NullPointerException if
	 * called before super.onCreate.
	 */
	private TextView tvTitle;
	private Button btnRight;
	private FrameLayout flContent;
	private LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.setContentView installs the shared frame; the screen's own layout goes into
		// flContent.
		super.setContentView(R.layout.base_activity);
		tvTitle = (TextView) findViewById(R.id.base_title);
		btnRight = (Button) findViewById(R.id.base_right);
		flContent = (FrameLayout) findViewById(R.id.base_content);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
	}

	public void setBaseContentLayout(int layoutResID) {
		// Clears the frame first, so a second call replaces the content instead of stacking it.
		flContent.removeAllViews();
		// With attachToRoot true, the inflated views are added to flContent with their layout
		// params.
		getLayoutInflater().inflate(layoutResID, flContent, true);
	}

	public void setBaseContentLayout(View view) {
		flContent.removeAllViews();
		flContent.addView(view);
	}

	public void setBaseContentLayoutWithoutTitle(int layoutResID) {
		// Only hides the title bar; the content is set as usual.
		findViewById(R.id.base_titlebar).setVisibility(View.GONE);
		setBaseContentLayout(layoutResID);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/** Shows the title bar's right button with this text and background; no text and no background hide it. */
	public void setRightBtn(String text, int backgroundResID) {
		// The button is hidden only when both are missing; for example (null, icon) shows the icon
		// button with no text.
		if (text == null && backgroundResID == 0) {
			btnRight.setVisibility(View.GONE);
			return;
		}
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(text);
		// A background of 0 leaves the current background in place.
		if (backgroundResID != 0) {
			btnRight.setBackgroundResource(backgroundResID);
		}
	}

	/** As setRightBtn(text, backgroundResID); btnOn is for screens whose button is a switch. */
	public void setRightBtn(String text, int backgroundResID, boolean btnOn) {
		setRightBtn(text, backgroundResID);
	}

	public Button getRightButton() {
		return btnRight;
	}

	protected void onRightClick(View view) {
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		ActivityUtil.openActivity(this, cls, extras);
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showIOSProgressDialog(String msg) {
		DialogHelper.showIOSProgressDialog(msg, this);
	}

	public void closeIOSProgressDialog() {
		DialogHelper.closeIOSProgressDialog();
	}

	/** Starts the location client; its next fix reaches onLocation on the main thread, then it stops. */
	public void startLocation() {
		// The client is created once and reused by later calls, so the listener is registered only
		// once.
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			// Asks for a fix every 5000 ms, but the listener stops the client after the first one.
			option.setScanSpan(5000);
			locationClient.setLocOption(option);
			// Tied to the main looper, so onLocation runs on the UI thread whatever thread the SDK
			// calls back on.
			final Handler handler = new Handler(Looper.getMainLooper());
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(final BDLocation location) {
					// Because of this stop, each startLocation call yields a single fix.
					locationClient.stop();
					handler.post(new Runnable() {
						@Override
						public void run() {
							onLocation(location);
						}
					});
				}

				@Override
				public void onReceivePoi(BDLocation location) {
				}
			});
		}
		// Later calls restart the existing client.
		locationClient.start();
	}

	protected void onLocation(BDLocation location) {
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			// Stops the client in case no fix arrived before the screen closed.
			locationClient.stop();
		}
		super.onDestroy();
	}
}
