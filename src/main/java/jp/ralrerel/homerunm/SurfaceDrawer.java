/*
 * Draws game graphics into a back-buffer bitmap, clipped to a 240x240 logical area, and copies it
 * to a SurfaceHolder. Each primitive adds offsetX/offsetY, doubles coordinates when hiRes is set,
 * and widens a dirty rectangle through markDirty in surface pixels using scale and translate. A
 * frame opens with beginDraw/beginPartialDraw or beginOffscreen, which empty the dirty rect and
 * set a static lock flag. It closes with postSurface or postOffscreen, which lock the dirty area
 * plus a margin, copy the buffer and clear the flag. The static flags are shared by all instances,
 * and the two modes wait for each other by polling every 30 ms.
 */
package jp.ralrerel.homerunm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

class SurfaceDrawer {
	// 画像描画時の反転・回転モード
	public final int NORMAL = 0;
	public final int FLIP_HORIZONTAL = 1;
	public final int FLIP_VERTICAL = 2;
	public final int FLIP_UPSIDEDOWN = 3;
	public final int TURN_LEFT = 4;
	public final int TURN_RIGHT = 5;

	private Canvas canvas;
	private Paint paint;
	
	private HomeRunM owner;
	private SurfaceHolder holder;

	private Matrix matrix;
	private BitmapHolder backBuffer;

	/**
	 * surfaceMode turns dirty tracking on; hiRes doubles positions for a double-resolution target;
	 * fullCanvas and rawMode skip markDirty's clamp to the clip.
	 */
	private boolean surfaceMode;
	private boolean hiRes;
	private boolean fullCanvas;
	private boolean rawMode;
	
	private int canvasWidth, canvasHeight;
	/**
	 * translateX/Y are surface-pixel shifts used by the matrix and markDirty; offsetX/Y are
	 * logical shifts added to every draw position.
	 */
	private int translateX, translateY;
	private int baseX, baseY;
	private int offsetX, offsetY;
	private int shiftX, shiftY;
	private int fontSize, textSize;
	private int asciiCharWidth;
	
	/**
	 * Logical clip box within the 240x240 area; the 9999 defaults let markDirty's clamp pass until
	 * setClipRect runs.
	 */
	private int clipLeft = 0;
	private int clipTop = 0;
	private int clipWidth = 9999;
	private int clipHeight = 9999;
	/**
	 * scale maps logical units to surface pixels; strokeOffset is one surface pixel in logical
	 * units; strokeExtra widens fills by one pixel only at fractional scales above 1.
	 */
	private float scale;
	private float strokeOffset;
	private float strokeExtra;
	private int rotation;
	/**
	 * While positive, each post locks the whole surface instead of the dirty rect and counts down
	 * by one.
	 */
	private int skipFrames;
	private int savedTextSize;
	private boolean clipSaved;
	/**
	 * Added to the next image draw position and zeroed by that draw.
	 */
	private float pendingX, pendingY;
	private long lastDrawTime;

	/**
	 * Static so that every instance shares them, and volatile so that the polling loops see
	 * changes made on other threads.
	 */
	private static volatile boolean surfaceLocked;

	private static volatile boolean offscreenLocked;

	private static volatile boolean flushPending;
	
	/**
	 * Dirty box in surface pixels; the begin methods reset it to the inverted box
	 * (9999,9999)-(0,0) so the first markDirty defines it.
	 */
	private int dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;

	/**
	 * Bitmap-only drawer: with surfaceMode false markDirty does nothing, and doubling follows the
	 * buffer's scaled flag. It first polls every 30 ms until no offscreen pass is open.
	 */
	public SurfaceDrawer(BitmapHolder scrBuf) {
		while (offscreenLocked) {
			try {
				Thread.sleep(30);
			} catch (Exception e) {
				;
			}
		}

		canvas = new Canvas(scrBuf.bitmap);
		paint = new Paint();

		canvasWidth = scrBuf.getLogicalWidth();
		canvasHeight = scrBuf.getLogicalHeight();

		surfaceMode = false;
		hiRes = scrBuf.scaled;
		initPaint();
		rotation = NORMAL;
	}

	/**
	 * Surface drawer: creates the Matrix that setViewport uses and keeps scrBuf as the buffer the
	 * post methods copy to sh; hiRes stays false.
	 */
	public SurfaceDrawer(BitmapHolder scrBuf, SurfaceHolder sh, HomeRunM owner) {
		this.owner = owner;

		holder = sh;

		paint = new Paint();
		canvas = new Canvas(scrBuf.bitmap);
		matrix = new Matrix();
		backBuffer = scrBuf;

		canvasWidth = scrBuf.getLogicalWidth();
		canvasHeight = scrBuf.getLogicalHeight();

		surfaceMode = true;
		hiRes = false;
		initPaint();
		rotation = NORMAL;
	}

	/**
	 * API 27 and below replace the clip directly. Newer versions reject Region.Op.REPLACE, so the
	 * first call saves the canvas and later calls restore then save again before intersecting,
	 * which gives the same replace effect.
	 */
	private void clipRect(float left, float top, float right, float bottom) {
		if (Build.VERSION.SDK_INT <= 27) {
			canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
		} else {
			if (!clipSaved) {
				clipSaved = true;
				canvas.save();
			} else {
				canvas.restore();
				canvas.save();
			}

			canvas.clipRect(left, top, right, bottom);
		}
	}

	/**
	 * Halfwidth katakana (U+FF61 to U+FF9F) take half the text size, and other characters take a
	 * full cell; only the first character is checked.
	 */
	private int charWidthOf(String s) {
		if (0xff61 <= s.charAt(0) && s.charAt(0) <= 0xff9f) {
			return textSize / 2;
		} else {
			return textSize;
		}
	}

	/**
	 * Maps a logical box to surface pixels, pads it 1.5 pixels per side, unions it into the dirty
	 * rect and clamps to the canvas. Example: scale 2, translate 0 and box (10,10)-(20,20) give
	 * (18.5,18.5)-(41.5,41.5), stored as 18..41.
	 */
	private void markDirty(float x1, float y1, float x2, float y2) {
		if (surfaceMode) {
			if (!rawMode && !offscreenLocked && !fullCanvas) {
				// Outside raw, offscreen and full-canvas modes the box is first clamped to the
				// clip shifted by the offset.
				if (!(x1 > clipLeft + offsetX)) {
					x1 = (float) (clipLeft + offsetX);
				}

				if (!(y1 > clipTop + offsetY)) {
					y1 = (float) (clipTop + offsetY);
				}

				if (!(x2 < clipLeft + clipWidth + offsetX)) {
					x2 = (float) (clipLeft + clipWidth + offsetX);
				}

				if (!(y2 < clipTop + clipHeight + offsetY)) {
					y2 = (float) (clipTop + clipHeight + offsetY);
				}
			}

			x1 = (x1) * scale - 1.5f + (float) translateX;
			y1 = (y1) * scale - 1.5f + (float) translateY;
			x2 = (x2) * scale + 1.5f + (float) translateX;
			y2 = (y2) * scale + 1.5f + (float) translateY;

			dirtyLeft = (dirtyLeft < (int) x1) ? dirtyLeft : (int) x1;
			dirtyTop = (dirtyTop < (int) y1) ? dirtyTop : (int) y1;
			dirtyRight = (dirtyRight > (int) x2) ? dirtyRight : (int) x2;
			dirtyBottom = (dirtyBottom > (int) y2) ? dirtyBottom : (int) y2;

			dirtyLeft = (dirtyLeft > 0) ? dirtyLeft : 0;
			dirtyTop = (dirtyTop > 0) ? dirtyTop : 0;
			dirtyRight = (dirtyRight < canvasWidth) ? dirtyRight : canvasWidth;
			dirtyBottom = (dirtyBottom < canvasHeight) ? dirtyBottom : canvasHeight;
		}
	}

	/**
	 * Antialiased monospace at size 12; setFontSize may draw ASCII smaller to keep cells narrow.
	 */
	private void initPaint() {
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);
		setFontSize(12);
	}

	/**
	 * Uses the same per-character advances as drawText. Example: with a 6-pixel 'A' at size 12,
	 * "AB" plus one kanji gives 6+6+12 = 24.
	 */
	public int textWidth(String str) {
		int sum = 0;

		for (int i = 0; i < str.length(); ++i) {
			if (str.charAt(i) < '\u0080') {
				sum += asciiCharWidth;
			} else {
				sum += charWidthOf(str.substring(i, i + 1));
			}
		}

		return sum;
	}

	public void beginDraw() {
		beginPartialDraw(false);
	}

	/**
	 * textSize is the cell size for non-ASCII text and fontSize the size used for ASCII glyphs. At
	 * 12, an 'A' of 7 pixels or more drops ASCII to 10 while textSize stays 12. Other sizes drop
	 * fontSize by 2 at most twice until 'A' fits in half the size; size 16 with a 9-pixel 'A'
	 * tries 14, then 12.
	 */
	public void setFontSize(int size) {
		switch (size) {
		case 12:
			paint.setTextSize(12);
			fontSize = 12;
			textSize = 12;
			asciiCharWidth = (int) paint.measureText("A");

			if (7 <= asciiCharWidth) {
				paint.setTextSize(10);
				fontSize = 10;
				asciiCharWidth = (int) paint.measureText("A");
			}

			// The paint is left at textSize; drawText sets the size again for each character.
			paint.setTextSize(textSize);
			break;

		default:
			paint.setTextSize(size);
			fontSize = textSize = size;
			asciiCharWidth = (int) paint.measureText("A");

			for (int i = 0; i < 2; ++i) {
				if (asciiCharWidth <= size / 2) {
					break;
				}

				fontSize -= 2;
				paint.setTextSize(fontSize);
				asciiCharWidth = (int) paint.measureText("A");
			}

			break;
		}
	}

	/**
	 * Clamps left and top to 0..240 and shrinks width and height so that the box ends by 240.
	 * Example: (200,-5,100,50) becomes left 200, top 0, width 40, height 50. markDirty and
	 * endRawDraw reuse the stored box.
	 */
	public void setClipRect(int baseLeft, int baseTop, int baseWidth, int baseHeight) {
		baseLeft = (baseLeft > 0) ? baseLeft : 0;
		baseLeft = (baseLeft < 240) ? baseLeft : 240;
		baseTop = (baseTop > 0) ? baseTop : 0;
		baseTop = (baseTop < 240) ? baseTop : 240;
		baseWidth = (baseWidth < 240 - baseLeft) ? baseWidth : 240 - baseLeft;
		baseHeight = (baseHeight < 240 - baseTop) ? baseHeight : 240 - baseTop;

		clipLeft = baseLeft;
		clipTop = baseTop;
		clipWidth = baseWidth;
		clipHeight = baseHeight;

		clipRect(clipLeft + offsetX, clipTop + offsetY, clipLeft + offsetX + clipWidth, clipTop + clipHeight + offsetY);
	}

	/**
	 * The matrix translates by translate/scale, truncated to int, and then scales, so a logical
	 * point lands near p*scale+translate, as markDirty assumes. Scale 2.0 gives strokeExtra 0;
	 * scale 1.5 gives 1/1.5. The begin and post methods divide by scale, which stays 0 until this
	 * runs.
	 */
	public void setViewport(int baseTransX, int baseTransY, int baseOffsetX, int baseOffsetY, float sc) {
		this.translateX = baseTransX;
		this.translateY = baseTransY;
		this.baseX = baseOffsetX;
		this.baseY = baseOffsetY;
		scale = sc;
		strokeOffset = 1.0f / sc;

		if (scale <= 1.0f || ((int) (scale * 10) % 10) == 0) {
			strokeExtra = 0.0f;
		} else {
			strokeExtra = 1.0f / scale;
		}

		Log.i("MyTrace", "dispScale = " + scale + " dispStrokeOfs = " + strokeOffset + " dispStrokeAdd = " + strokeExtra);
		offsetX = baseOffsetX;
		offsetY = baseOffsetY;
		shiftX = shiftY = 0;
		matrix.reset();
		matrix.postTranslate((int) (translateX / scale), (int) (translateY / scale));
		matrix.postScale(scale, scale);
		canvas.setMatrix(matrix);
	}

	/**
	 * Doubles the coordinates before adding the offset, so the offset itself is not doubled, then
	 * draws a 1-pixel outline without antialiasing and restores the previous stroke.
	 */
	public void strokeArc(int x, int y, int width, int height, int start, int sweep) {
		if (hiRes) {
			x *= 2;
			y *= 2;
			width *= 2;
			height *= 2;
		}
		x += offsetX;
		y += offsetY;
		paint.setStyle(Paint.Style.STROKE);

		float oldStroke = paint.getStrokeWidth();
		paint.setStrokeWidth(1.0f);
		paint.setAntiAlias(false);

		canvas.drawArc(new RectF(x, y, x + width, y + height), start, sweep, false, paint);

		paint.setAntiAlias(true);
		paint.setStrokeWidth(oldStroke);
		markDirty(x, y, x + width, y + height);
	}

	/**
	 * Places each character in its own cell: ASCII glyphs at fontSize advance by asciiCharWidth,
	 * and other characters at textSize are centred in a charWidthOf cell. In hiRes mode the sizes
	 * and advances are doubled, and size-24 text moves down one pixel.
	 */
	public void drawText(String str, int x, int y) {
		x += offsetX;
		y += offsetY;

		int mul;
		if (hiRes) {
			x *= 2;
			y *= 2;
			mul = 2;
		} else {
			mul = 1;
		}

		if (textSize == 24) {
			++y;
		}

		paint.setStyle(Paint.Style.FILL);
		String s;
		int penX = x;

		float charW;
		for (int i = 0; i < str.length(); ++i) {
			if (str.charAt(i) < 0x80) {
				paint.setTextSize(fontSize * mul);
				s = str.substring(i, i + 1);
				canvas.drawText(s, penX, y, paint);
				penX += asciiCharWidth * mul;
			} else {
				s = str.substring(i, i + 1);
				charW = charWidthOf(s) * mul;
				paint.setTextSize(textSize * mul);
				canvas.drawText(s, penX + (charW - paint.measureText(s)) / 2, y, paint);
				penX += charW;
			}
		}

		paint.setTextSize(textSize);
		// y is the baseline, so the dirty box starts above it: textSize 12 with a descent of 3
		// moves y up by 9. getFontDescent leaves the paint at fontSize.
		y -= mul * (getTextSize() - getFontDescent());
		markDirty(x, y, penX, y + textSize);
	}

	public void drawImage(BitmapHolder buf, int x, int y) {
		drawImageScaled(buf, x, y, 100);
	}

	/**
	 * baseDiv brings a double-resolution buffer back to logical size, and hiRes draws an unscaled
	 * buffer at twice its size. NORMAL draws directly; every other mode draws a transformed copy.
	 * Example: a scaled 480x480 buffer at 50 percent fills 480*1/2*50/100 = 120 units.
	 */
	public void drawImageScaled(BitmapHolder buf, int x, int y, int percent) {
		x += offsetX;
		y += offsetY;

		int baseMul;
		int baseDiv;
		if (buf.scaled) {
			baseDiv = 2;
		} else {
			baseDiv = 1;
		}

		Bitmap bitmap = buf.bitmap;

		Matrix matrix = new Matrix();

		if (hiRes) {
			x *= 2;
			y *= 2;
			baseDiv = 1;
			if (!buf.scaled) {
				baseMul = 2;
			} else {
				baseMul = 1;
			}
		} else {
			baseMul = 1;
		}

		// From API 29 bitmap filtering is switched off on the shared paint, so scaled pixels are
		// sampled nearest-neighbour.
		if (Build.VERSION.SDK_INT >= 29) {
			paint.setFilterBitmap(false);
		}

		switch (rotation) {
		case TURN_LEFT:
			matrix.postRotate(-90);
			break;

		case TURN_RIGHT:
			matrix.postRotate(90);
			break;

		case FLIP_HORIZONTAL:
			matrix.postScale(-1, 1);
			break;

		case FLIP_VERTICAL:
			matrix.postScale(1, -1);
			break;

		case FLIP_UPSIDEDOWN:
			matrix.postRotate(180);
			break;

		default:
			if (percent != 100) {
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF dst = new RectF((x + pendingX), (y + pendingY), (bitmap.getWidth() * baseMul / baseDiv * percent
						/ 100 + x + pendingX), (bitmap.getHeight() * baseMul / baseDiv * percent / 100 + y + pendingY));
				canvas.drawBitmap(bitmap, src, dst, paint);
			} else {
				// Only an unscaled buffer drawn 1:1 takes the plain offset draw; otherwise the
				// src/dst form resizes it.
				if (!buf.scaled && baseMul != 2) {
					canvas.drawBitmap(bitmap, x + pendingX, y + pendingY, paint);
				} else {
					Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					RectF dst = new RectF((x + pendingX), (y + pendingY), (bitmap.getWidth() * baseMul / baseDiv + x
							+ pendingX), (bitmap.getHeight() * baseMul / baseDiv + y + pendingY));
					canvas.drawBitmap(bitmap, src, dst, paint);
				}
			}
			markDirty(x + pendingX, y + pendingY, buf.getLogicalWidth() * percent / 100 + x + pendingX, buf.getLogicalHeight()
					* percent / 100 + y + pendingY);
			// Pending shifts apply to a single draw.
			pendingX = 0.0f;
			pendingY = 0.0f;
			return;
		}

		// The copy is filtered, and a 90-degree turn swaps its width and height, which the dirty
		// box below follows.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (!buf.scaled && baseMul != 2) {
			canvas.drawBitmap(bitmap, x + pendingX, y + pendingY, paint);
		} else {
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dst = new RectF((x + pendingX), (y + pendingY), (bitmap.getWidth() * baseMul / baseDiv + x + pendingX),
					(bitmap.getHeight() * baseMul / baseDiv + y + pendingY));
			canvas.drawBitmap(bitmap, src, dst, paint);
		}

		markDirty(x + pendingX, y + pendingY, bitmap.getWidth() / baseDiv + x + pendingX, bitmap.getHeight() / baseDiv
				+ y + pendingY);
		pendingX = 0.0f;
		pendingY = 0.0f;
	}

	public void drawImageRegion(BitmapHolder buf, int dx, int dy, int sx, int sy, int w, int h) {
		drawImageRegionScaled(buf, dx, dy, sx, sy, w, h, 100);
	}

	/**
	 * The source box is in logical units and is doubled for a double-resolution buffer, then
	 * trimmed to the bitmap; if nothing is left, nothing is drawn. Example: a 100-wide bitmap with
	 * sx 90 and w 20 trims w to 10.
	 */
	public void drawImageRegionScaled(BitmapHolder buf, int dx, int dy, int sx, int sy, int w, int h, int percent) {
		dx += offsetX;
		dy += offsetY;

		int baseMul;
		int baseDiv;
		if (buf.scaled) {
			baseDiv = 2;
		} else {
			baseDiv = 1;
		}

		Bitmap bitmap = buf.bitmap;

		if (buf.scaled) {
			sx *= 2;
			sy *= 2;
			w *= 2;
			h *= 2;
		}

		Matrix matrix = new Matrix();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		if ((sx + w) > bitmapWidth) {
			w -= (sx + w) - bitmapWidth;
		}

		if ((sy + h) > bitmapHeight) {
			h -= (sy + h) - bitmapHeight;
		}

		if (w <= 0) {
			return;
		}

		if (h <= 0) {
			return;
		}

		if (hiRes) {
			dx *= 2;
			dy *= 2;
			baseDiv = 1;
			if (!buf.scaled) {
				baseMul = 2;
			} else {
				baseMul = 1;
			}
		} else {
			baseMul = 1;
		}

		Rect srcRect = new Rect(sx, sy, sx + w, sy + h);

		if (Build.VERSION.SDK_INT >= 29) {
			paint.setFilterBitmap(false);
		}

		switch (rotation) {
		case TURN_LEFT:
			matrix.postRotate(-90);
			break;

		case TURN_RIGHT:
			matrix.postRotate(90);
			break;

		case FLIP_HORIZONTAL:
			matrix.postScale(-1, 1);
			break;

		case FLIP_VERTICAL:
			matrix.postScale(1, -1);
			break;

		case FLIP_UPSIDEDOWN:
			matrix.postRotate(180);
			break;

		default:
			if (percent != 100) {
				RectF dstRect = new RectF((dx + pendingX), (dy + pendingY), (w * baseMul / baseDiv * percent / 100 + dx + pendingX),
						h * baseMul / baseDiv * percent / 100 + dy + pendingY);
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
				markDirty(dx + pendingX, dy + pendingY, w * baseMul / baseDiv * percent / 100 + dx + pendingX,
						h * baseMul / baseDiv * percent / 100 + dy + pendingY);
			} else {
				RectF dstRect = new RectF((dx + pendingX), (dy + pendingY), (w * baseMul / baseDiv + dx + pendingX),
						h * baseMul / baseDiv + dy + pendingY);
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
				markDirty(dx + pendingX, dy + pendingY, w / baseDiv + dx + pendingX, h / baseDiv + dy + pendingY);
			}
			pendingX = 0.0f;
			pendingY = 0.0f;
			return;
		}

		// createBitmap rejects a source box outside the bitmap, so negative origins return here
		// before the copy.
		if (sx < 0 || sy < 0) {
			return;
		}

		bitmap = Bitmap.createBitmap(bitmap, sx, sy, w, h, matrix, true);
		if (!buf.scaled && baseMul != 2) {
			canvas.drawBitmap(bitmap, dx + pendingX, dy + pendingY, paint);
		} else {
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dst = new RectF((dx + pendingX), (dy + pendingY), (bitmap.getWidth() * baseMul / baseDiv + dx + pendingX),
					(bitmap.getHeight() * baseMul / baseDiv + dy + pendingY));
			canvas.drawBitmap(bitmap, src, dst, paint);
		}

		markDirty(dx + pendingX, dy + pendingY, bitmap.getWidth() / baseDiv + dx + pendingX, bitmap.getHeight() / baseDiv + dy + pendingY);
		pendingX = 0.0f;
		pendingY = 0.0f;
	}

	/**
	 * Draws a filled wedge through the centre without antialiasing; like strokeArc, it doubles
	 * before adding the offset.
	 */
	public void fillArc(int x, int y, int width, int height, int start, int sweep) {
		if (hiRes) {
			x *= 2;
			y *= 2;
			width *= 2;
			height *= 2;
		}
		x += offsetX;
		y += offsetY;
		paint.setStyle(Paint.Style.FILL);

		paint.setAntiAlias(false);

		canvas.drawArc(new RectF(x, y, x + width, y + height), start, sweep, true, paint);

		paint.setAntiAlias(true);
		markDirty(x, y, x + width, y + height);
	}

	/**
	 * strokeExtra extends the right and bottom edges by 1/scale logical units, one surface pixel,
	 * at fractional scales.
	 */
	public void fillRect(int x, int y, int width, int height) {
		if (hiRes) {
			x *= 2;
			y *= 2;
			width *= 2;
			height *= 2;
		}
		x += offsetX;
		y += offsetY;

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(false);
		canvas.drawRect(new RectF(x, y, (x + width + strokeExtra), (y + height + strokeExtra)), paint);

		paint.setAntiAlias(true);
		markDirty(x, y, (x + width + strokeExtra), (y + height + strokeExtra));
	}

	/**
	 * Axis-aligned lines become 1-unit fillRects that include both end points, so (5,2)-(5,8)
	 * fills a 1x7 box at (5,2); diagonals use the given stroke shifted by strokeOffset.
	 */
	public void drawLine(int x1, int y1, int x2, int y2, float stroke) {
		if (x1 == x2) {
			fillRect(x1, y1, 1, y2 - y1 + 1);
		} else if (y1 == y2) {
			fillRect(x1, y1, x2 - x1 + 1, 1);
		} else {
			if (hiRes) {
				x1 *= 2;
				y1 *= 2;
				x2 *= 2;
				y2 *= 2;
				stroke *= 2;
			}
			x1 += offsetX;
			x2 += offsetX;
			y1 += offsetY;
			y2 += offsetY;

			paint.setStyle(Paint.Style.FILL);
			float oldStroke = paint.getStrokeWidth();
			paint.setStrokeWidth(stroke);

			paint.setAntiAlias(false);
			canvas.drawLine(x1 - strokeOffset, y1 - strokeOffset, x2 - strokeOffset, y2 - strokeOffset, paint);

			paint.setAntiAlias(true);
			paint.setStrokeWidth(oldStroke);
		}
		// The dirty box covers both end points plus one unit on the far side, pulled back by
		// strokeOffset.
		float leftmost = (x1 < x2) ? x1 : x2;
		float topmost = (y1 < y2) ? y1 : y2;
		float rightmost = (x1 > x2) ? x1 : x2;
		float bottommost = (y1 > y2) ? y1 : y2;
		leftmost -= strokeOffset;
		topmost -= strokeOffset;
		rightmost += 1;
		rightmost -= strokeOffset;
		bottommost += 1;
		bottommost -= strokeOffset;
		markDirty(leftmost, topmost, rightmost, bottommost);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	/**
	 * The box moves in by one unit and back by half a pixel plus strokeOffset: at scale 2 with x
	 * 10, the left edge lands at 11-0.5-0.5 = 10.
	 */
	public void strokeRect(int x, int y, int width, int height) {
		if (hiRes) {
			x *= 2;
			y *= 2;
			width *= 2;
			height *= 2;
		}
		x += offsetX;
		y += offsetY;

		paint.setStyle(Paint.Style.STROKE);

		x += 1;
		y += 1;

		float oldStroke = paint.getStrokeWidth();
		paint.setStrokeWidth(1.0f);
		paint.setAntiAlias(false);

		canvas.drawRect(new RectF(x - strokeOffset - 0.5f, y - strokeOffset - 0.5f, x + width - 0.5f - strokeOffset, y
				+ height - 0.5f - strokeOffset), paint);

		paint.setAntiAlias(true);
		paint.setStrokeWidth(oldStroke);
		markDirty(x - strokeOffset, y - strokeOffset, x + width - strokeOffset, y + height - strokeOffset);
	}

	public boolean isFullCanvas() {
		return fullCanvas;
	}

	/**
	 * Surface drawers use stroke 1.0 and bitmap drawers 1.3.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		drawLine(x1, y1, x2, y2, surfaceMode ? 1.0f : 1.3f);
	}

	/**
	 * Closes a frame opened by beginPartialDraw, under the shared lock. Drawing the whole buffer
	 * at 0,0 fills whatever area lockCanvas returns. Example: scale 2 gives a margin of
	 * (int)2.5+10 = 12, so dirty (20,30)-(100,80) locks (8,18)-(124,104).
	 */
	public void postSurface() {
		if (surfaceLocked) {
			synchronized (LockHolder.lock) {
				// 更新領域の周囲に取る余白
				int spare = (int) (5 / scale) + 10;
				Canvas canvas;

				if (skipFrames > 0) {
					--skipFrames;
					canvas = holder.lockCanvas();
				} else {
					canvas = holder.lockCanvas(new Rect(dirtyLeft - spare, dirtyTop - spare, dirtyRight + spare * 2, dirtyBottom
							+ spare * 2));
				}

				if (canvas != null) {
					canvas.drawBitmap(backBuffer.bitmap, 0, 0, null);
				}

				// The flag is cleared even when lockCanvas returns null, so a frame that could not
				// be shown does not hold up beginOffscreen or the next beginPartialDraw.
				surfaceLocked = false;

				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}

				lastDrawTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Does the same copy as postSurface for an offscreen pass, without the shared lock. Clearing
	 * offscreenLocked frees the constructor and beginPartialDraw waits, and clearing flushPending
	 * frees beginOffscreen.
	 */
	public void postOffscreen() {
		if (offscreenLocked) {
			// 更新領域の周囲に取る余白
			int spare = (int) (5 / scale) + 10;
			Canvas canvas;

			if (skipFrames > 0) {
				--skipFrames;
				canvas = holder.lockCanvas();
			} else {
				canvas = holder.lockCanvas(new Rect(dirtyLeft - spare, dirtyTop - spare, dirtyRight + spare * 2, dirtyBottom
						+ spare * 2));
			}

			if (canvas != null) {
				canvas.drawBitmap(backBuffer.bitmap, 0, 0, null);
			}

			offscreenLocked = false;
			flushPending = false;

			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Copies the whole buffer to the surface whatever the lock flags or dirty rect are.
	 */
	public void postFullFrame() {
		Canvas canvas = holder.lockCanvas();

		if (canvas != null) {
			canvas.drawBitmap(backBuffer.bitmap, 0, 0, null);
		}

		if (canvas != null) {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	public boolean isSurfaceLocked() {
		return surfaceLocked;
	}

	public boolean isOffscreenLocked() {
		return offscreenLocked;
	}

	/**
	 * Opens the clip to the whole canvas, stops markDirty from clamping and switches to size 12
	 * until endRawDraw restores the stored clip and size. savedTextSize holds only one level, so
	 * the calls must pair.
	 */
	public void beginRawDraw() {
		rawMode = true;
		clipRect(0.0f, 0.0f, canvasWidth / scale, canvasHeight / scale);
		savedTextSize = textSize;
		setFontSize(12);
	}

	public void endRawDraw() {
		setClipRect(clipLeft, clipTop, clipWidth, clipHeight);
		setFontSize(savedTextSize);
		rawMode = false;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getFontDescent() {
		paint.setTextSize(fontSize);
		return (int) paint.getFontMetrics().descent;
	}

	/**
	 * Does nothing while a frame is already open. Under the shared lock it waits for any offscreen
	 * pass, which also keeps postSurface out during the wait, then sets either the whole canvas or
	 * the 240x240 logical clip and empties the dirty rect.
	 */
	public void beginPartialDraw(boolean isFull) {
		if (!surfaceLocked) {
			synchronized (LockHolder.lock) {
				while (offscreenLocked) {
					try {
						Thread.sleep(30);
					} catch (Exception e) {
						;
					}
				}

				surfaceLocked = true;

				if (isFull) {
					clipRect(0.0f, 0.0f, canvasWidth / scale, canvasHeight / scale);
				} else {
					setClipRect(0, 0, 240, 240);
				}

				fullCanvas = isFull;
				dirtyLeft = 9999;
				dirtyTop = 9999;
				dirtyRight = 0;
				dirtyBottom = 0;

			}
		}
	}

	/**
	 * Waits for flushPending, then for any open surface frame, before setting offscreenLocked, the
	 * whole-canvas clip, size 12 and an empty dirty rect. If a pass is already open, the existing
	 * dirty rect is kept.
	 */
	public void beginOffscreen() {
		while (flushPending) {
			try {
				Thread.sleep(30);
			} catch (Exception e) {
				;
			}
		}

		if (!offscreenLocked) {
			while (surfaceLocked) {
				try {
					Thread.sleep(30);
				} catch (Exception e) {
					;
				}
			}

			offscreenLocked = true;
			clipRect(0.0f, 0.0f, canvasWidth / scale, canvasHeight / scale);
			setFontSize(12);

			dirtyLeft = 9999;
			dirtyTop = 9999;
			dirtyRight = 0;
			dirtyBottom = 0;
		}
	}

	/**
	 * Keeps the larger request: 3 pending and a new 2 stays 3, and each post then locks the full
	 * surface.
	 */
	public void requestFrameSkip(int frames) {
		skipFrames = (skipFrames > frames) ? skipFrames : frames;
	}
}
