/*
 * Loads a picture from a URL on a new thread for each call, scales it when asked, and posts it
 * back to the view's thread. The url field keeps the latest request, so an older download that
 * finishes late is dropped. A tap can switch the scale type between FIT_CENTER and CENTER.
 */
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

	/**
	 * Latest requested address; loadRes sets it to null, so no download still running can then
	 * replace the drawable.
	 */
	private String url;
	private boolean scaleEnable = true;

	public BelreroImageView(Context context) {
		super(context);
	}

	public BelreroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fetches the picture in the background and shows it, unless another address was set since. */
	public void setImageUrl(final String url) {
		setImageUrlCus(url, null);
	}

	/** As setImageUrl, the picture scaled to the config's size when it gives one. */
	public void setImageUrlCus(final String url, final BitmapDisplayConfig config) {
		this.url = url;
		// Clears the old picture at once, so the view stays empty until the new picture arrives,
		// and stays empty if the fetch fails.
		setImageBitmap(null);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Scales only when both sizes are positive, so a width of 0 keeps the picture
					// as decoded; createScaledBitmap fits the exact size given and does not keep
					// the aspect ratio.
					if (bitmap != null && config != null && config.getBitmapWidth() > 0
							&& config.getBitmapHeight() > 0) {
						bitmap = Bitmap.createScaledBitmap(bitmap, config.getBitmapWidth(),
								config.getBitmapHeight(), true);
					}
				} catch (Exception e) {
					// A failed download or decode leaves bitmap null, and that null is still
					// posted, which leaves the view empty.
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

	/** Shows a drawable of the app instead of a fetched picture. */
	public void loadRes(int resId) {
		url = null;
		setImageResource(resId);
	}

	/** When on (the default), a tap switches between fitting the view and the picture's own size. */
	public void setScaleEnable(boolean scaleEnable) {
		this.scaleEnable = scaleEnable;
	}

	@Override
	public boolean performClick() {
		if (scaleEnable) {
			// Any scale type but CENTER, including one set in XML, switches to CENTER first.
			setScaleType(getScaleType() == ScaleType.CENTER ? ScaleType.FIT_CENTER : ScaleType.CENTER);
		}
		return super.performClick();
	}
}
