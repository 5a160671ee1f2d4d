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
		BitmapHolder creator = new BitmapHolder();

		int xScale;
		if (!scaled) {
			xScale = 1;
		} else {
			xScale = 2;
		}

		creator.bitmap = Bitmap.createBitmap(width * xScale, height * xScale, Bitmap.Config.ARGB_8888);
		creator.scaled = scaled;

		return creator;
	}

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
