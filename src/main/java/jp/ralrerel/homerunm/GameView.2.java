package jp.ralrerel.homerunm;
import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	static Context context;
	private GameGraphics canvas;
	private boolean dirty;
	private int state;
	private long startTime;

	public int stage;
	public Random random;

	private int gameState;
	private boolean paused;

	final int baseSize;
	private GameImage sprite0;
	private GameImage downImage;
	private GameImage leftImage;
	private GameImage rightImage;
	private GameImage enterImage;
	private GameImage label2Image;
	private GameImage label3Image;
	private GameImage label4Image;
	private GameImage sprite11;
	private GameImage mGamesImage;
	private GameImage sprite20;
	private GameImage normalSprite0;
	private GameImage normalSprite1;
	private GameImage normalSprite2;
	private GameImage normalSprite3;
	private GameImage normalSprite5;
	GameImage batSprite;
	GameImage ball;
	GameImage batterSprite;
	GameImage fieldSprite;
	GameImage ballSprite;
	GameImage ballImage;
	GameImage ballSprite2;
	private boolean advancedMode;
	private boolean batSwung;
	private boolean curveBall;
	private boolean ballActive;
	private boolean altMode;
	GameImage[] buttons = new GameImage[7];
	final String[] saveLabels = { "保存してタイトル", "保存せずタイトル", "保存して終了" };
	final String[] modeLabels = { "本数ランキング", "飛距離ランキング" };
	private int combo;
	private int countFC;
	private int gamesPlayed;

	private int ballCount2;
	private int pitchType;
	private int ballsLeft;
	private int hitCount2;
	private int backScreenHits;
	private int bigFileCount;
	private int missCount;
	private int batterPower;
	private int highScore;
	private int animFrameU;
	private int animFrameV;
	private int bestDistance;
	private int frameCounter;
	private int ballIndex;
	private int ballSpeed;
	private int batX;
	private int chances;
	private int unlockFlags;
	private int collectedTitles;
	private int ballEntryCount;
	private int[] ballIds;
	private int[] ballIndices;
	private int[] boundIds;
	final int[][] table;
	final int columnCount;
	final int baseHeight;

	private void drawMessage() {
		switch (gameState) {
		case 0:
			return;
		case 3:
		case 4:
		case 5:
		case 6:
			drawBuffer();
			break;
		}
		String message = null;

		switch (gameState) {
		case 1:
			switch (pitchType) {
			case 0:
				break;
			case 1:
				message = "よ〜し次、\nレフトへ引っ張ってくれ";
				break;
			case 2:
				message = "よ〜し次、\n左中間にぶち込んでみよう";
				break;
			case 3:
				message = "よ〜し次、\n男ならセンターど真ん中だ！";
				break;
			case 4:
				message = "よ〜し次、\n右中間に叩き込んでくれ";
				break;
			case 5:
				message = "よ〜し次、\nライト方向狙おうか？";
				break;
			}

			break;
		case 2:
			switch (ballIndex) {
			case 3:
			case 5:
				message = "振ってしまったな";
				break;
			case 7:
			case 8:
			case 12:
				message = "今のは、しょうがないな…";
				break;
			// ヒットしなかったバリエ
			case 9:
				message = "瞬間移動だ！？";
				break;
			case 10:
				message = "蛇のようだ！？";
				break;
			case 11:
				message = "な、何だ今のは！";
				break;
			case 13:
				message = "ボールが分身したぞ！？";
				break;
			case 14:
				message = "あみだのようだ！？";
				break;
			case 15:
				message = "ボールがずれたぞ！？";
				break;
			case 16:
				message = "ミートカーソルが…！？";
				break;
			case 17:
				message = "球が乱れたぞ…！？";
				break;
			case 90:
				message = "ボールが消えた！？";
				break;
			default:
				message = "それじゃあ魔球打てないぞ〜";
				break;
			}
			if (missCount >= 5) {
				claimFlag(8);
				message = "お前には魔球は打てないな…\n空振りばっかりだぞ";
			}

			break;
		case 3:
			if ((ballsLeft & 512) != 0)
				message = "エンタイトル２ベース…";
			else if ((ballsLeft & 32) != 0)
				message = "もう少しだったなぁ〜";
			else if ((ballsLeft & 64) != 0)
				message = "華麗な流し打ちだけどな〜";
			else if ((ballsLeft & 128) != 0)
				message = "芯からはずれてるぞ…";
			else if ((ballsLeft & 256) != 0) {
				message = "距離は足りてたけどな〜";
				if (bigFileCount >= 3) {
					message = "大ファールが続いているなぁ〜";
					claimFlag(2);
				}
			} else {
				message = "まだまだ振りが甘い！";
			}
			break;
		case 4:

			boolean claimed = false;
			boolean comboUp = false;
			if ((unlockFlags & 63) == 63 && (ballsLeft & 4096) != 0) {
				claimed = claimFlag(128);
				animFrameV += 2;
				animFrameU += 2;
				comboUp = true;
				message = "追い風に乗ったな！！\nすごい飛距離だ！";
			} else if ((unlockFlags & 63) == 63 && (ballsLeft & 2048) != 0) {
				if (ballIndex >= 8)
					claimed = claimFlag(64);
				animFrameV += 2;
				animFrameU += 2;
				comboUp = true;
				message = "池に入ったぞ！";
			} else if ((ballsLeft & 2) != 0) {
				claimed = claimFlag(1);
				animFrameV += 2;
				animFrameU++;
				comboUp = true;
				message = "すごい飛距離だ！";
			} else
				message = null;
			if (ballIndex >= 8 && !claimed) {
				collectedTitles |= 1 << ballIndex - 8;
				if (collectedTitles == 1023 && !claimed)
					claimed = claimFlag(32);
				animFrameV++;
				animFrameU++;
				comboUp = true;
				message = "魔球をホームランだ！";
			}
			if ((ballsLeft & 8) != 0) {
				message = "華麗な流し打ちで\nホームランだ！";
				animFrameU += 2;
				comboUp = true;
			}
			if ((ballsLeft & 4) != 0) {
				message = "弾丸のような\nホームランだ！";
				animFrameU++;
				animFrameV++;
				comboUp = true;
			}
			if ((ballsLeft & 1) != 0) {
				if (message == null || !claimed)
					message = "狙い通りのホームランだ！\nなかなかやるな！";
				if (hitCount2 >= 3 && !claimed) {
					claimed = claimFlag(4);
					message = "狙い通りのホームランだ！\nなかなかやるな！";
				}
				animFrameU += 2;
				comboUp = true;
			}
			if ((ballsLeft & 16) != 0) {
				if (message == null)
					message = "バックスクリーンへの\nホームランだ！";
				if (backScreenHits >= 3 && !claimed) {
					claimed = claimFlag(16);
					message = "バックスクリーンへの\nホームランだ！";
				}
				if (countFC % 2 == 1)
					animFrameV++;
				else
					animFrameU++;
				if (randomInt(7) == 5)
					comboUp = true;
			}
			if (!claimed && (ballsLeft & 8192) != 0) {
				message = "めちゃ飛んだな…\nおや？ ん？";
				batSwung = true;
				animFrameV += 2;
				animFrameU += 2;
				comboUp = true;
			}
			if (message == null) {
				if (countFC % 3 == 1) {
					if (batterPower + animFrameU <= highScore + animFrameV) {
						animFrameU++;
					} else
						animFrameV++;
				}
				if ((ballsLeft & 1024) != 0) {
					message = "すげぇなぁ\n場外まで行ったぞ！";
				} else {
					if (pitchType == 0)
						message = "よ〜し！ この調子！";
					else
						message = "狙い通りじゃないけど\n入ったので良し！";
				}
				if (randomInt(10) == 5) {
					comboUp = true;
				}
			}

			combo = (comboUp ? 1 : 0) + combo;
			if (combo >= 3) {
				combo = 2;
			}
			break;
		case 5:
			message = "良い選球眼してるな";
			break;
		case 6:
			message = "今回はこれまでだ！\nまぁ気を落とすなや";
			break;
		case 7:
			message = "おぉ！\n今追い風だぞ！";
			break;
		case 8:
			message = "おや？\n逆風が吹いてるなぁ";
			break;
		}
		canvas.setFontSize(12);

		if ((gameState != 1) && (gameState != 7) && (gameState != 8)) {
			drawCenteredTextColored(getStageName(ballIndex), 110,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
			drawCenteredTextColored((padLeft(ballSpeed, 3) + "km"), 124,
					Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
		}
		canvas.drawImage(batterSprite, 32, 40);

		drawCenteredText(message, countChar(message, '\n') == 0 ? 60 : 52,
				Color.rgb(0, 0, 0));

		canvas.setFontSize(24);
		dirty = true;

		clearSlot(3);
		restoreSlot(3);
	}

	private int getBallSpeed(int id) {
		int index = indexOfBall(id);

		return getSpeedAdjust(id, ballIds[index], ballIndices[index])[1];
	}

	private void drawPitchingScreen() {
		setStatusText(1, "");
		setStatusText(2, "");
		syncAudio();
		drawBuffer();
		String message = "";
		switch (batX) {
		case 0:
			message = "遅めの速球しか投げないぞ。打つのは簡単だ！";
			break;
		case 1:
			message = "変化球を投げてくるので、曲がりっぱなを引っぱたこう。";
			break;
		case 2:
			message = "フォークやスライダーも投げてくるぞ。フォークは見逃せ！";
			break;
		case 3:
			message = "ナックルや高速スライダーに加え早くも魔球を投げてくるぞ！";
			break;
		case 4:
			message = "投げてくる魔球の種類が増えるぞ。魔球を打ち崩せ！";
			break;
		case 5:
			message = "さらに多くの魔球を投げてくる手強い最強マシーン。";
			break;
		case 6:
			message = "やはり存在した幻の魔球を投げてくる伝説マシーン。";
			break;
		}
		canvas.setFontSize(12);
		drawBox(40, 40, 160, 160);
		canvas.drawImage(buttons[batX], 95, 70);
		drawCenteredText("ピッチングマシーン" + (batX + 1), 48, Color.rgb(0, 0, 0));
		drawCenteredTextAt(message, 138, 120);
		drawCenteredTextColor("了解", 184, Color.rgb(0, 0, 0),
				Color.rgb(170, 255, 187));
		beginFrame();
		addResultItem(184);
		if ((gamesPlayed == 1) && (ballCount2 >= 1)) {
			drawPanel(70, 95, Color.rgb(255, 87, 128), 0);
			drawPanel(167, 95, Color.rgb(255, 87, 128), 1);
		}
		canvas.setFontSize(24);
	}

	private int indexOfBall(int id) {
		for (int i = 0; i < ballEntryCount; i++) {
			if (boundIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private void drawTitleAward() {
		setStatusText(1, "");
		setStatusText(2, "");
		syncAudio();
		drawBuffer();
		canvas.setFontSize(12);
		drawBox(15, 80, 210, 80);
		drawCenteredText("称号獲得", 88, Color.rgb(0, 0, 0));
		drawCenteredText("「" + getBonusName(chances) + "」の\n称号を手に入れました。", 108);
		drawCenteredTextColor("了解", 144, Color.rgb(0, 0, 0),
				Color.rgb(170, 255, 187));
		beginFrame();
		addResultItem(144);
		canvas.setFontSize(24);
	}

	private GameImage getSprite(int kind) {
		GameImage sprite = null;
		if (advancedMode) {
			switch (kind) {
			case 0:
				sprite = sprite0;
				break;
			case 1:
				sprite = downImage;
				break;
			case 2:
				sprite = leftImage;
				break;
			case 3:
				sprite = rightImage;
				break;
			case 4:
				sprite = enterImage;
				break;
			case 5:
			case 6:
				sprite = ((altMode) ? label3Image : label2Image);
				if (curveBall) {
					sprite = label4Image;
				}
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				sprite = label4Image;
				break;
			case 11:
			case 12:
				sprite = sprite11;
				break;
			case 13:
				sprite = mGamesImage;
				break;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				sprite = sprite20;
				break;
			}
		} else {
			switch (kind) {
			case 0:
				sprite = normalSprite0;
				break;
			case 1:
				sprite = normalSprite1;
				break;
			case 2:
				sprite = normalSprite2;
				break;
			case 3:
				sprite = normalSprite3;
				break;
			case 4:
			case 11:
			case 12:
				sprite = sprite11;
				break;
			case 5:
			case 6:
				sprite = normalSprite5;
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				sprite = label4Image;
				break;
			case 13:
				sprite = mGamesImage;
				break;
			}
		}

		if (ballActive) {
			switch (kind) {
			case 0:
				sprite = normalSprite0;
				break;
			case 1:
				sprite = normalSprite1;
				break;
			case 2:
				sprite = normalSprite2;
				break;
			case 3:
				sprite = normalSprite3;
				break;
			case 4:
				sprite = sprite11;
				break;
			}
		}
		return sprite;
	}

	private void drawTestResult() {
		canvas.drawImage(batterSprite, 32, 40);
		canvas.setFontSize(12);
		switch (state) {
		case 133:
			drawCenteredText("どうやらテニスコートに\n飛び込んだようだ", 52, Color
					.rgb(0, 0, 0));
			break;
		case 134:
			drawCenteredText("アンドレ堀とファダラー\nと言うものの試合らしい", 52, Color
					.rgb(0, 0, 0));
			break;
		}
	}

	private int percentOf(int value) {
		return frameDelay() * value / 100;
	}

	private void drawAbilityStatus() {
		setStatusText(1, "切替");
		setStatusText(2, "戻る");
		syncAudio();
		drawBox(20, 10, 200, 220);
		canvas.setFontSize(12);
		fillRectColor(21, 11, 199, 20, Color.rgb(212, 183, 255));
		drawCenteredText("現在の能力値", 15, Color.rgb(0, 0, 0));
		drawTextColor("パワー", 72, 37, Color.rgb(0, 0, 0));
		drawTextColor(padLeft(highScore, 3), 154, 37, Color.rgb(0, 0, 0));
		drawTextColor("技術力", 72, 51, Color.rgb(0, 0, 0));
		drawTextColor(padLeft(batterPower, 3), 154, 51, Color.rgb(0, 0, 0));
		fillLines(21, 71, 199, 1, Color.rgb(0, 0, 0), 1);
		fillRectColor(21, 72, 199, 20, Color.rgb(212, 183, 255));
		drawCenteredText("獲得した称号", 76, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(1), 98, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(2), 112, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(4), 126, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(8), 140, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(16), 154, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(32), 168, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(128), 182, Color.rgb(0, 0, 0));
		drawCenteredText(getBonusName(64), 196, Color.rgb(0, 0, 0));
		drawCenteredText("最長飛距離   " + bestDistance / 10 + "."
				+ bestDistance % 10 + "m", 215, Color.rgb(0, 0, 0));
		canvas.setFontSize(24);
	}

}
