package jp.ralrerel.homerunm;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

class GameView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {
    public int stage;
    BitmapHolder titleImage;
    Random random;
    private int pitchSpeed;
    private int swingTiming;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private byte gameMode;
    private int ballPosX;
    private int ballPosY;
    private int ballHeight;
    private int ballVelocityX;
    private int ballVelocityY;
    private boolean ballHit;
    private boolean ballFoul;
    private int totalHomeRuns;
    private int totalSwings;
    private int bestStreak;
    private int currentStreak;
    private int totalBalls;
    private int hitCount;
    private int foulCount;
    private int missCount;
    private int strikeCount;
    private int playDays;
    private int batPower;
    private int batControl;
    private int batSpeed;
    private int stageLevel;
    private int stageProgress;
    private int money;
    private int playCount;
    private int scrollOffset;
    private int scrollMax;
    private int recordDistance;
    private int recordCount;
    private boolean resumeToMenu;
    int msgType;
    String msgText;
    private int stageBest;
    private int stageBestDistance;
    private SurfaceDrawer canvas;
    private HomeRunM activity;
    private int ballState;
    BitmapHolder ballShadowImage;
    private int dropIndex;
    private int dayStreak;
    private boolean dayChanged;
    private boolean dialogOpen;
    private boolean needsRedraw;
    BitmapHolder ballRollImage;
    BitmapHolder speechImage;
    private int previousState;
    private boolean initDone;
    private int calibrationStep;
    BitmapHolder batTakeImage;
    private int totalDistance;
    private boolean rankUpdated;
    private boolean canRegister;
    private int rankPosition;
    private byte saveVersion;
    private boolean effectEnabled;
    private boolean firstPlay;
    private int netRank;
    private int recentRank;
    private boolean rankOrLower;
    private int registeredCount;
    private int topScore1;
    private int topScore2;
    private int topScore3;
    private int titleFlags;
    private int netResult;
    private String pendingText;
    private boolean pendingTextRequested;
    boolean messageRequested;
    private int rankingType;
    private boolean inputEnabled;
    BitmapHolder batHitImage;
    private int bonusCount;
    private int bonusTotal;
    private int noticeIndex;
    BitmapHolder batSwingImage;
    BitmapHolder batSwing2Image;
    BitmapHolder homeRunImage;
    BitmapHolder boxImage;
    public int orientation;
    public int pendingOrientation;
    public int flags;
    public int configMode;
    SoundClip hitSound = null;
    SoundClip bgmSound = null;
    BitmapHolder[] stadiumImages = new BitmapHolder[4];
    BitmapHolder[] ballFrames = new BitmapHolder[2];
    BitmapHolder[] machineImages = new BitmapHolder[7];
    BitmapHolder backBuffer = BitmapHolder.create(240, 240);
    private int[] stageScores = new int[19];
    private int[] stageDistances = new int[19];
    final String[] menuItems = {
            "ゲーム開始", "状態確認", "成績表示", "オプション", "遊び方"
    };
    final String[] continueLabels = {
            "初めから", "続きから"
    };
    final String[] saveLabels = {
            "保存してタイトル", "保存せずタイトル", "保存して終了"
    };
    final String[] modeLabels = {
            "本数ランキング", "飛距離ランキング"
    };
    final int baseValue;
    private Thread gameThread;
    private int[] calibOffsetX;
    private int[] calibOffsetY;
    final int[][] ballPositions;
    private int state;
    private int[][] rankingScores;
    private int[] bestScores;
    private String[] notices;

    private void startCalibration() {
        activity.setAutoRotation(false);
        calibrationStep = 0;
        previousState = state;
        initDone = false;
        state = -10340;
        needsRedraw = true;
    }

    private void drawSettingsScreen() {
        int i;
        canvas.setFontSize(12);
        if (calibrationStep >= 9) {
            showMessage(1, "設定");
            showMessage(2, "戻る");
        } else {
            showMessage(1, calibrationStep == 0 ? "初期化" : "");
            showMessage(2, "戻る");
        }
        syncAudio();
        fillRectColor(0, 0, 240, 240, Color.rgb(64, 64, 64));
        drawCenteredText("9つの□の中心を左上から順にタップ。", 12, Color.rgb(255, 255, 255));
        if (initDone) {
            fillRectColor(40, 152, 160, 28, Color.rgb(0, 0, 0));
            drawCenteredText("初期化しました。", 160, Color.rgb(255, 255, 255));
        } else if (calibrationStep >= 9) {
            fillRectColor(10, 144, 220, 44, Color.rgb(0, 0, 0));
            drawCenteredText("完全な調整をしたい場合、画面の向き\nを変えた際には再実行してください。", 152, Color.rgb(255, 255, 255));
        }
        for (i = 0; i < 9; i++) {
            int rx = ballPositions[i][0];
            int ry = ballPositions[i][1];
            if (i >= calibrationStep) {
                drawColoredRect2(rx - 5, ry - 5, 10, 10, Color.rgb(255, 255, 255));
            } else {
                fillRectColor(rx - 5, ry - 5, 10, 10, Color.rgb(255, 128, 0));
            }
            drawTextWithColor("" + (i + 1), rx - 3, ry + 8, Color.rgb(255, 255, 255));
        }
    }

    private void checkDailyLaunch() {
        loadConfig();
        pendingOrientation = orientation;

        int daysSinceLaunch = (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000));
        stage++;

        if (stage > 3) {
            dayStreak++;
            if (daysSinceLaunch - dropIndex >= 5) {
                dayStreak = 0;
                dayChanged = true;
            }
        } else {
            dayStreak = stage - 3;
        }

        if (dropIndex == 0) {
            dayChanged = true;
        }

        dropIndex = daysSinceLaunch;
        saveConfig();
    }

    private String getDeviceName() {
        return Build.PRODUCT + " " + Build.MODEL;
    }

    private void loadConfig() {
        try {
            DataInputStream dis = Storage.openInput("config", 0);
            orientation = dis.readInt();
            flags = dis.readInt();
            configMode = dis.readInt();
            stage = dis.readInt();
            dropIndex = dis.readInt();
            dayStreak = dis.readInt();

            for (int i = 0; i < 3; i++) {
                calibOffsetX[i] = dis.readInt();
                calibOffsetY[i] = dis.readInt();
            }

            String s = dis.readUTF();
            dis.close();

            Log.i("MyTrace", "andConfigOrient = " + orientation + " kishu = " + s + " getConfigKishu() = " + getDeviceName());

            // the stored calibration is only kept on the device that wrote it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!s.equals("") && !s.equals(getDeviceName())) {
                    Log.i("MyTrace", "Init Config!");
                    orientation = 0;
                    for (int i = 0; i < 3; i++) {
                        calibOffsetX[i] = 0;
                        calibOffsetY[i] = 0;
                    }
                }
            }

        } catch (Exception e) {
        }

        switch (orientation) {
            case 3:
                flags |= 0x80;
                orientation = 2;
                break;
            case 4:
                flags |= 0x200;
                orientation = 2;
                break;
            case 5:
                flags |= 0x100;
                orientation = 2;
                break;
            case 7:
                flags |= 0x80;
                orientation = 6;
                break;
        }

        orientation = (7 < orientation) ? 8 : orientation;
        orientation = (0 < orientation) ? orientation : 0;

        configMode = (1 < configMode) ? 1 : configMode;
        configMode = (0 < configMode) ? configMode : 0;

        for (int i = 0; i < 3; i++) {
            if ((calibOffsetX[i] > 0 ? calibOffsetX[i] : -calibOffsetX[i]) > 16) {
                calibOffsetX[i] = 0;
            }
            if ((calibOffsetY[i] > 0 ? calibOffsetY[i] : -calibOffsetY[i]) > 16) {
                calibOffsetY[i] = 0;
            }
        }
    }

    private void saveConfig() {
        try {
            DataOutputStream dos = Storage.openOutput("config", 0);
            if (pendingOrientation != orientation) {
                dos.writeInt(pendingOrientation);
            } else {
                dos.writeInt(orientation);
            }
            dos.writeInt(flags);
            dos.writeInt(configMode);
            dos.writeInt(stage);
            dos.writeInt(dropIndex);
            dos.writeInt(dayStreak);

            for (int i = 0; i < 3; i++) {
                dos.writeInt(calibOffsetX[i]);
                dos.writeInt(calibOffsetY[i]);
            }

            dos.writeUTF(getDeviceName());
            dos.close();
            Storage.commit();
        } catch (Exception e) {
        }
    }

    private void quitApp() {
        state = -4;
        activity.finishApp();
        gameThread = null;
    }

    private boolean handlePendingRequests() {
        boolean handled = true;
        if (messageRequested) {
            messageRequested = false;
            msgType = 1;
            msgText = "";
        } else if (pendingTextRequested) {
            pendingTextRequested = false;
            showPendingText(pendingText);
        } else {
            handled = false;
        }
        return handled;
    }

    private void initGameData() {
        random = new Random();
        loadGameData();
        byte savedMode = gameMode;
        // saves of an older format lose their stage records and are rewritten as version 3
        if (saveVersion != 3 && saveVersion > 0 && saveVersion <= 2) {
            for (int i = 0; i < 19; i++) {
                stageScores[i] = 0;
                stageDistances[i] = 0;
            }
            saveVersion = 3;
            saveGameData();
        }
        if (saveVersion != 3) {
            initStage(0, 2500, 0);
            loadGameData();
            firstPlay = true;
            effectEnabled = true;
            batPower = 10;
            batControl = 10;
            batSpeed = 10;
            pitchSpeed = 35;
            swingTiming = 60;
            bestScores[0] = 10;
            bestScores[1] = 1200;
            for (int i = 0; i < 10; i++) {
                rankingScores[0][i] = 10;
                rankingScores[1][i] = 1200;
            }
            gameMode = savedMode;
            saveGameData();
        }
        setSetting(1, 35, true);
        setSetting(2, 300, false);
        setSetting(0, pitchSpeed, true);
        setSetting(3, 500, false);
        setSetting(4, 100, true);
        state = -2;
    }

    private void loadSounds() {
        try {
            MelodyResource mainMelody = ResourceLoader.loadMelody("Main.mld");
            mainMelody.prepare();
            bgmSound = SoundClip.create(0);
            bgmSound.setMelody(mainMelody);
            bgmSound.setLoop(true);
            MelodyResource hitMelody = ResourceLoader.loadMelody("Hit.mld");
            hitMelody.prepare();
            hitSound = SoundClip.create(1);
            hitSound.setMelody(hitMelody);
            hitSound.setVolume(100);
        } catch (Exception e) {
            hitSound = null;
        }
        applySoundSettings();
    }

    private void loadImages() {
        try {
            int i = 0;
            ImageResource ballFrame1 = ResourceLoader.loadImage("BallB_1.gif");
            ballFrame1.decode();
            ballFrames[0] = ballFrame1.getImage();
            ImageResource ballFrame2 = ResourceLoader.loadImage("BallB_2.gif");
            ballFrame2.decode();
            ballFrames[1] = ballFrame2.getImage();
            ImageResource ballRoll = ResourceLoader.loadImage("BallBR.gif");
            ballRoll.decode();
            ballRollImage = ballRoll.getImage();
            ImageResource ballShadow = ResourceLoader.loadImage("BallBS.gif");
            ballShadow.decode();
            ballShadowImage = ballShadow.getImage();
            ImageResource batHit = ResourceLoader.loadImage("BatHit.gif");
            batHit.decode();
            batHitImage = batHit.getImage();
            ImageResource batSwing2 = ResourceLoader.loadImage("BatSwing2.gif");
            batSwing2.decode();
            batSwing2Image = batSwing2.getImage();
            ImageResource batSwing = ResourceLoader.loadImage("BatSwing.gif");
            batSwing.decode();
            batSwingImage = batSwing.getImage();
            ImageResource batTake = ResourceLoader.loadImage("BatTake.gif");
            batTake.decode();
            batTakeImage = batTake.getImage();
            ImageResource box = ResourceLoader.loadImage("Box.gif");
            box.decode();
            boxImage = box.getImage();
            ImageResource stadium1 = ResourceLoader.loadImage("Stadium_1.gif");
            stadium1.decode();
            stadiumImages[0] = stadium1.getImage();
            ImageResource stadium2 = ResourceLoader.loadImage("Stadium_2.gif");
            stadium2.decode();
            stadiumImages[1] = stadium2.getImage();
            ImageResource stadium3 = ResourceLoader.loadImage("Stadium_3.gif");
            stadium3.decode();
            stadiumImages[2] = stadium3.getImage();
            ImageResource stadium4 = ResourceLoader.loadImage("Stadium_4.gif");
            stadium4.decode();
            stadiumImages[3] = stadium4.getImage();
            ImageResource title = ResourceLoader.loadImage("Title.gif");
            title.decode();
            titleImage = title.getImage();
            ImageResource speech = ResourceLoader.loadImage("Serifu.gif");
            speech.decode();
            speechImage = speech.getImage();
            ImageResource homeRun = ResourceLoader.loadImage("HomeRun.gif");
            homeRun.decode();
            homeRunImage = homeRun.getImage();
            InputStream stream = Storage.openAsset("Machine.gif");
            byte[] data = new byte[512];
            stream.read(data);
            stream.close();
            // the machine image is recoloured by patching one palette entry of the GIF data
            for (; i <= 6; i++) {
                switch (i) {
                    case 0:
                        data[22] = 0;
                        data[23] = 16;
                        data[24] = -1;
                        break;
                    case 1:
                        data[22] = 85;
                        data[23] = -1;
                        data[24] = 0;
                        break;
                    case 2:
                        data[22] = -1;
                        data[23] = 0;
                        data[24] = 0;
                        break;
                    case 3:
                        data[22] = 96;
                        data[23] = -96;
                        data[24] = -1;
                        break;
                    case 4:
                        data[22] = -1;
                        data[23] = 0;
                        data[24] = -1;
                        break;
                    case 5:
                        data[22] = -1;
                        data[23] = -64;
                        data[24] = 80;
                        break;
                    case 6:
                        data[22] = 32;
                        data[23] = 32;
                        data[24] = 32;
                        break;
                    default:
                        break;
                }
                ImageResource machine = ResourceLoader.loadImageData(data);
                machine.decode();
                machineImages[i] = machine.getImage();
            }
            initGraphics();
            loadSounds();
        } catch (Exception e) {
        }
        clearBusyFlag(4);
    }

    private void loadGameData() {
        int i = 0;
        DataInputStream stream = null;
        try {
            stream = Storage.openInput("0", 0);
            saveVersion = stream.readByte();
            soundEnabled = stream.readBoolean();
            effectEnabled = stream.readBoolean();
            vibrationEnabled = stream.readBoolean();
            bestScores[0] = stream.readInt();
            bestScores[1] = stream.readInt();
            // some values are stored encoded with a per-field key
            totalHomeRuns = decodeValue(stream.readInt(), 623);
            totalDistance = decodeValue(stream.readInt(), 354);
            totalSwings = stream.readInt();
            pitchSpeed = stream.readInt();
            playCount = stream.readInt();
            bestStreak = stream.readInt();
            currentStreak = stream.readInt();
            batPower = decodeValue(stream.readInt(), 153);
            batControl = decodeValue(stream.readInt(), 536);
            stageLevel = stream.readInt();
            stageProgress = stream.readInt();
            stageBest = stream.readInt();
            stageBestDistance = stream.readInt();
            strikeCount = stream.readInt();
            hitCount = stream.readInt();
            foulCount = stream.readInt();
            missCount = stream.readInt();
            playDays = stream.readInt();
            swingTiming = stream.readInt();
            stream.readInt();
            recordDistance = stream.readInt();
            recordCount = stream.readInt();
            money = decodeValue(stream.readInt(), 545);
            for (int j = 0; j < 14; j++) {
                rankingScores[0][j] = stream.readInt();
            }
            for (int j = 0; j < 14; j++) {
                rankingScores[1][j] = stream.readInt();
            }
            for (int j = 0; j < 19; j++) {
                stageScores[j] = stream.readInt();
                stageDistances[j] = stream.readInt();
            }
            titleFlags = stream.readInt();
            bonusCount = stream.readInt();
            bonusTotal = stream.readInt();
            for (; i < 20; i++) {
                notices[i] = stream.readUTF();
            }
            stream.close();
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception e2) {
            }
        }
    }

    private void saveGameData() {
        int i = 0;
        DataOutputStream stream = null;
        try {
            stream = Storage.openOutput("0", 0);
            stream.writeByte(3);
            stream.writeBoolean(soundEnabled);
            stream.writeBoolean(effectEnabled);
            stream.writeBoolean(vibrationEnabled);
            stream.writeInt(bestScores[0]);
            stream.writeInt(bestScores[1]);
            stream.writeInt(encodeValue(totalHomeRuns, 623));
            stream.writeInt(encodeValue(totalDistance, 354));
            stream.writeInt(totalSwings);
            stream.writeInt(pitchSpeed);
            stream.writeInt(playCount);
            stream.writeInt(bestStreak);
            stream.writeInt(currentStreak);
            stream.writeInt(encodeValue(batPower, 153));
            stream.writeInt(encodeValue(batControl, 536));
            stream.writeInt(stageLevel);
            stream.writeInt(stageProgress);
            stream.writeInt(stageBest);
            stream.writeInt(stageBestDistance);
            stream.writeInt(strikeCount);
            stream.writeInt(hitCount);
            stream.writeInt(foulCount);
            stream.writeInt(missCount);
            stream.writeInt(playDays);
            stream.writeInt(swingTiming);
            stream.writeInt(0);
            stream.writeInt(recordDistance);
            stream.writeInt(recordCount);
            stream.writeInt(encodeValue(money, 545));
            for (int j = 0; j < 14; j++) {
                stream.writeInt(rankingScores[0][j]);
            }
            for (int j = 0; j < 14; j++) {
                stream.writeInt(rankingScores[1][j]);
            }
            for (int j = 0; j < 19; j++) {
                stream.writeInt(stageScores[j]);
                stream.writeInt(stageDistances[j]);
            }
            stream.writeInt(titleFlags);
            stream.writeInt(bonusCount);
            stream.writeInt(bonusTotal);
            for (; i < 20; i++) {
                stream.writeUTF(notices[i]);
            }
            stream.close();
            Storage.commit();
        } catch (Exception e) {
            try {
                stream.close();
                Storage.commit();
            } catch (Exception e2) {
            }
        }
    }

    private void drawRanking() {
        canvas.setFontSize(12);
        drawBackground();
        drawOutlinedCenteredText("\u30d9\u30b9\u30c8\uff15", 16, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        drawRankLabel("1\u4f4d", 68, 38);
        drawRankLabel(formatRankingScore(rankingType, 0), 132, 38);
        drawRankLabel("2\u4f4d", 68, 54);
        drawRankLabel(formatRankingScore(rankingType, 1), 132, 54);
        drawRankLabel("3\u4f4d", 68, 70);
        drawRankLabel(formatRankingScore(rankingType, 2), 132, 70);
        drawRankLabel("4\u4f4d", 68, 86);
        drawRankLabel(formatRankingScore(rankingType, 3), 132, 86);
        drawRankLabel("5\u4f4d", 68, 102);
        drawRankLabel(formatRankingScore(rankingType, 4), 132, 102);
        switch (state) {
            case 5:
                if (rankUpdated) {
                    if (canRegister) {
                        drawOutlinedCenteredText("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u767b\u9332\u53ef\u80fd", 146,
                                Color.rgb(255, 255, 255), Color.rgb(170, 170, 170));
                    } else {
                        drawOutlinedCenteredText("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0\u898b\u308c\u307e\u3059", 146,
                                Color.rgb(255, 255, 255), Color.rgb(170, 170, 170));
                    }
                    int i = rankPosition - 1;
                    if (1 <= rankPosition && rankPosition <= 5) {
                        drawRankLabelColored(rankPosition + "\u4f4d", 68, i * 16 + 38, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        drawRankLabelColored(formatRankingScore(rankingType, i), 132, i * 16 + 38, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                        drawCenteredString("\u30e9\u30f3\u30ad\u30f3\u30b0IN!", 128, Color.rgb(255, 255, 0));
                    }
                }
                break;
            case 7:
                {
                    if (netResult == -1) {
                        drawCenteredString("\u30a8\u30e9\u30fc", 136, Color.rgb(255, 0, 0));
                        drawWrappedText("\u901a\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u96fb\u6ce2\u30fb\u901a\u4fe1\u8a2d\u5b9a\u3092\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\uff8a\uff9e\uff70\uff7c\uff9e\uff6e\uff9d\uff71\uff6f\uff8c\uff9f\u304c\u5fc5\u8981\u306a\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002\n",
                                156, Color.rgb(255, 255, 255), 196);
                        break;
                    }
                    int y = 152;
                    if (netResult == 1) {
                        drawCenteredString("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 118, Color.rgb(255, 255, 255));
                        drawCenteredLine(new StringBuilder().append("\u6b74\u4ee3\uff1a").append(netRank).append("\u4f4d")
                                .append(rankOrLower ? "\u4ee5\u4e0b" : "").append("\u3067\u3059").toString(), 136);
                        drawCenteredLine("\u6700\u65b0100\u4eba\u4e2d" + recentRank + "\u4f4d", 220);
                        y = 154;
                    } else {
                        drawCenteredString("\u30cd\u30c3\u30c8\u30e9\u30f3\u30ad\u30f3\u30b0", 132, Color.rgb(255, 255, 255));
                    }
                    drawRankLabel("1\u4f4d", 68, y);
                    drawRankLabel(formatNetScore(rankingType, topScore1), 132, y);
                    y += 16;
                    drawRankLabel("2\u4f4d", 68, y);
                    drawRankLabel(formatNetScore(rankingType, topScore2), 132, y);
                    int y2 = y + 16;
                    drawRankLabel("3\u4f4d", 68, y2);
                    drawRankLabel(formatNetScore(rankingType, topScore3), 132, y2);
                    int y3 = y2 + 16;
                    drawCenteredLine("\u767b\u9332\u8005\u6570 " + registeredCount + "\u4eba", 206);
                    if (netResult == 1 && rankUpdated && 1 <= netRank && netRank <= 3) {
                        switch (netRank) {
                            case 1:
                                drawRankLabelColored("1\u4f4d", 68, 154, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                                drawRankLabelColored(formatNetScore(rankingType, topScore1), 132, 154, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                break;
                            case 2:
                                drawRankLabelColored("2\u4f4d", 68, 170, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                                drawRankLabelColored(formatNetScore(rankingType, topScore2), 132, 170, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                break;
                            case 3:
                                drawRankLabelColored("3\u4f4d", 68, 186, Color.rgb(255, 255, 0), Color.rgb(170, 170, 170));
                                drawRankLabelColored(formatNetScore(rankingType, topScore3), 132, 186, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void drawConnecting() {
        canvas.setFontSize(12);
        drawWhiteBox(40, 104, 160, 24);
        drawCenteredString("\u901a\u4fe1\u4e2d\u2026", 110, Color.rgb(0, 0, 0));
        canvas.endDraw();
        canvas.beginDraw();
    }

    private void sendRanking() {
        netResult = -1;
        setBusyFlag(4);
        if (canRegister) {
            if (postRanking(rankingScores[rankingType][0], rankingType)) {
                bestScores[rankingType] = rankingScores[rankingType][0];
                saveGameData();
                netResult = 1;
            }
        } else if (postRanking(-1, rankingType)) {
            netResult = 0;
        }
        clearBusyFlag(4);
    }

    private void handleAppStop() {
        inputEnabled = false;
        resumeToMenu = false;
        if ((state == 0 || state == 1 || state == -1) && !dialogOpen) {
            resumeToMenu = true;
        }
        if (isAppActive()) {
            bgmSound.stop();
            canvas.beginDraw();
            fillRectColor(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredString("\u7d42\u4e86\u51e6\u7406\u4e2d...", 60, Color.rgb(255, 255, 255));
            canvas.endDraw();
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            saveGameData();
            canvas.beginDraw();
            canvas.setFontSize(12);
            noticeIndex = (dayStreak + 5) % 10 * 2;
            showMessage(1, "\uff71\uff78\uff7e\uff7d");
            showMessage(2, "");
            syncAudio();
            fillRectColor(0, 0, 240, 240, Color.rgb(0, 0, 0));
            drawCenteredString("\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3057\u305f", 60, Color.rgb(255, 255, 255));
            drawCenteredString("\u30df\u30cb\u304a\u77e5\u3089\u305b", 120, Color.rgb(255, 255, 255));
            drawNoticeText(notices[noticeIndex], 150, Color.rgb(255, 255, 255));
            canvas.endDraw();
            state = -4;
            waitForFinish();
        }
    }

    private void exitApp() {
        quitApp();
    }

    private void updateInputMode() {
        switch (state) {
            case 87:
            case 89:
                setInputMode(true);
                break;
            default:
                setInputMode(false);
                break;
        }
    }

    private int getDefaultMode() {
        return 1;
    }

    private boolean isDebugMode() {
        return false;
    }
}
