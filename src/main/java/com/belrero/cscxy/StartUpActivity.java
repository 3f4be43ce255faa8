/*
 * Splash screen that shows a cached launch image, refreshes that cache in the background and moves
 * on to MainActivity after two seconds. The preference key "startupurl" ties the two halves
 * together. onCreate turns the stored URL into a private file name to choose the window
 * background. The background task compares the server's current URL with the stored one, deletes
 * the old file, downloads the new one under the name generated from the new URL, and only then
 * stores the new URL. A download that finishes after the hand-off still takes effect on the next
 * launch.
 */
package com.belrero.cscxy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.belrero.cscxy.common.AppConfig;
import com.belrero.cscxy.webserver.CommonWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.FileNameGenerator;
import com.belrero.widget.image.BelreroImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class StartUpActivity extends Activity {

	BelreroImageView imageView;
	String startupurl;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences(AppConfig.Default_SharedPreferencesName, MODE_PRIVATE);
		startupurl = sp.getString("startupurl", "");
		String cacheFileName = FileNameGenerator.generator(startupurl);
		File splashImageFile = this.getFileStreamPath(cacheFileName);
		//如果本地已经保存有启动画面
		if (splashImageFile.exists()) {
			// 背景设置为自定义启动画面
			try {
				// The image is decoded straight into the window background; an IOException is only
				// printed and leaves the background unchanged.
				InputStream in = openFileInput(cacheFileName);
				this.getWindow().setBackgroundDrawable(
						new BitmapDrawable(BitmapFactory
								.decodeStream(in)));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// 背景设置为默认启动画面
			this.getWindow().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.bg_start2));
		}
		init();
	}

	private void init() {
		// The download task and the delayed hand-off run independently; the hand-off does not wait
		// for the download.
		new loadImageAsyncTask().execute("");
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// After 2000 ms the main screen is started and this activity finishes, so going
				// back from the main screen does not return here.
				Intent intent = new Intent(StartUpActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		},2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void finish() {
		// The transition animation runs on every finish, including the delayed hand-off.
		super.finish();
		pendingTransition_start();
	}

	protected void pendingTransition_start() {
		ActivityUtil.pendingTransition_start(this);
	}

	private class loadImageAsyncTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs on the worker thread; on success the "data" field of the reply holds the image
			// URL.
			JSONObject json = new CommonWS(StartUpActivity.this).launchscreenandroid();
			// 如果获取成功
			if (JsonUtil.GetJsonStatu(json)) {
				// 获取新的启动画面图片地址
				String url = JsonUtil.GetString(json, "data");
				String preUrl = sp.getString("startupurl", "");
				// 如果是新的图片地址才做下载
				if (!preUrl.equals(url)) {
					try {
						// The old name is generated from the previous URL, so it matches the file
						// onCreate read.
						String splashImageName = FileNameGenerator
								.generator(preUrl);
						File splashImageFile = StartUpActivity.this
								.getFileStreamPath(splashImageName);
						// 删除旧的启动画面
						if (splashImageFile.exists()) {
							splashImageFile.delete();
						}
						// 下载保存新的启动画面
						FileOutputStream newFileOut = openFileOutput(
								FileNameGenerator.generator(url),
								MODE_PRIVATE);
						InputStream fromNetwork = new URL(url)
								.openStream();

						// Copies in 4096-byte chunks; read returns -1 at end of stream, and only
						// the len bytes actually read are written from each chunk.
						byte[] buffer = new byte[4096];
						int len = 0;
						while ((len = fromNetwork.read(buffer)) != -1) {
							newFileOut.write(buffer, 0, len);
						}
						// The URL is recorded only after the whole image has been written, so an
						// exception part way skips the commit and the next launch tries the
						// download again.
						newFileOut.flush();
						fromNetwork.close();
						newFileOut.close();
						//记录启动画面图片URL
						sp.edit().putString("startupurl", url).commit();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// All the work happens above, so onPostExecute gets null and has nothing to do.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

		}

	}

}
