/*
 * Drives the real start-up path under Robolectric. The main looper is run forward so the splash
 * hands over, and the home activity is built from the very intent the splash started. It then
 * waits until the price, weather text and image are in, walks the visible view tree and draws the
 * decor view into an ARGB bitmap.
 */
package com.belrero.cscxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command. Starts the stand-in server, runs the app from its
 * launcher screen through the splash to the home screen, prints what the screen shows and saves
 * a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		System.out.println("stand-in server at " + StandIn.start().url());
		StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// Runs the main looper two seconds forward, so the splash's delayed work, which starts the
		// next screen, has run before the intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView price = home.findViewById(R.id.wt_textprice93);
		TextView weather = home.findViewById(R.id.wt_weatherInfo);
		// A price such as "93# 7.73", as HomeTest expects, is eight characters, so the length
		// check passes once such a price is shown.
		StandIn.waitFor(() -> price.getText().length() > 4 && weather.getText().length() > 0);
		// A width above zero means the image view has been laid out.
		StandIn.waitFor(() -> home.findViewById(R.id.wt_image).getWidth() > 0);
		View root = home.getWindow().getDecorView();
		print(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/home.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/home.png");
	}

	/**
	 * Depth first. A view that is not VISIBLE returns before its text or children are read, so a
	 * GONE or INVISIBLE group hides its whole subtree from the printout.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
