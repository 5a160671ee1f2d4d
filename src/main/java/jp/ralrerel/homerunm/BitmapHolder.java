/*
 * Wraps an ARGB_8888 bitmap that may be stored at double resolution, with scaled recording this so
 * that the logical size is the pixel size halved.
 */
package jp.ralrerel.homerunm;

import android.graphics.Bitmap;

class BitmapHolder {
	public android.graphics.Bitmap bitmap;

	public boolean scaled = false;

	public BitmapHolder() {
	}

	public static BitmapHolder create(int width, int height) {
		return createScaled(width, height, false);
	}

	public static BitmapHolder createScaled(int width, int height, boolean scaled) {
		BitmapHolder holder = new BitmapHolder();

		int factor;
		if (!scaled) {
			factor = 1;
		} else {
			factor = 2;
		}

		holder.bitmap = Bitmap.createBitmap(width * factor, height * factor, Bitmap.Config.ARGB_8888);
		holder.scaled = scaled;

		return holder;
	}

	/**
	 * Example: createScaled(240, 240, true) makes a 480x480 bitmap that reports a logical width of
	 * 240.
	 */
	public int getLogicalWidth() {
		return scaled ? bitmap.getWidth() / 2 : bitmap.getWidth();
	}

	public int getLogicalHeight() {
		return scaled ? bitmap.getHeight() / 2 : bitmap.getHeight();
	}

	public void recycle() {
		bitmap.recycle();
	}
}
