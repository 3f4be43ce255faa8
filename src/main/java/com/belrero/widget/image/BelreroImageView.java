package com.belrero.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows a picture fetched from an address.
 */
public class BelreroImageView extends ImageView {

	private String url;

	public BelreroImageView(Context context) {
		super(context);
	}

	public BelreroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fetches the picture in the background and shows it, unless another address was set since. */
	public void setImageUrl(final String url) {
		this.url = url;
		setImageBitmap(null);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(BelreroImageView.this.url)) {
							setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}
}
