/*
 * Maps asset file names to Android resource ids by exact, case-sensitive string match and returns
 * -1 for any name not listed.
 */
package jp.ralrerel.homerunm;

class GifResources
{
	public static int getGifResourceId(String fileName)
	{
		if (fileName.equals("BallBR.gif"))
			return R.drawable.ballbr;
		if (fileName.equals("BallBS.gif"))
			return R.drawable.ballbs;
		if (fileName.equals("BallB_1.gif"))
			return R.drawable.ballb_1;
		if (fileName.equals("BallB_2.gif"))
			return R.drawable.ballb_2;
		if (fileName.equals("BatHit.gif"))
			return R.drawable.bathit;
		if (fileName.equals("BatSwing.gif"))
			return R.drawable.batswing;
		if (fileName.equals("BatSwing2.gif"))
			return R.drawable.batswing2;
		if (fileName.equals("BatTake.gif"))
			return R.drawable.battake;
		if (fileName.equals("Box.gif"))
			return R.drawable.box;
		// Names ending in .mld resolve to raw audio resources rather than drawables.
		if (fileName.equals("Hit.mld"))
			return R.raw.hitogg;
		if (fileName.equals("HomeRun.gif"))
			return R.drawable.homerun;
		if (fileName.equals("Icon48.gif"))
			return R.drawable.icon48;
		if (fileName.equals("Machine.gif"))
			return R.drawable.machine;
		if (fileName.equals("Main.mld"))
			return R.raw.main;
		if (fileName.equals("Serifu.gif"))
			return R.drawable.serifu;
		if (fileName.equals("Stadium_1.gif"))
			return R.drawable.stadium_1;
		if (fileName.equals("Stadium_2.gif"))
			return R.drawable.stadium_2;
		if (fileName.equals("Stadium_3.gif"))
			return R.drawable.stadium_3;
		if (fileName.equals("Stadium_4.gif"))
			return R.drawable.stadium_4;
		if (fileName.equals("Title.gif"))
			return R.drawable.title;
		// Among these names, only the four ball images have "-i2x" variants; any other "-i2x" GIF
		// name gets -1, which makes BitmapLoader.loadImage retry with the plain name.
		if (fileName.equals("BallBR-i2x.gif")) {
			return R.drawable.ballbr_i2x;
		}
		if (fileName.equals("BallBS-i2x.gif")) {
			return R.drawable.ballbs_i2x;
		}
		if (fileName.equals("BallB_1-i2x.gif")) {
			return R.drawable.ballb_1_i2x;
		}
		if (fileName.equals("BallB_2-i2x.gif")) {
			return R.drawable.ballb_2_i2x;
		}
		// -1 is the not-found sentinel that BitmapLoader.loadImage checks before it drops the
		// suffix.
		return -1;
	}
}
