package jp.ralrerel.homerunm;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

// Main game view: draws the result, option and help screens and runs the game's state machine.
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    static Context context;
    public static SurfaceDrawer graphics;
    public int frameCount;
    BitmapHolder titleImage;
    Random random;
    private int angle;
    private int musicVolume;
    private boolean hasSave;
    private boolean paused;
    private boolean debugOverlay;
    private boolean soundReady;
    private boolean quitFlag;
    private boolean stateChanged;
    private boolean touchActive;
    private int ballCount;
    private int fallFrames;
    private int gameState;
    private boolean configLoaded;
    private int gamesPlayed;
    private int ballStock;
    private int pitchType;
    private int combo;
    private int ballsLeft;
    private int missCount;
    private int ballIndex;
    private int strikeCount;
    private int hitCount;
    private int foulCount;
    private int batterPower;
    private int highScore;
    private int animFrameU;
    private int animFrameV;
    private int bonusPoints;
    private int hitMode;
    private int alignMode;
    private int ballY;
    private int ballX;
    private int menuIndex;
    private int aimX;
    private int pitchFrame;
    private int aimY;
    private int swingTimer;
    private int difficulty;
    private int batX;
    private int ballCount2;
    private int swingFrame;
    private int unlockFlags;
    private int cursor;
    private SurfaceDrawer canvas;
    private BitmapHolder backBuffer;
    BitmapHolder ballImage;
    private int dragCount;
    BitmapHolder ballSprite2;
    BitmapHolder fieldImage;
    private int returnState;
    private String nameA;
    private String nameB;
    private BitmapHolder pendingButton;
    private volatile boolean isEventRunning;
    private boolean initDone;
    private int calibrationCount;
    private int itemCount;
    private int homeRunCount;
    private boolean recordUpdated;
    private int recordRank;
    private boolean soundEffects;
    private int resultFrame;
    private int rowFlags;
    BitmapHolder machineImage;
    BitmapHolder cursorImage;
    public int keyState;
    public int keyRepeat;
    public int flags;
    public int configFlags;
    BitmapHolder[] images = new BitmapHolder[7];
    final String[] menuLabels = {"ゲーム開始", "状態確認", "成績表示", "オプション", "遊び方"};
    final String[] saveLabels = {"保存してタイトル", "保存せずタイトル", "保存して終了"};
    final String[] rankingLabels = {"本数ランキング", "飛距離ランキング"};
    private int[] aimOffsetX;
    private int[] aimOffsetY;
    private int cooldown;
    private int[] touchXs;
    private int[] touchYs;
    private boolean[] toggleStates;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buttonH;
    private int[] buttonW;
    private int[] buttonValue;
    private int[] buttonIds;
    private String[] buttonLabels;
    private String[] buttonHints;
    private int[] menuActions;
    private int[] pitchXs;
    private int[] pitchYs;
    final int[][] pitchTable;
    final int maxCombo;
    private int state;
    private int[][] rankingTable;
    final int screenWidth;
    final int screenHeight;
    final int frameDelay;

    private void showResults() {
        int i = 8;
        drawBox(20, 50, 200, 140);
        if (gamesPlayed < 50) {
            animFrameV += gamesPlayed / 5;
            animFrameU += gamesPlayed / 5;
        } else {
            animFrameV += (gamesPlayed - 50) / 30 + 10;
            animFrameU += (gamesPlayed - 50) / 30 + 10;
        }
        int multiplier = roundUpPow2(animFrameV) / 10;
        if (multiplier <= 0) {
            multiplier = 1;
        }
        if (multiplier < 8) {
            i = multiplier;
        }
        if (debugOverlay) {
            i++;
        }
        animFrameV *= i;
        animFrameU *= i;
        if (highScore + animFrameV > 15999)
            animFrameV = 15999 - highScore;
        if (batterPower + animFrameU > 15999)
            animFrameU = 15999 - batterPower;
        canvas.setFontSize(12);
        drawCenteredText("今回の記録は " + homeRunCount + "本でした。", 60, Color.rgb(0, 0, 0));
        drawCenteredText(recordUpdated ? "記録更新しました！" : "記録更新できませんでした。", 74, Color.rgb(0, 0, 0));
        drawCenteredText("能力値", 100, Color.rgb(0, 0, 0));
        drawCenteredText("パワー  " + padLeft(highScore, 4) + " → " + padLeft(highScore + animFrameV, 4), 120, Color.rgb(0, 0, 0));
        drawCenteredText("技術力  " + padLeft(batterPower, 4) + " → " + padLeft(batterPower + animFrameU, 4), 134, Color.rgb(0, 0, 0));
        if (animFrameV + animFrameU > 0) {
            drawCenteredText("能力値がアップしました", 152, Color.rgb(0, 0, 0));
        } else {
            drawCenteredText("能力値はアップしませんでした", 152, Color.rgb(0, 0, 0));
        }
        drawCenteredTextColor("了解", 174, Color.rgb(0, 0, 0), Color.rgb(170, 255, 187));
        beginFrame();
        addResultItem(174);
        canvas.setFontSize(24);
        highScore += animFrameV;
        batterPower += animFrameU;
        writeSaveData();
    }

    private void refreshToggle(int i) {
        int index = indexOfBall(i);
        if (index >= 0) {
            drawToggle(i, toggleStates[index]);
        }
    }

    private int findItemSlot(int i) {
        for (int j = 0; j < itemCount; j++) {
            if (buttonValue[j] == i) {
                return j;
            }
        }
        return -1;
    }

    private String getSpeedLabel() {
        switch (angle) {
            case 35:
                return "速め";
            case 50:
                return "普通";
            case 65:
                return "遅め";
        }
        return "";
    }

    private void drawOptions() {
        clearScreen();
        drawCenteredText(debugOverlay ? "特別モードON" : "オプション", 15, Color.rgb(255, 255, 255));
        canvas.setFontSize(12);
        drawOptionRow("音楽", padLeft(musicVolume, 4),
                "メインの音楽を鳴らすかの設定と、鳴らす場合の音量の設定です。", 0);
        drawOptionRow("効果音", soundEffects ? "  入" : "  切",
                "打撃効果音を鳴らすかの設定です。機種によっては、メインの音楽と同時に鳴らすことは出来ません。", 1);
        drawOptionRow("描写速度", getSpeedLabel(),
                "ボールが飛んで行く画面での描写速度です。通常は「速め」にして下さい。", 2);
    }

    private void addResultItem(int i) {
        buttonY[itemCount] = i - 4;
        buttonLabels[itemCount] = "了解";
        buttonHints[itemCount] = null;
        buttonH[itemCount] = graphics.textWidth(buttonLabels[itemCount]) + 8 + getDefaultCost(36);
        buttonIds[itemCount] = graphics.getTextSize();
        buttonW[itemCount] = buttonIds[itemCount] + 4 + getDefaultCost(4);
        buttonX[itemCount] = (240 - buttonH[itemCount]) / 2;
        buttonValue[itemCount] = 2;
        itemCount++;
        showDialogue(2, findHitIndex(touchXs[0], touchYs[0], false) == 2);
    }

    private int getDefaultCost(int i) {
        return 0;
    }

    private void showHelp() {
        clearScreen();
        drawRoundShape(40, 27, Color.rgb(255, 255, 0), 0);
        drawRoundShape(200, 27, Color.rgb(255, 255, 0), 1);
        drawCenteredText("遊び方 " + rowFlags + "/6", 15, Color.rgb(255, 255, 255));
        String s3 = "";
        switch (rowFlags) {
            case 1:
                s3 = "■ゲーム説明\n「がちんこ魔球ホームラン競争」は、ピッチングマシーン相手にホームランの数を競うゲームです。旧アプリ名：魔！ホームラン競争\n\n"
                        + "■遊び方\n決定キーを押すと、ボールを投げて来るので、黄色の照準をボール位置に合わせ、タイミングを見計らって決定キーでバットを振ります。";
                break;
            case 2:
                s3 = "■ピッチングマシーン1\nピッチングマシーンは最初はストレートしか投げませんが、ホームラン数を重ねるとカーブやシュート、フォークなども投げてきます。ストライクを必ず投げるとは限りません。\n\n"
                        + "また、フォークやナックルは打てないので見逃しましょう。";
                break;
            case 3:
                s3 = new StringBuilder()
                        .append("■ピッチングマシーン2\nゲーム開始時のピッチングマシーンは、一度経験したことのあるピッチングマシーンの中で選択可能です。\n\n")
                        .append("記録的には難しいピッチングマシーンで始めると不利ですが、練習に便利です。")
                        .append(debugOverlay ? "\n\n***" : "").toString();
                break;
            case 4:
                s3 = "■持ち球\nストライク球を見逃したり、打ってもホームランにならなかった場合、持ち球が１球減ります。持ち球が０球になるとゲームオーバーです。特定ステージまで持ち球は５ホームラン毎に１球増えます。";
                break;
            case 5:
                s3 = "■能力\nゲームオーバー時に成績に応じて能力があがります。能力があがるとホームランが出やすくなり、より高得点が目指せます。\n\n能力のパワーは飛距離、技術力は照準の大きさや飛距離に影響します。";
                break;
            case 6:
                s3 = "■称号\nとある条件を満たすと、称号が獲得できます。能力や称号はゲームオーバーに関係なく保存されます。\n\n■ワンポイント\nホームランにならずボールがワンバウンドした後なら、決定キーですぐに次のシーンに切り替えできます。また、切るならすぐに次のシーンに行きますが、ホームランにならなかったことになるので、明らかな失敗以外では注意が必要です。";
                break;
        }
        canvas.setFontSize(12);
        drawCenteredTextAt(s3, 50, 216);
        canvas.setFontSize(24);
    }

    private void runStateMachine() {
        switch (state) {
            case 85: // 'U'
                drawTitle();
                return;

            case 86: // 'V'
                setStatusText(1, "状態");
                setStatusText(2, "ﾒﾆｭｰ");
                syncAudio();
                redraw();
                drawStatus();
                canvas.setFontSize(24);
                state = 87;
                // falls through
            case 87: // 'W'
                drawGame();
                return;

            case 88: // 'X'
                resetGame2();
                state = 89;
                // falls through
            case 89: // 'Y'
                drawPlayer();
                return;

            case 91: // '['
                drawHud();
                return;

            case 92: // '\\'
                drawWorld();
                return;

            case 93: // ']'
                drawResult();
                return;

            case 120: // 'x'
                drawPlayer();
                return;

            case 121: // 'y'
                if ((ballsLeft & 0x200) != 0) {
                    drawBackground(ballCount, fallFrames);
                }
                return;

            case 130: // '\202'
                drawMessage();
                return;

            case 131: // '\203'
                drawTitle2();
                drawPitchingScreen();
                return;

            case 132: // '\204'
                drawTitleAward();
                return;

            case 133: // '\205'
            case 134: // '\206'
                drawTestResult();
                return;

            case 140: // '\214'
                switch (hitMode) {
                    default:
                        drawMenu(hitMode);
                        return;

                    case 0: // '\0'
                        drawAbilityStatus();
                        return;
                }

            case 150: // '\226'
                setStatusText(1, "");
                setStatusText(2, "");
                syncAudio();
                showResults();
                return;

            case 151: // '\227'
                setStatusText(1, "");
                setStatusText(2, "戻る");
                syncAudio();
                canvas.setFontSize(12);
                drawList(saveLabels, 55, 76, 130, cursor);
                return;
        }
    }

    private boolean isSelectKey(int i) {
        switch (i) {
            default:
                return false;

            case 5: // '\005'
            case 0: // '\0'
            case -10399: 
            case -10398: 
                return true;
        }
    }

    private String getRotationLabel(int i) {
        switch (i) {
            case 1: // '\001'
                return "向き\n(横)";

            case 2: // '\002'
                return "向き\n(縦)";

            case 6: // '\006'
                return " 向き\n(自動)";

            default:
                return "画面\n回転";
        }
    }

    private void resetGameState() {
        alignMode = 0;
        homeRunCount = 0;
        gamesPlayed = 1;
        ballStock = 8;
        pitchType = 0;
        combo = 0;
        batX = 0;
        difficulty = 0;
        missCount = 0;
        ballIndex = 0;
        hitCount = 0;
        strikeCount = 0;
        foulCount = 0;
        animFrameU = 0;
        animFrameV = 0;
        bonusPoints = 0;
        stateChanged = false;
        state = 85; // 'U'
    }

    private int nextValue(int i) {
        int ai[] = {
                1, 2, 4, 6
        };
        int j;
        for (j = 0; j < 4 && ai[j] != i; j++) {
        }
        do {
            if (++j >= 4) {
                j = 0;
            }
        } while (ai[j] == 4 || ai[j] == 6);
        return ai[j];
    }

    private void startRound() {
        state = 86; // 'V'
        ballX = 120; // 'x'
        ballY = 35;
        swingFrame = 0;
        pitchFrame = 0;
        if (pitchType != 0) {
            gameState = 1;
            clearSlot(2);
            restoreSlot(2);
            alignMode = 6;
            stateChanged = true;
        } else if (difficulty == 0) {
            switch (randomInt(unlockFlags != 63 ? 50 : 25)) {
                case 1: // '\001'
                    gameState = 7;
                    stateChanged = true;
                    difficulty = 1;
                    break;

                case 2: // '\002'
                    gameState = 8;
                    stateChanged = true;
                    difficulty = 2;
                    break;

                default:
                    break;
            }
        } else if (randomInt(2) == 1) {
            switch (difficulty) {
                case 1: // '\001'
                    gameState = 7;
                    stateChanged = true;
                    break;

                case 2: // '\002'
                    gameState = 8;
                    stateChanged = true;
                    break;
            }
        } else {
            difficulty = 0;
        }
        clearSlot(1);
        restoreSlot(1);
    }

    private void finishRound() {
        state = 130; // '\202'
        gameState = 6;
        setStatusText(1, "");
        setStatusText(2, "");
        syncAudio();
        hasSave = false;
        resultFrame = 0;
        if (ballCount2 < batX) {
            ballCount2 = batX;
        }
        writeSaveData();
        recordUpdated = false;
        if (homeRunCount > rankingTable[0][0]) {
            recordUpdated = true;
        }
        recordRank = saveRecord(homeRunCount, 0);
    }

    private void onMenuSelect(int i) {
        switch (menuActions[i]) {
            case 0:
                flags ^= 1; // 0001
                cooldown = 0;
                buttonLabels[i] = soundLabel();
                drawClock((flags & 1) != 0);
                break;

            case 1:
                flags ^= 4; // 0100
                buttonLabels[i] = sideLabel();
                break;
            case 2:
                configFlags ^= 1; //0001
                buttonLabels[i] = endpointLabel();
                break;

            case 3:
                flags ^= 0x400;
                buttonLabels[i] = hideLabel();
                break;
            case 4:
                isEventRunning = true;
                break;
        }
    }

    private int computeScore() {
        int i = highScore >= 1000 ? highScore / 8 + 1000 : highScore;
        int j = highScore >= 1000 ? batterPower / 8 + 1000 : batterPower;
        return i * 5 + j + combo * 600;
    }

    private void handleFrame(int i) {
        initDone = false;
        int done;
        switch (i) {
            case 6: // '\006'
                if (calibrationCount == 0) {
                    initDone = true;
                    for (int j = 0; j < 3; j++) {
                        aimOffsetX[j] = 0;
                        aimOffsetY[j] = 0;
                    }
                    saveConfig();
                    done = 0;
                    break;
                }
                if (calibrationCount >= 9) {
                    aimOffsetX[0] = (pitchXs[0] + pitchXs[3] + pitchXs[6]) / 3;
                    aimOffsetY[0] = (pitchYs[0] + pitchYs[1] + pitchYs[2]) / 3;
                    aimOffsetX[1] = (pitchXs[1] + pitchXs[4] + pitchXs[7]) / 3;
                    aimOffsetY[1] = (pitchYs[3] + pitchYs[4] + pitchYs[5]) / 3;
                    aimOffsetX[2] = (pitchXs[2] + pitchXs[5] + pitchXs[8]) / 3;
                    aimOffsetY[2] = (pitchYs[6] + pitchYs[7] + pitchYs[8]) / 3;
                    for (int k = 0; k < 3; k++) {
                        aimOffsetX[k] = aimOffsetX[k] < 16 ? aimOffsetX[k] : 16;
                        aimOffsetY[k] = aimOffsetY[k] < 16 ? aimOffsetY[k] : 16;
                        aimOffsetX[k] = aimOffsetX[k] > -16 ? aimOffsetX[k] : -16;
                        aimOffsetY[k] = aimOffsetY[k] > -16 ? aimOffsetY[k] : -16;
                    }
                    saveConfig();
                    done = 1;
                    break;
                }
                // falls through
            default:
                done = 0;
                break;
            case 7: // '\007'
                done = 1;
                break;
        }
        if (done != 0) {
            state = returnState;
            clearPressed();
            dragCount = 3;
            new SurfaceDrawer(backBuffer).drawImage(pendingButton, 0, 0);
            graphics.requestFrameSkip(3);
            setStatusText(1, nameA);
            setStatusText(2, nameB);
            syncAudio();
        }
    }
}
