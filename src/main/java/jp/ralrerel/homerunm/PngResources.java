/*
 * Resolves image file names to resource ids by checking PNG names first and then handing every
 * other name to GifResources. One lookup therefore covers both sets and still returns -1 when
 * neither knows the name.
 */
package jp.ralrerel.homerunm;

class PngResources
{
	public static int getPngResourceId(String fileName)
	{
		if (fileName.equals("AndBase.png"))
			return R.drawable.andbase;
		if (fileName.equals("AndYBase1.png"))
			return R.drawable.andybase1;
		if (fileName.equals("AndYBase2.png"))
			return R.drawable.andybase2;
		if (fileName.equals("AndUp.png"))
			return R.drawable.andup;
		if (fileName.equals("AndDown.png"))
			return R.drawable.anddown;
		if (fileName.equals("AndLeft.png"))
			return R.drawable.andleft;
		if (fileName.equals("AndRight.png"))
			return R.drawable.andright;
		if (fileName.equals("AndYUp.png"))
			return R.drawable.andyup;
		if (fileName.equals("AndYDown.png"))
			return R.drawable.andydown;
		if (fileName.equals("AndYLeft.png"))
			return R.drawable.andyleft;
		if (fileName.equals("AndYRight.png"))
			return R.drawable.andyright;
		if (fileName.equals("AndLabel2.png"))
			return R.drawable.andlabel2;
		if (fileName.equals("AndLabel3.png"))
			return R.drawable.andlabel3;
		if (fileName.equals("AndLabel4.png"))
			return R.drawable.andlabel4;
		if (fileName.equals("AndEnter.png"))
			return R.drawable.andenter;
		if (fileName.equals("AndYLabel2.png"))
			return R.drawable.andylabel2;
		if (fileName.equals("AndYEnter.png"))
			return R.drawable.andyenter;
		if (fileName.equals("AndYMini.png"))
			return R.drawable.andymini;
		// These three PNGs exist only under "-i2x" names; loadImage asks for the suffixed name
		// first, so e.g. "AndSplash.png" resolves here through "AndSplash-i2x.png" and is marked
		// high resolution.
		if (fileName.equals("AndMGames-i2x.png")) {
			return R.drawable.andmgames_i2x;
		}
		if (fileName.equals("AndPlane-i2x.png")) {
			return R.drawable.andplane_i2x;
		}
		if (fileName.equals("AndSplash-i2x.png")) {
			return R.drawable.andsplash_i2x;
		}
		return GifResources.getGifResourceId(fileName);
	}
}
