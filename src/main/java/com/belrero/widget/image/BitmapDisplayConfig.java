/*
 * Holds a target width and height for BelreroImageView.setImageUrlCus, which scales a picture only
 * when both are positive.
 */
package com.belrero.widget.image;

/**
 * The size a picture is shown at, in pixels; 0 keeps the picture's own size.
 */
public class BitmapDisplayConfig {

	/**
	 * Defaults to 0, so a config with no sizes set leaves pictures unscaled.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}
}
