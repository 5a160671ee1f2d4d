package jp.ralrerel.homerunm;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Calendar;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static SurfaceDrawer graphics;
	Random random;

	private boolean hasSave;
	private boolean paused;
	private boolean debugOverlay;
	private byte mode;
	private boolean hideBall;
	private boolean paused3;
	private boolean hideBat;
	private boolean hit;
	private boolean backKeyDown;
	private boolean hideShadow;
	private boolean fielderCaught;
	private boolean isMissed;
	private boolean extraFlag;
	private int pitchType;
	private int combo;
	private int ballsLeft;
	private int hitCount2;
	private int backScreenHits;
	private int bigFileCount;
	private int cursorPosP;
	private int batterPower;
	private int highScore;
	private int alignMode;
	private long startTime;
	private int bounceCount;
	private int pitchCount;
	private int arcHeight;
	private int arcSpeed;
	private int altitude;
	private int animFrame;
	private int animTick;
	private int ballDx;
	private int ballDy;
	private int accelX;
	private int accelY;
	private int fielderDir;
	private int ballIndex;
	private int difficulty;
	private int batX;
	private int cursor;
	private SurfaceDrawer canvas;
	private boolean advancedMode;
	BitmapHolder ballSprite;
	private boolean isScoreShown;
	private boolean isHomeRun;
	private int activeMask;
	private boolean dpadUsed;
	private boolean isEnabledF;
	private boolean audioPending;
	BitmapHolder fieldSprite;
	private int prevTouchX;
	private int prevTouchY;
	private int spriteIndexP;
	private int holdCount;
	private long lastTouchTime2;
	BitmapHolder ball;
	private int itemCount;
	private boolean scoreMatches;
	private int adState;
	private int rank;
	private int fieldValue;
	private int rankFlag;
	private int randomOffset;
	private int menuIndex;
	private int slotIndex;
	private boolean commentFlag;
	private int optionIndex;
	private int confirmType;
	private boolean isDialogShown;
	private int linkIndex;
	BitmapHolder backImage;
	BitmapHolder frontImage;
	public int flags;
	BitmapHolder[] others = new BitmapHolder[4];
	BitmapHolder backBuffer2 = BitmapHolder.create(240, 240);
	private int atbats[] = new int[19];
	final String[] menuItems = {"ゲーム開始", "状態確認", "成績表示", "オプション", "遊び方"};
	final String[] saveLabels = {"保存してタイトル", "保存せずタイトル", "保存して終了"};
	final String[] modeLabels = {"本数ランキング", "飛距離ランキング"};
	private Thread game;
	private boolean[] pressedA;
	private boolean[] pressedB;
	private int cooldown;
	private int[] touchXs;
	private int[] touchYs;
	private int[] buttonX;
	private int[] buttonY;
	private int[] buttonW;
	private int[] buttonH;
	private int[] buttonValues;
	private int[] buttonIds;
	private String messages[];
	private String subMessages[];
	private int state;
	private int[][] playerStats;
	private int[] scores;
	final int frameLimit;
	private String[] linkTexts;

	private int getLevel() {
		if (highScore > 15999) {
			highScore = 15999;
		}
		if (batterPower > 15999) {
			batterPower = 15999;
		}
		if (combo > 2) {
			combo = 2;
		}
		if (ballIndex == 16 && state == 89) {
			return 5;
		}
		int i = combo + 5;
		int j = batterPower;
		int k = 50;
		while (j > k) {
			k += k / 10 + 50;
			j -= k;
			i++;
		}
		if (batterPower >= 9999) {
			if (i > 13) {
				return 13;
			}
		} else if (batterPower >= 5000) {
			if (i > 12) {
				return 12;
			}
		} else if (i > 11) {
			return 11;
		}
		return i;
	}

	private void handleInput(int actionId) {
		scoreMatches = scores[slotIndex] < playerStats[slotIndex][0] && playerStats[slotIndex][10] / 100 == estimateScore(slotIndex) / 100;
		int sc = 0;
		switch (state) {
			case 5:
				switch (actionId) {
					case 7:
					case 1:
						if (adState != -99) {
							showAd();
						}
						adState = 0;
						state = 0;
						break;
					case 6:
						state = 50;
						confirmType = 0;
						break;
				}
				break;
			case -4:
				switch (actionId) {
				case 1:
					resetGame();
					break;
				case 7:
					break;
				case 4:
					break;
				case 6:
					String[] burl = {linkTexts[linkIndex + 1]};
					openUrl(burl[sc]);
					break;
				case 5:
					break;
				}
				break;
			case -3:
				stopGame();
				break;
			case 7:
				switch (actionId) {
					case 7:
					case 1:
						boolean bool = rankFlag == 1 && 1 <= rank && rank <= 100 && rank < fieldValue / 100 + 5;
						if (bool) {
							state = 50;
							confirmType = 1;
						} else {
							state = 5;
						}
						break;
				}
				break;

			case 50:
				switch (actionId) {
					case 7:
						switch (confirmType) {
							case 0:
								state = 5;
								break;
							case 1:
								state = 5;
								break;
							case 2:
								state = 1;
								break;
						}
						break;
					case 1:
						switch (confirmType) {
							case 0:
								if (commentFlag) {
									state = 6;
								} else {
									state = 5;
								}
								break;
							case 1:
								if (commentFlag) {
									state = 9;
									isDialogShown = true;
								} else {
									state = 5;
								}
								break;
							case 2:
								if (commentFlag) {
									resetGameState();
								} else {
									state = 1;
								}
								break;
						}
						break;
					case 4:
					case 5:
						commentFlag = !commentFlag;
						break;
				}
				break;
			case 12:
				switch (actionId) {
					case 7:
						state = 0;
						break;
					case 1:
						break;
					case 4:
						optionIndex = optionIndex <= 1 ? 6 : optionIndex - 1;
						break;
					case 5:
						optionIndex = optionIndex < 6 ? optionIndex + 1 : 1;
						break;
					case 6:
						if (optionIndex == 3 && (readInputFlags() & 32768) != 0) {
							debugOverlay = true;
						}
						break;
				}
				break;
			case 10:
				switch (actionId) {
					case 7:
					case 1:
						state = 5;
						break;
				}
				break;
			default:
				onKey(actionId);
				break;
		}
	}

	private void updateBall() {
		if (!paused) {
			int i = readInputFlags();
			if ((i & 32) != 0 || (i & 16384) != 0) {
				changeState(5);
			}
			if ((i & 16) != 0 || (i & 4096) != 0) {
				changeState(4);
			}
		}
		arcHeight += ballDx;
		arcSpeed += ballDy;
		int xp = arcHeight / 100;
		int yp = arcSpeed / 100;
		int hp = altitude / 100;
		// extra height before the ball starts drifting
		int vs = 0;
		switch (ballIndex) {
			case 17:
				if (5 <= pitchCount && pitchCount <= accelY + 5) {
					arcHeight = 12000 + randomBelow(3000);
					arcSpeed = 13500 + randomBelow(3000);
				}
				break;
			case 8:
				if (yp > 130) {
					ballDy += 200;
				}
				break;
			case 9:
				if (150 < yp && yp < 182) {
					do {
						if (yp > batX * 4 + 120) {
							ballDx += accelX;
							ballDx += ballDx / 50;
						}
						arcHeight += ballDx;
						arcSpeed += ballDy;
						xp = arcHeight / 100;
						yp = arcSpeed / 100;
					} while (yp < 182);
				}
				break;
			case 14:
				if (pitchCount % accelY != 0) {
					break;
				}
				if (xp >= 120 + 17) {
					arcHeight -= 1700;
					break;
				}
				if (xp <= 120 - 17) {
					arcHeight += 1700;
					break;
				}
				switch (randomInt(2)) {
					case 0:
						arcHeight += 1700;
						break;
					case 1:
						arcHeight -= 1700;
						break;
				}
				break;
			case 15:
				if (yp > 230) {
					if (paused3) {
						paused3 = false;
						arcHeight -= 3000;
					}
				} else if (yp > 190) {
					if (!paused3) {
						paused3 = true;
						arcHeight += 3000;
					}
				}
				break;
			case 12:
				if (yp > 165 + accelY) {
					ballDy += 135;
				} else if (yp > 140) {
					if (ballDy > 360) {
						ballDy -= 165;
					}
				}
				break;
			case 11:
				// mirror around the center line, shifted by accelY
				arcHeight -= 12000;
				if (paused3) {
					if (arcHeight > 0) {
						arcHeight = -arcHeight - accelY;
					} else {
						arcHeight = -arcHeight + accelY;
					}
				} else if (arcHeight > 0) {
					arcHeight = -arcHeight + accelY;
				} else {
					arcHeight = -arcHeight - accelY;
				}
				arcHeight += 12000;
				if (xp > 135 || xp < 105) {
					paused3 = false;
				}
				if (115 < xp && xp < 125) {
					paused3 = true;
				}
				break;
			case 0:
			case 1:
			case 2:
				break;
			case 3:
			case 5:
				if (yp > 140) {
					animFrame -= 20;
					if (yp > 150 && ballDy > 300) {
						ballDy -= 30;
					}
				} else if (yp > 120) {
					animFrame -= 12;
				}
				break;
			case 6:
				if (yp > 120) {
					ballDx += accelX;
				}
				break;
			case 7:
			case 16:
				vs = 15;
				if (pitchCount > 3) {
					if (yp < 140) {
						ballDx += accelY;
						ballDx += ballDx / 50;
					}
				}
				break;
			case 10:
				if (paused3) {
					arcHeight += 300;
				} else {
					arcHeight -= 300;
				}
				if (xp > 140) {
					paused3 = false;
				} else if (xp < 100) {
					paused3 = true;
				} else if (randomInt(5) == 0) {
					paused3 = !paused3;
				}
				break;
			case 13:
				if (110 < yp && yp < 187) {
					if (pitchCount % 2 == startTime % 2L) {
						arcHeight = 137 * 100;
					} else {
						arcHeight = 103 * 100;
					}
				}
				break;
		}
		if (205 - yp < 50) {
			altitude += animFrame;
		}
		if (yp > vs + (batX * 4 + 120)) {
			ballDx += accelX;
			ballDx += ballDx / 50;
		}
		if (altitude <= 0) {
			animFrame *= -1;
			animFrame = animFrame * 2 / 3;
			altitude = 0;
		}
		if (206 <= yp && yp <= 219 && 103 <= xp && xp <= 137 && hp >= 30) {
			hit = true;
		}
		if (yp - hp >= 250) {
			state = 120;
			clearSlot(2);
			restoreSlot(2);
			alignMode = 3;
			clearSlot(1);
		}
	}

	private void setRandomSeed(int bound) {
		randomOffset = randomInt(bound);
	}

	private int randomInt(int bound) {
		int i = (random.nextInt() + randomOffset) / 100;
		if (i < 0) {
			i *= -1;
		}
		return i % bound;
	}

	private void updateFlight() {
		arcHeight += ballDx;
		arcSpeed += ballDy;
		altitude += animFrame;
		animFrame -= animTick;
		if (altitude < 0) {
			altitude = 0;
		}
		ballDx += fielderDir;
		if (animFrame < 0 && pitchCount % 3 == 0) {
			animTick++;
		}
		int xp = arcHeight / 100;
		int yp = arcSpeed / 100;
		int hp = altitude / 100;
		if (hp <= 0) {
			if (!fielderCaught) {
				isMissed = true;
			}
			bounceCount++;
			animTick = 12;
			animFrame *= -1;
			animFrame = animFrame * 2 / 4;
			ballDx = ballDx * 3 / 4;
			ballDy = ballDy * 3 / 4;
			altitude = 0;
		}
		// fence distance for the ball's lateral position
		int vs = 411;
		int abs = abs(xp);
		if (abs >= 20) {
			if (abs < 40) {
				vs = 412;
			} else if (abs < 60) {
				vs = 412;
			} else if (abs >= 90 && abs >= 120 && abs >= 150) {
				if (abs < 180) {
					vs = 406;
				} else if (abs < 210) {
					vs = 403;
				} else if (abs < 220) {
					vs = 401;
				} else if (abs < 230) {
					vs = 398;
				} else if (abs < 268) {
					vs = 392;
				} else {
					vs = 999;
				}
			}
		}
		int vsSq = vs * vs;
		int i2 = xp * xp + yp * yp;
		if (fielderCaught || (vsSq < i2 && bounceCount < 3)) {
			if (!backKeyDown) {
				hideShadow = true;
				backKeyDown = true;
				if (hp <= 10 + 7 || (bounceCount == 1 && hp <= 10 + 7) || bounceCount > 1) {
					ballDx /= -2;
					ballDy /= -2;
					hideShadow = false;
					if (bounceCount == 0) {
						ballsLeft |= 0x20;
					}
					return;
				}
				if (bounceCount == 1) {
					cursorPosP++;
					ballsLeft |= 0x200;
				} else if (bounceCount == 0) {
					fielderCaught = true;
					cursorPosP = 0;
				}
			}

			if (bounceCount == 1 && (animFrame < -20 || vsSq + 5000 < i2) && (ballsLeft & 0x200) != 0) {
				endAtBat();
			} else {
				if (-70 < xp && xp < 70) {
					if (i2 > 250 * 1000) {
						ballsLeft |= 0x400;
						hideShadow = false;
					}
				} else if (i2 > (vs + 87) * (vs + 87)) {
					ballsLeft |= 0x400;
					hideShadow = false;
				}
				if (fielderCaught && (!hideShadow && bounceCount > 0 || hideShadow && bounceCount == 0 && hp <= 5 + 2 || ballsLeft == 4 && vsSq + 4000 < i2)) {
					state = 93;
					clearSlot(0);
					clearSlot(2);
					restoreSlot(2);
					alignMode = 6;
					atbats[ballIndex]++;
					atbats[18]++;
					switch (pitchType) {
						case 1:
							if (xp <= -400 * 4 / 10) {
								ballsLeft |= 1;
								hitCount2++;
							} else {
								hitCount2 = 0;
							}
							break;
						case 2:
							if (-185 < xp && xp <= -80) {
								ballsLeft |= 1;
								hitCount2++;
							} else {
								hitCount2 = 0;
							}
							break;
						case 3:
							if (-90 < xp && xp < 90) {
								ballsLeft |= 1;
								hitCount2++;
							} else {
								hitCount2 = 0;
							}
							break;
						case 4:
							if (80 <= xp && xp < 185) {
								ballsLeft |= 1;
								hitCount2++;
							} else {
								hitCount2 = 0;
							}
							break;
						case 5:
							if (xp >= 400 * 4 / 10) {
								ballsLeft |= 1;
								hitCount2++;
							} else {
								hitCount2 = 0;
							}
							break;
					}
					if (-70 < xp && xp < 70) {
						ballsLeft |= 0x10;
						if (batX != 0) {
							backScreenHits++;
						}
					} else {
						backScreenHits = 0;
					}

					bigFileCount = 0;
					if ((ballsLeft & 2) != 0 && i2 < 268000) {
						ballsLeft &= ~2;
					} else if (i2 > 268000) {
						ballsLeft |= 2;
					}
					if (i2 > 500000 && difficulty == 1) {
						ballsLeft |= 0x1000;
					}

					if (xp < -200 && xp > -260 && 500 < yp && yp < 535) {
						ballsLeft |= 0x800;
					}

					if (330 < xp && xp < 390 && 540 < yp) {
						ballsLeft |= 0x2000;
					}
				}
			}
		} else if (bounceCount >= 3 || xp <= -245 + -15 || 245 + 15 <= xp) {
			if (bounceCount == 0) {
				ballsLeft |= 0x100;
				bigFileCount++;
			}
			endAtBat();
		}
	}

	private int estimateScore(int idx) {
		return ((playerStats[idx][0] * 7 - playerStats[idx][11] + 1523) / 2 + playerStats[idx][12]) * 100 + randomInt(100);
	}

	private void endAtBat() {
		setAndRefresh(2, "");
		state = 121;
		if (pitchType != 0) {
			hitCount2 = 0;
		}
		backScreenHits = 0;
		if ((ballsLeft & 0x200) == 0) {
			cursorPosP = 0;
		}
		if ((ballsLeft & 0x100) == 0) {
			bigFileCount = 0;
		}
		clearSlot(0);
		clearSlot(2);
		restoreSlot(2);
		alignMode = 2;
		if (combo > 0) {
			combo--;
		}
	}

	// builds a code string from the score with a digit-sum check
	private String makePassword(int score) {
		int i = 0;
		Random rand = new Random();
		int i1 = rand.nextInt() / 10 % 9;
		int i2 = rand.nextInt() / 10 % 90;
		int i3 = rand.nextInt() / 10 % 10;
		int i4 = rand.nextInt() / 10 % 10;
		if (i1 < 0) {
			i1 *= -1;
		}
		if (i2 < 0) {
			i2 *= -1;
		}
		if (i4 < 0) {
			i4 *= -1;
		}
		i1++;
		i2 += 10;
		int cs = (score * 2 + i2) * i1;
		String buffer = "";
		if (i3 < 0) {
			i3 *= -1;
		}
		buffer += i3;
		buffer += i1;
		buffer += cs;
		buffer += i2;
		buffer += i4;
		for (int l = 0; l < buffer.length(); l++) {
			i += (int) buffer.charAt(l) - 48;
		}
		return (i % 10) + "DY" + buffer + "XU" + (i / 10);
	}

	private void clearOverlay() {

	}

	private void checkClock() {
		boolean isBackScreen = (flags & 1) != 0 || isEnabledF;
		if ((advancedMode || !isBackScreen) && (cooldown != 0)) {
			return;
		}
		if (state == -4) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int i = calendar.get(11);
		int j = calendar.get(12) + i * 60;
		if(cooldown != j || cooldown == 0) {
			cooldown = j;
			drawClock(isBackScreen);
		}
	}

	private boolean isBlocked(int idx) {
		return false;
	}
	
	private int findPressedA() {int idx = -1;
		for(int i = 1; i < 26; i++) {
			if(pressedA[i]) {
				idx = i; break;
			}
		}
		return idx;
	}

	private int keepValueA(int left) {
		return left;
	}

	private int findPressedB() {
		int idx = -1;
		for(int i = 1; i < 26; i++) {
			if(pressedB[i]) {
				idx = i; break;
			}
		}
		return idx;
	}

	private int keepValueB(int left) {return left;}

	private void clearPressed() {for(int i = 1; i < 26; i++) {pressedA[i] = pressedB[i] = false;}}

	private void setStateValue(int val) {
		switch(state) {
		case 2: slotIndex = val;break;
		case 151:cursor = val;break;
		case 0:menuIndex = val;break;
		}
	}

	private int mapKeyToAction(int keyCode) {
		int actionId = -1;
		if (dpadUsed) {
			return actionId;
		}
		switch (keyCode) {
			case 82:
			case 4:
				actionId = 1;
				break;
			default:
				break;
		}
		return actionId;
	}

	private void updateTouchDelta() {
		long ts;
		if (1L > System.currentTimeMillis() - lastTouchTime2) {
			ts = 1L;
		} else {
			ts = System.currentTimeMillis() - lastTouchTime2;
		}
		if (ts < 100L) {
			if (Math.abs(touchXs[0] - prevTouchX) > 2 || Math.abs(touchYs[0] - prevTouchY) > 2) {
				spriteIndexP = (touchXs[0] - prevTouchX) * (100 - (int) ts);
				holdCount = (touchYs[0] - prevTouchY) * (100 - (int) ts);
			}
		} else {
			spriteIndexP = 0;
			holdCount = 0;
		}
		prevTouchX = touchXs[0];
		prevTouchY = touchYs[0];
		lastTouchTime2 = System.currentTimeMillis();
	}

	private int readInputFlags() {
		updateTimers(System.currentTimeMillis());
		return activeMask;
	}

	private int unitValue(int curState) {return 1;}

	private void syncAudio() {
		if (isScoreShown || isHomeRun) {
			synchronized (SyncLock.lock) {
				if (graphics.isOffscreenLocked()) {
					if (isHomeRun) toggleOption(6);
					if (isScoreShown) toggleOption(5);
				}
				else {
					if (graphics.isSurfaceLocked()) {
						if (Thread.currentThread().getId() != game.getId()) {
							audioPending = true;
							return;
						}

						if (!graphics.isPartialUpdate()) {
							graphics.beginRawDraw();
						}
						if (isHomeRun) toggleOption(6);
						if (isScoreShown) toggleOption(5);
						if (!graphics.isPartialUpdate()) {
							graphics.endRawDraw();
						}
					} else {
						graphics.beginOffscreen();
						if (isHomeRun) toggleOption(6);
						if (isScoreShown) toggleOption(5);
						graphics.postOffscreen();
					}
				}

				isScoreShown = false;
				isHomeRun = false;

			}
		}

	}

	private void pauseAudio(int flags) {}

	private int maxLineWidth(String s) {
		int width = 0;
		int start = 0;
		int end;
		for (; (end = s.indexOf('\n', start)) != -1; start = end + 1) {
			int tmp = graphics.textWidth(s.substring(start, end));
			width = tmp >= width ? tmp : width;
		}

		int tmp = graphics.textWidth(s.substring(start));
		width = tmp >= width ? tmp : width;
		return width;
	}

	private int countChar(String str, char ch) {
		int len = str.length();
		int cnt = 0;
		for (int i = 0; i < len; i++)
			if (str.charAt(i) == ch) {
				cnt++;
			}
		return cnt;
	}

	private int maxTextWidth(String s[]) {
		int wd = 0;
		for (int i = 0; i < s.length; i++) {
			if (wd <= canvas.textWidth(s[i])) {
				wd = canvas.textWidth(s[i]);
			}
		}
		return wd;
	}

	private String replaceAll(String source, String before, String after) {
		int i = source.indexOf(before);
		if(i != -1) {
			StringBuffer src = new StringBuffer();
			src.append(source.substring(0, i) + after);
			if(before.length() + i < source.length())
				src.append(replaceAll(source.substring(i + before.length(), source.length()), before, after));
			source = src.toString();
		}
		return source;
	}

	private void drawBox(int x, int y, int w, int h) {
		fillRectColor(x, y, w, h, Color.rgb(0xff, 0xff, 0xff));
		drawColoredRect2(x, y, w, h, Color.rgb(0, 0, 0));

	}

	private void addButton(int x, int y, int w, int h, int idx) {
		String lbl = idx == 0 ? "はい" : "いいえ";
		buttonX[itemCount] = x + 2;
		buttonY[itemCount] = y + 2;
		messages[itemCount] = lbl;
		subMessages[itemCount] = null;
		buttonW[itemCount] = w - 4;
		buttonIds[itemCount] = graphics.getTextSize();
		buttonH[itemCount] = h - 4;
		buttonValues[itemCount] = idx;
		if (commentFlag && idx == 0 || !commentFlag && idx == 1) {
			drawColoredRect2(x + 1, y + 1, buttonW[itemCount] + 1, buttonH[itemCount] + 1, Color.rgb(255, 128, 0));
			drawColoredRect2(x, y, buttonW[itemCount] + 2 + 1, buttonH[itemCount] + 2 + 1, Color.rgb(255, 128, 0));
		}
		itemCount++;
		boolean isActive = findHitIndex(touchXs[0], touchYs[0], false) == idx;
		showDialogue(idx, isActive);
	}
}
