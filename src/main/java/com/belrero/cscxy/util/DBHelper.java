/*
 * Provides an SQLite database that ships as a raw resource, copying it into the app's data folder
 * the first time it is opened. Later calls find the file and open it directly. A changed bundled
 * copy is therefore never written over a file that already exists.
 */
package com.belrero.cscxy.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.cscxy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBHelper {
	Context context;
	private final Activity activity;
	private String DATABASE_PATH;
	private String DATABASE_FILENAME = "examination.sqlite";
	private String DATABASE_FILE_PATH;

	public DBHelper(Context context) {
		this.context = context;
		DATABASE_PATH = "/data/data/" + context.getPackageName();
		DATABASE_FILE_PATH = DATABASE_PATH + "/" + DATABASE_FILENAME;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
	}

	public SQLiteDatabase openDatabase() {

		// 如果db 文件不存在,如果没有 则创建对应的目录
		try {

			File dir = new File(DATABASE_PATH);
			if (!dir.exists())
				dir.mkdir();
			if (!(new File(DATABASE_FILE_PATH).exists())) {
				// 载入db进来
				InputStream is = this.context.getResources().openRawResource(
						R.raw.examination);
				// Written under another name and renamed once whole, so a copy cut short is never
				// taken for the database.
				FileOutputStream fos = new FileOutputStream(DATABASE_FILE_PATH + ".tmp");
				byte[] buffer = new byte[8192];
				int count = 0;

				try {
					// read returns -1 at the end of the stream, which ends the loop.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					fos.close();
					is.close();
				}
				new File(DATABASE_FILE_PATH + ".tmp").renameTo(new File(DATABASE_FILE_PATH));
			}

			// A null factory gives default cursors.
			return SQLiteDatabase.openOrCreateDatabase(DATABASE_FILE_PATH, null);

		} catch (Exception e) {
			Log.i("open error", e.getMessage());
		}
		// This is reached only after an exception has been logged, so callers must check for null.
		return null;
	}

}
