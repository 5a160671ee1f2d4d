package jp.ralrerel.homerunm;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	static Context context;
	public static SurfaceDrawer graphics;
	Random random;
	private boolean menuActive;
	private boolean optionFlag;
	private int selectedIndex;
	private boolean largeAd;
	private boolean mediumAd;
	private boolean allowToggle;
	private boolean smallAd;
	private volatile boolean surfaceReady;
	private SurfaceDrawer canvas;
	private BitmapHolder backBuffer;
	private HomeRunM activity;
	private int andOrigX;
	private int andOrigY;
	private int logicalWidth;
	private int topAreaHeight;
	private int bottomAreaHeight;
	private int sideAreaWidth;
	private int clockAreaWidth;
	private int andScreenX;
	private int andScreenY;
	private float surfaceWidth;
	private float surfaceHeight;
	private float andZoom;
	private boolean isPortrait;
	BitmapHolder titleImage;
	private boolean softKey1Changed;
	private boolean softKey2Changed;
	private boolean key4Enabled;
	private boolean keys19to28Enabled;
	private boolean key12Enabled;
	private boolean key11Enabled;
	private boolean keys7to10Enabled;
	private boolean toggleState;
	private boolean dragStarted;
	private boolean hasHardwareKeys;
	private boolean directTouch;
	private boolean lowMemoryWarning;
	BitmapHolder fontImage;
	private BitmapHolder portraitFrameImage;
	private BitmapHolder leftFrameImage;
	private BitmapHolder rightFrameImage;
	private boolean wideHitArea;
	private boolean holdMode;
	private boolean dragMode;
	private boolean scrollMode;
	BitmapHolder ballImage;
	private boolean dialogModal;
	private int dialogResult;
	private boolean dialogClosed;
	private int keyRepeatValue;
	private boolean keyRepeatActive;
	private boolean touchHandled;
	private int dialogSelection;
	private int dialogScroll;
	private int idiagEntry;
	private int dialogState;
	private int randomOffset;
	private int messageX;
	private int messageY;
	private int messageWidth;
	private int messageHeight;
	private boolean messageShown;
	private boolean keepSoftKey;
	BitmapHolder batterImage;
	BitmapHolder fieldImage;
	BitmapHolder effectImage;
	public int orientation;
	public int flags;
	final String[] modeLabels = { "本数ランキング", "飛距離ランキング" };
	private boolean[] slotFlags;
	private int[] slotValues;
	private StringBuffer softKey1Label;
	private StringBuffer softKey2Label;
	private boolean[] pointerArmed;
	private boolean[] pointerMoving;
	private boolean[] pointerDragged;
	private boolean[] pointerReleased;
	private int[] pointerTarget;
	private int[] pointerX;
	private int[] pointerY;
	private int[] pointerStartX;
	private int[] pointerStartY;
	private int[] buttonX;
	private int[] buttonY;
	private int[] buttonWidth;
	private int[] buttonHeight;
	private boolean[] buttonHasLabel;
	private boolean[] buttonPressed;
	private StringBuffer[] buttonLabels;
	private int[] entryX;
	private int[] entryY;
	private int[] entryWidth;
	private int[] entryHeight;
	private int[] entryId;
	private int[] entryStyle;
	private String[] entryText;
	private String[] entrySubText;
	final int baseValue;
	private int gameState;
	final int limitValue;
	private SurfaceHolder surfaceHolder;

	// Redraws the frame background behind the given area
	private void restoreBackground(int x, int y, int width, int height) {
		if (isPortrait) {
			if (y >= 240) {
				if (bottomAreaHeight > 0) {
					graphics.drawRegion(portraitFrameImage, x, y - andScreenY, x, y - andScreenY - 240, width, height);
				}
			} else if (topAreaHeight > 0) {
				graphics.drawRegion(portraitFrameImage, x, y - andScreenY, x, y, width, height);
			}
		} else if (x >= 240) {
			graphics.drawRegion(rightFrameImage, x - andScreenX, y, x - andScreenX - 240, y, width, height);
		} else {
			graphics.drawRegion(leftFrameImage, x - andScreenX, y, x, y, width, height);
		}
	}

	private void fillScreenRect(int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	private void drawArrowOffset(int x, int y, int size, int direction, int offsetX, int offsetY) {
		boolean highlighted = true;
		boolean adShown = smallAd || largeAd || mediumAd;
		switch (gameState) {
			case -10398:
			case 5:
			case 12:
				break;
			default:
				highlighted = adShown;
				break;
		}
		switch (direction) {
			case 0:
				drawIcon(x - 20 + offsetX, y + offsetY - 7, 3, highlighted);
				break;
			case 1:
				drawIcon(x + offsetX, y + offsetY - 7, 4, highlighted);
				break;
			default:
				break;
		}
	}

	private void setSlot(int index, int value, boolean flag) {
		slotValues[index] = value;
		slotFlags[index] = flag;
	}

	private void drawButton(int id, boolean pressed) {
		int index = findButtonIndex(id);
		if (index >= 0) {
			if (buttonHasLabel[index]) {
				drawButtonLabel(id, new String(buttonLabels[index]), buttonX[index] - andScreenX, buttonY[index] - andScreenY,
						buttonWidth[index], buttonHeight[index], pressed);
				buttonPressed[index] = pressed;
			} else if ((id != 4 || key4Enabled) && (19 > id || id > 28 || keys19to28Enabled)
					&& (11 > id || id > 12 || key11Enabled || key12Enabled)
					&& (id != 12 || key12Enabled || key11Enabled) && (7 > id || id > 10 || keys7to10Enabled)) {
				restoreBackground(buttonX[index] - 1, buttonY[index] - 1, buttonWidth[index] + 2, buttonHeight[index] + 2);
				buttonPressed[index] = false;
			}
		}
	}

	private void sleepQuietly(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {}
	}

	private void openUrl(String url) {
		if (url.length() > 0) {
			String target = replaceText(url, "//pt.studio.example/", "//android.studio.example/app/");
			Uri uri = Uri.parse(target.equals("http://android.studio.example/")
					|| target.equals("https://android.studio.example/") ? "https://studio.example/" : target);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			activity.startActivity(intent);
		}
	}

	private void drawCenteredText(String text, int y) {
		drawText(text, (240 - textWidth(text)) / 2, y);
	}

	private void drawCenteredScreenText(String text, int y, int color) {
		graphics.setColor(color);
		drawScreenText(text, (240 - screenTextWidth(text)) / 2, y);
	}

	private void drawCenteredScreenOutlinedText(String text, int y, int color, int outlineColor) {
		drawScreenOutlinedText(text, (240 - screenTextWidth(text)) / 2, y, color, outlineColor);
	}

	private void drawTextOnBackground(String text, int x, int y, int color, int backgroundColor) {
		fillTextBackground(text, x, y, backgroundColor);
		canvas.setColor(color);
		drawText(text, x, y);
	}

	private void drawClock(boolean showTime) {
		if (!isPortrait) {
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			String time = new StringBuilder().append(hour < 10 ? " " + hour : "" + hour).append(":")
					.append(minute < 10 ? "0" + minute : "" + minute).toString();
			synchronized (FrameLock.lock) {
				graphics.beginDraw();
				graphics.drawRegion(rightFrameImage, 240, 0, 0, 0, clockAreaWidth, 14);
				if (showTime) {
					drawScreenOutlinedText(lowMemoryWarning ? "*LMW*" : time, (clockAreaWidth - 30) / 2 + 240, 1,
							Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
				}
				graphics.endDraw();
			}
		}
	}

	private void drawMenu(String[] items, int x, int y, int width, int cursor) {
		int count = items.length;
		int height = count * 16 + 1;
		drawFrame(x + 32, y + 0 + 3, maxTextWidth(items), 16, count, true, gameState != 1 || menuActive, true);
		for (int row = 0; row < count; row++) {
			if (cursor == row) {
				drawCursor(x + 12, row * 16 + y + 8, Color.rgb(255, 255, 51), 1);
			}
			drawOutlinedText(items[row], x + 32, row * 16 + y + 3, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			if (getHoverIndex() == row) {
				fillRect(x + 32 - 2, row * 16 + y + 3 - 1, maxTextWidth(items) + 4, canvas.getFontHeight() + 2,
						Color.rgb(255, 128, 0));
				drawColoredText(items[row], x + 32, row * 16 + y + 3, Color.rgb(0, 0, 0));
			}
		}
	}

	private int minOf(int first, int second) {
		return first >= second ? second : first;
	}

	private String urlEncode(String text) {
		byte[] bytes = text.getBytes();
		String encoded = "";
		for (int i = 0; i < bytes.length; i++) {
			String prefix = encoded + "%";
			int value = bytes[i];
			if (value < 0) {
				value += 256;
			}
			if (value >= 16) {
				encoded = prefix + Integer.toHexString(value);
			} else {
				String padded = prefix + "0";
				encoded = padded + Integer.toHexString(value);
			}
		}
		return encoded;
	}

	// Breaks text into lines that fit the width, keeping punctuation and numbers together
	private String wrapText(String text, int maxWidth) {
		int start = 0;
		String result = "";
		int end = 0;
		while (end < text.length()) {
			if (text.charAt(start) == ' ') {
				start++;
				end++;
			}
			int newline = text.indexOf(10, start);
			if (newline != -1 && canvas.stringWidth(text.substring(start, newline)) <= maxWidth) {
				end = newline;
			} else {
				for (; end < text.length() && canvas.stringWidth(text.substring(start, end + 1)) <= maxWidth; end++) {}
				newline = -1;
			}
			if (end < text.length()) {
				char next = text.charAt(end);
				switch (next) {
					case '\u3001':
					case '\u3002':
					case '\uff9e':
					case '\uff9f':
						end++;
						break;
					default:
						if (Character.isDigit(next)) {
							int limit = 5;
							while (true) {
								end--;
								char previous = text.charAt(end);
								int remaining = limit - 1;
								if (limit == 0 || !Character.isDigit(previous)) {
									break;
								}
								limit = remaining;
							}
							end++;
						}
						break;
				}
			}
			result = result + text.substring(start, end);
			if (newline != -1) {
				start = end + 1;
				end++;
			} else {
				start = end;
			}
			if (end < text.length()) {
				result = result + "\n";
			}
		}
		return result;
	}

	private void onPointerDown(int rawX, int rawY, int pointer) {
		int x = toGameX(rawX);
		int y = toGameY(rawY);
		if (isPortrait) {
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		pointerX[pointer] = x;
		pointerY[pointer] = y;
		pointerReleased[pointer] = false;
		dragStarted = false;
		if (pointer == 0) {
			resetIdleTimer();
		}
		if (dragMode || scrollMode || holdMode || directTouch || pointer != 0
				|| !dialogTouchDown(pointerX[pointer], pointerY[pointer], wideHitArea) || pointerTarget[pointer] != -1) {
			handleTouchDown(pointerX[pointer], pointerY[pointer], pointer);
			pointerMoving[pointer] = false;
			pointerArmed[pointer] = false;
			touchHandled = false;
		}
	}

	private void drawArrow(int x, int y, int size, int direction) {
		drawArrowOffset(x, y, size, direction, 0, 0);
	}

	private void drawScreenRect(int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
	}

	// Draws count parallel lines, vertical when direction is 0, horizontal otherwise
	private void drawStripes(int x, int y, int length, int direction, int color, int count) {
		canvas.setColor(color);
		while (true) {
			int remaining = count - 1;
			if (count <= 0) {
				return;
			}
			if (direction == 0) {
				canvas.drawLine(x, y, x, y + length - 1);
				x++;
				count = remaining;
				continue;
			}
			canvas.drawLine(x, y, x + length - 1, y);
			y++;
			count = remaining;
		}
	}

	private void setKeyRepeat(int key, int keyRepeatValue, boolean enabled) {
		if (enabled) {
			switch (key) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 29:
				case 30:
				case 31:
				case 32:
					keyRepeatActive = true;
					this.keyRepeatValue = keyRepeatValue;
					break;
				default:
					break;
			}
		} else {
			keyRepeatActive = false;
		}
	}

	private void setSoftKeyLabel(int slot, String label) {
		String fitted = fitSoftKeyLabel(slot, lookupSoftKeyLabel(slot, label));
		switch (slot) {
			case 1:
				if (!softKey1Label.toString().equals(fitted)) {
					softKey1Label = new StringBuffer(fitted);
					softKey1Changed = true;
					if (findButtonIndex(5) >= 0) {
						if (!fitted.equals("")) {
							setButtonEnabled(5, true);
							setButtonText(5, fitted);
							break;
						}
						setButtonEnabled(5, false);
					}
				}
				break;
			case 2:
				if (!softKey2Label.toString().equals(fitted)) {
					softKey2Label = new StringBuffer(fitted);
					softKey2Changed = true;
					if (findButtonIndex(6) >= 0) {
						if (!fitted.equals("")) {
							setButtonEnabled(6, true);
							setButtonText(6, fitted);
							break;
						}
						setButtonEnabled(6, false);
					}
				}
				break;
			default:
				break;
		}
	}

	// Keys 29 to 32 are diagonals drawn as two direction buttons
	private void drawKey(int key, boolean pressed) {
		switch (key) {
			case 29:
				drawButton(0, pressed);
				drawButton(2, pressed);
				break;
			case 30:
				drawButton(0, pressed);
				drawButton(3, pressed);
				break;
			case 31:
				drawButton(1, pressed);
				drawButton(2, pressed);
				break;
			case 32:
				drawButton(1, pressed);
				drawButton(3, pressed);
				break;
			default:
				drawButton(key, pressed);
				break;
		}
	}

	private void showMessage(String text, int x, int y) {
		int index = 0;
		messageShown = true;
		if (!keepSoftKey) {
			setSoftKeyLabel(2, "終了");
			refreshSoftKeys();
		}
		int lines = 0;
		for (; index < text.length(); index++) {
			if (text.charAt(index) == '\n') {
				lines++;
			}
		}
		messageX = (240 - textWidth(text)) / 2 - 12;
		messageY = 142;
		messageWidth = 240 - messageX * 2;
		messageHeight = (lines + 1) * (canvas.getFontHeight() + 2) + 14;
		drawMessageFrame(messageX, messageY, messageWidth, messageHeight);
		drawMessageLines(text, 150, Color.rgb(255, 255, 255));
	}

	private void fillTextBackground(String text, int x, int y, int color) {
		canvas.setColor(color);
		canvas.fillRect(x, y, textWidth(text), canvas.getFontHeight());
	}

	private void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
		drawColoredText(text, x, y + 1, outlineColor);
		drawColoredText(text, x + 1, y, outlineColor);
		drawColoredText(text, x, y - 1, outlineColor);
		drawColoredText(text, x - 1, y, outlineColor);
		drawColoredText(text, x, y, color);
	}

	private void setToggleState(boolean toggleState) {
		if (allowToggle) {
			this.toggleState = toggleState;
		}
	}

	private int randomSigned(int max, int min) {
		int value = (random.nextInt() + randomOffset) % (max - min) + min;
		return (randomInt(2) == 0 ? 1 : -1) * value;
	}

	private int findDialogEntryAt(int x, int y, boolean wide) {
		int index = 0;
		if (gameState == dialogState && pointerArmed[0]) {
			for (int entry = 0; entry < idiagEntry; entry++) {
				if (entryX[entry] - 4 <= x && x <= entryX[entry] + entryWidth[entry] + 4 && entryY[entry] <= y
						&& y <= entryY[entry] + entryHeight[entry] + 2) {
					return entryId[entry];
				}
			}
			if (wide) {
				for (; index < idiagEntry; index++) {
					if (entryX[index] - 12 <= x && x <= entryX[index] + entryWidth[index] + 12 && entryY[index] - 4 <= y
							&& y <= entryY[index] + entryHeight[index] + 6) {
						return entryId[index];
					}
				}
				return -1;
			}
			return -1;
		}
		return -1;
	}

	private void onPointerMove(int rawX, int rawY, int pointer) {
		int x = toGameX(rawX);
		int y = toGameY(rawY);
		if (isPortrait) {
			if (x >= 239) {
				x = 239;
			}
			if (x <= 0) {
				x = 0;
			}
		}
		pointerX[pointer] = x;
		pointerY[pointer] = y;
		if ((pointerStartX[pointer] - pointerX[pointer] > 0 ? pointerStartX[pointer] - pointerX[pointer]
				: -(pointerStartX[pointer] - pointerX[pointer])) > 12
				|| (pointerStartY[pointer] - pointerY[pointer] > 0 ? pointerStartY[pointer] - pointerY[pointer]
						: -(pointerStartY[pointer] - pointerY[pointer])) > 12) {
			pointerDragged[pointer] = true;
		}
		if (pointer == 0) {
			resetIdleTimer();
		}
		if (dragMode || scrollMode || directTouch || pointer != 0
				|| !dialogTouchMove(pointerX[pointer], pointerY[pointer], wideHitArea) || pointerTarget[pointer] != -1) {
			pointerMoving[pointer] = true;
			handleTouchMove(pointerX[pointer], pointerY[pointer], pointer);
		}
	}

	private void drawGradient(int x, int y, int width, int height) {
		int row = 0;
		fillScreenRect(x, y, width, height, Color.rgb(0, 0, 0));
		int innerWidth = width - 1;
		int rows = height - 1;
		for (; row < rows; row++) {
			fillScreenRect(x, y + row, innerWidth, 1,
					Color.rgb(3200 / (row * 35 / (rows - 1) + 50), 3200 / (row * 35 / (rows - 1) + 50),
					3200 / (row * 35 / (rows - 1) + 50)));
		}
	}

	private void fillRect(int x, int y, int width, int height, int color) {
		canvas.setColor(color);
		canvas.fillRect(x, y, width, height);
	}

	private void updateSoftKeyLabel(int slot, String label) {
		setSoftKeyLabel(slot, label);
		refreshSoftKeys();
	}

	private void drawDialogEntry(int id, boolean selected) {
		int index = findDialogEntryIndex(id);
		if (index == -1) {
			Log.i("MyTrace", "id = " + id + " idiagEntry = " + idiagEntry);
		} else {
			drawDialogItem(entryText[index], entrySubText[index], entryX[index], entryY[index], entryWidth[index],
					entryHeight[index], entryStyle[index], selected);
		}
	}

	private void drawTextBlockAt(String text, int y) {
		drawTextBlock(text, y, textWidth(text));
	}

	private void drawText(String text, int x, int y) {
		int baseline = y + (canvas.getFontHeight() - canvas.getFontDescent());
		int start = 0;
		while (true) {
			int newline = text.indexOf(10, start);
			if (newline == -1) {
				canvas.drawString(text.substring(start), x, baseline);
				return;
			}
			canvas.drawString(text.substring(start, newline), x, baseline);
			start = newline + 1;
			baseline += canvas.getFontHeight() + 2;
		}
	}

	private void drawColoredText(String text, int x, int y, int color) {
		canvas.setColor(color);
		drawText(text, x, y);
	}

	private void drawShadowedText(String text, int x, int y, int color, int shadowColor) {
		drawColoredText(text, x + 1, y + 1, shadowColor);
		drawColoredText(text, x, y, color);
	}

	private void resetDialog(boolean dialogModal) {
		dialogScroll = 0;
		dialogSelection = -1;
		idiagEntry = 0;
		dialogState = gameState;
		this.dialogModal = dialogModal;
		dialogResult = -1;
		dialogClosed = false;
	}

	private byte[] download(String url) {
		String address = replaceText(replaceText(url, "http://android.studio.example/", "https://studio.example/sp/android/"),
				"http://studio.example/", "https://studio.example/");
		String request = address.indexOf("?") >= 0 ? address + "&android=on" : address;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			byte[] data = readStream(inputStream);
			inputStream.close();
			connection.disconnect();
			return data;
		} catch (SecurityException e) {} catch (Exception e) {}
		return null;
	}

	private String downloadText(String url) {
		byte[] data = download(url.indexOf("?") >= 0 ? url + "&android=on" : url);
		String text = "";
		try {
			text = new String(data, 0, data.length, "SJIS");
		} catch (Exception e) {}
		return text;
	}

	private String getOptionLabel(boolean displayOption) {
		String label = "";
		if (displayOption) {
			switch (orientation) {
				case 1:
					label = "横向き表示でプレイ";
					break;
				case 2:
					label = (flags & 0x200) != 0
							? "縦向き表示（ガラケー風操作）"
							: "縦向き表示でプレイ";
					break;
				case 4:
					label = "縦向き表示（ガラケー風操作）";
					break;
				case 6:
					label = hasHardwareKeys ? "場面に応じて自動回転表示"
							: "場面に応じて自動回転表示（推奨）";
					break;
				default:
					break;
			}
		} else {
			label = (flags & 0x100) != 0 && !hasHardwareKeys ? "タッチ操作（推奨）"
					: (flags & 0x200) != 0 && hasHardwareKeys ? "ガラケー風操作（推奨）"
					: "キー/タッチ操作併用";
		}
		return label;
	}

	private void createSurface(int width, int height) {
		Log.i("MyTrace", "createSurface is called!");
		Log.i("MyTrace", "width = " + width + " height = " + height);
		topAreaHeight = 0;
		bottomAreaHeight = 128;
		sideAreaWidth = 100;
		clockAreaWidth = 60;
		if (Build.MODEL.indexOf("Kindle Fire") >= 0) {
			width = (int) surfaceWidth;
			height = (int) surfaceHeight;
		}
		int layoutHeight;
		if (isPortrait && width > height || !isPortrait && width < height) {
			layoutHeight = width;
			width = height;
		} else {
			layoutHeight = height;
		}
		int originY;
		float zoom;
		int originX;
		int totalHeight;
		if (width < layoutHeight) {
			int ratio = layoutHeight * 100 / width;
			int adHeight;
			if (HomeRunM.isAlwaysAd) {
				adHeight = HomeRunM.adHeight + layoutHeight / 100;
				if (ratio >= 178) {
					ratio -= 178;
					adHeight += ratio * layoutHeight / 320;
				}
				layoutHeight -= adHeight;
				originY = 0 + adHeight;
			} else {
				adHeight = 0;
				originY = 0;
			}
			if (width * 368 / 240 <= layoutHeight) {
				zoom = width / 240.0F;
				originX = 0;
			} else {
				int scaledWidth = layoutHeight * 240 / 368;
				originX = (width - scaledWidth) / 2;
				zoom = scaledWidth / 240.0F;
			}
			totalHeight = layoutHeight + adHeight;
			if (largeAd) {
				topAreaHeight = 86;
				bottomAreaHeight = 42;
			} else if (mediumAd) {
				topAreaHeight = 64;
				bottomAreaHeight = 64;
			}
			Log.i("MyTrace", "y = " + originY + " adheight = " + adHeight + " height = " + totalHeight);
			andScreenX = 0;
			andScreenY = topAreaHeight;
			logicalWidth = 240;
		} else {
			if (Build.MODEL.indexOf("Kindle Fire") >= 0) {
				layoutHeight -= 20;
			}
			int offsetY;
			if (layoutHeight * 400 / 240 <= width) {
				zoom = layoutHeight / 240.0F;
				originX = (width - layoutHeight * 400 / 240) / 2;
				offsetY = 0;
			} else {
				int scaledHeight = width * 240 / 400;
				offsetY = (layoutHeight - scaledHeight) / 2;
				zoom = scaledHeight / 240.0F;
				originX = 0;
			}
			originY = offsetY + 0;
			totalHeight = layoutHeight + 0;
			andScreenX = 100;
			andScreenY = 0;
			logicalWidth = 400;
		}
		Log.i("MyTrace", "HomeRunM.adWidth = " + HomeRunM.adWidth + " HomeRunM.adHeight = " + HomeRunM.adHeight);
		Log.i("MyTrace", "x = " + originX + " y = " + originY + " width = " + width + " height = " + totalHeight);
		andOrigX = originX;
		andOrigY = originY;
		andZoom = zoom;
		surfaceWidth = width;
		surfaceHeight = totalHeight;
		backBuffer = null;
		canvas = null;
		graphics = null;
		backBuffer = BitmapHolder.createImage(width, totalHeight);
		canvas = graphics = new SurfaceDrawer(backBuffer, surfaceHolder, activity);
		graphics.setOrigin(andOrigX, andOrigY, andScreenX, andScreenY, andZoom);
		Log.i("MyTrace", "andOrigX = " + andOrigX + " andOrigY = " + andOrigY + " andScreenX = " + andScreenX
				+ " andScreenY = " + andScreenY);
		surfaceReady = true;
	}
}
