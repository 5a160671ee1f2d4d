/*
 * Holds one BitmapHolder whose bitmap can be swapped in place; reset does nothing.
 */
package jp.ralrerel.homerunm;

import android.graphics.Bitmap;

class ImageSlot {
	public BitmapHolder image = new BitmapHolder();

	public void reset() {
		;
	}

	public void setBitmap(Bitmap bitmap) {

		image.bitmap = bitmap;
	}
	
	public BitmapHolder getImage() {
		return image;
	}
}
