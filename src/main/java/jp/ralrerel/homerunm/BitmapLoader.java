/*
 * Loads game images into ImageSlot objects and prefers a doubled-resolution "-i2x" resource when
 * one is registered. On SDK 19 and later, GIF images other than the title are read as raw bytes,
 * and their header is parsed to find the transparent palette color, which is then cleared to alpha
 * zero. The static useHighResolution flag carries the resolution choice from loadImage into
 * decodeImage.
 */
package jp.ralrerel.homerunm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.InputStream;

class BitmapLoader
{
	/**
	 * Set by loadImage just before it calls decodeImage; a direct decodeImage call uses whatever
	 * value was set last.
	 */
	static public boolean useHighResolution = false;

	static private Bitmap makeColorTransparent(Bitmap image, int transparentColor)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		// The copy is mutable ARGB_8888 so pixels can be written back with alpha; the pixel keys
		// are read from the original.
		Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
		result.setHasAlpha(true);
		int[] colors = new int[width * height];
		image.getPixels(colors, 0, width, 0, 0, width, height);
		for (int i = 0; i < width * height; ++i) {
			if (colors[i] == transparentColor) {
				colors[i] = 0;
			}
		}
		result.setPixels(colors, 0, width, 0, 0, width, height);
		return result;
	}

	static public ImageSlot loadImage(String fileName)
	{
		boolean highResolution = true;
		ImageSlot imageSlot = new ImageSlot();
		// Every dot gets the suffix, e.g. "BallBR.gif" becomes "BallBR-i2x.gif"; if that name maps
		// to -1, the plain name is used and the image is marked low resolution.
		String highResName = fileName.replaceAll("\\.", "-i2x\\.");
		boolean isTitle = highResName.equals("Title-i2x.gif");
		int resourceId = PngResources.getPngResourceId(highResName);
		if (resourceId == -1) {
			resourceId = PngResources.getPngResourceId(fileName);
			highResolution = false;
		}
		if (Build.VERSION.SDK_INT >= 19 && fileName.indexOf(".gif") >= 0 && !isTitle) {
			try {
				// Any failure while opening, reading or decoding falls through to decoding the
				// resource by id below; input is capped at 512 KB.
				InputStream inputStream = SaveDataStore.openPreferringHighRes(fileName);
				byte[] data = new byte[512 * 1024];
				SaveDataStore.readFully(inputStream, data);
				inputStream.close();
				useHighResolution = highResolution;
				return decodeImage(data);
			}
			catch (Exception ex) {
			}
		}
		Bitmap bitmap = BitmapFactory.decodeResource(GameView.context.getResources(), resourceId);
		imageSlot.setBitmap(bitmap);
		imageSlot.image.scaled = highResolution;
		return imageSlot;
	}
	
	static public ImageSlot decodeImage(byte[] imageData)
	{
		ImageSlot imageSlot = new ImageSlot();
		if (Build.VERSION.SDK_INT >= 19) {
			int[] unsignedData = new int[imageData.length];
			for (int i = 0; i < imageData.length; ++i) {
				// Java bytes are signed, so e.g. -7 becomes 249 (0xF9) and can be compared with
				// the GIF marker values.
				unsignedData[i] = imageData[i] >= 0 ? imageData[i] : imageData[i] + 256;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			// The low three bits of the screen descriptor's packed byte give a color table of
			// 2^(N+1) entries; N = 7 gives 256, so the extension is expected at 13 + 768 = 781.
			int colorTableSizeParam = unsignedData[10] & 0x07;
			int colorTableSize = 2;
			for (int i = 0; i < colorTableSizeParam; ++i) {
				colorTableSize *= 2;
			}
			int graphicControlExtTop = 13 + colorTableSize * 3;
			if (unsignedData[graphicControlExtTop] == 0x21 && unsignedData[graphicControlExtTop + 1] == 0xF9) {
				boolean transparent = (unsignedData[graphicControlExtTop + 3] & 0x01) != 0;
				if (transparent) {
					int transparentColorIndex = unsignedData[graphicControlExtTop + 6];
					int transparentColorOffset = 13 + 3 * transparentColorIndex;
					int transparentColor = (unsignedData[transparentColorOffset] << 16) | (unsignedData[transparentColorOffset + 1] << 8) | (unsignedData[transparentColorOffset + 2] << 0);
					// A white or black key is swapped in the palette for an unusual color and the
					// GIF is decoded again, so other white or black pixels survive the match by
					// color.
					if (transparentColor == 0xffffff || transparentColor == 0) {
						// Force Alpha.
						transparentColor = 0x01fe02;
						imageData[transparentColorOffset + 0] = 0x01;
						imageData[transparentColorOffset + 1] = (byte)0xfe;
						imageData[transparentColorOffset + 2] = 0x02;
						bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					}
					// getPixels returns opaque ARGB, so the key needs full alpha to match.
					transparentColor |= 0xff000000;
					bitmap = makeColorTransparent(bitmap, transparentColor);
				}
			}
			imageSlot.setBitmap(bitmap);
		} else {
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			imageSlot.setBitmap(bitmap);
		}
		imageSlot.image.scaled = useHighResolution;
		return imageSlot;
	}

	static public ResourceRef loadResourceRef(String fileName)
	{
		int resourceId = PngResources.getPngResourceId(fileName);
		ResourceRef resourceRef = new ResourceRef();
		resourceRef.setResourceId(resourceId);
		return resourceRef;
	}
}
