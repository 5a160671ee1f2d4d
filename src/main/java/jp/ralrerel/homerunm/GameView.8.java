package jp.ralrerel.homerunm;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.util.Calendar;
import java.util.Random;

class GameView
    extends SurfaceView
    implements SurfaceHolder.Callback, Runnable
{

    static Context context;
    public static SurfaceDrawer graphics;
    public int stage;
    Random random;
    private boolean paused;
    private boolean debugOverlay;
    private boolean isStopped;
    private boolean isEntered;
    private int arcHeight;
    private int rowHeight;
    private int hitMode;
    private int alignMode;
    private int cursorRow;
    private boolean bannerVisible;
    private long bannerUntil;
    private boolean bannerActive;
    private int baseX;
    private int baseY;
    private int ballSeedX;
    private int ballSeedY;
    private int unlockFlags;
    private SurfaceDrawer canvas;
    private HomeRunM activity;
    private boolean mirrorOption;
    private boolean fastMode;
    FrameBuffer ball;
    private boolean inputLocked;
    private boolean actionPending;
    private int activeMask;
    private boolean dayChanged;
    private boolean autoRotate;
    private boolean advancedMode;
    private boolean needRedraw;
    private boolean positionRecorded;
    private boolean settingsChanged;
    FrameBuffer ballImage;
    private boolean touchForced;
    private boolean touchDisabled;
    FrameBuffer ballSprite;
    private boolean hasTrail;
    private boolean calibrating;
    private int calibrationStep;
    private int ballSlot;
    private int activeScreen;
    private int comboLeft;
    private int pressedMenu;
    private int itemCount;
    private int effectScreen;
    private int boxLeft;
    private int boxTop;
    private int boxWidth;
    private int boxHeight;
    private boolean fieldActive;
    EditText inputField;
    boolean dialogShown;
    private int chances;
    private boolean commentFlag;
    private int fieldPower;
    FrameBuffer bat;
    private int lastNewsMonth;
    private int newsLimit;
    FrameBuffer field;
    FrameBuffer bat2;
    FrameBuffer background;
    public int orientation;
    public int flags;
    public int extraFlags;
    FrameBuffer buttons[] = new FrameBuffer[7];
    private boolean slotActive[];
    private int buttonKind[];
    private int buttonAction[];
    private boolean buttonPressed[];
    private StringBuffer entryTexts[];
    private int pitchXs[];
    private int pitchYs[];
    final int ballPositions[][];
    final int entryCount3;
    private int state;
    final int maxCombo;
    private String messages[];

    private void handlePress(int x, int y, int slot)
    {
        if (!(inputLocked))
        {
            buttonKind[slot] = -1;
            ballSlot = -1;
            pressedMenu = -1;
            if ((buttonKind[slot] = findButton(x, y, slot)) != -1)
            {
                setPendingSlot(buttonKind[slot], slot, true);
                actionPending = true;
                graphics.beginOffscreen();
                setKeyState(buttonKind[slot], true);
                graphics.postOffscreen();
                boolean flag = true;
                switch(buttonKind[slot]) {
                case 13: 
                case 14: 
                case 15: 
                case 16: 
                case 17: 
                case 18: 
                    flag = false;
                    buttonAction[slot] = 8;
                    break;

                case 29: 
                    setKeyDown(4);
                    buttonAction[slot] = 2;
                    break;

                case 30: 
                    setKeyDown(5);
                    buttonAction[slot] = 2;
                    break;

                case 31: 
                    setKeyDown(4);
                    buttonAction[slot] = 3;
                    break;

                case 32: 
                    setKeyDown(5);
                    buttonAction[slot] = 3;
                    break;

                default:
                    buttonAction[slot] = remapIndex(buttonKind[slot]);
                    break;
                }
                if (flag)
                {
                    setKeyDown(buttonAction[slot]);
                }
            }
            if (slot == 0)
            {
                if ((ballSlot = findTouchedSlot(x, y)) != -1)
                {
                    setStateValue(ballSlot);
                    needRedraw = true;
                }
                if ((pressedMenu = findHitIndex(x, y, true)) != -1)
                {
                    graphics.beginOffscreen();
                    showDialogue(pressedMenu, true);
                    graphics.postOffscreen();
                    switch(pressedMenu) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (state == 13)
                        {
                            chances = pressedMenu - 7;
                            needRedraw = true;
                        } else
                        {
                            pauseAudio(pressedMenu);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    private void drawShadowBand(int x, int y, int width, int height) {
        for (int i = 0; i < height; ++i) {
            fillRectColor(x, y + i, width, 1, Color.rgb(48, 48, 48));
        }
    }

    private void drawOutlinedRect(int x, int y, int width, int height, int color) {
        canvas.setColor(color);
        canvas.strokeRect(x, y, width, height);
    }

    private void setEntryText(int index, String text) {
        int j = 0;
        int i = entrySlot(index);
        if (i >= 0) {
            if (!(entryTexts[i].toString().equals(text))) {
                j = 1;
            }
            entryTexts[i] = new StringBuffer(text);
            if (j != 0) {
				if (buttonPressed[i]) {
					synchronized (GameLock.lock) {
                    graphics.beginOffscreen();
                    redrawEntry(index, false);
                    graphics.postOffscreen();
					}
                }
            }
        }
    }

    private void drawCenteredText(String text, int y, int color) {
        drawTextColor(text, (240 - measureText(text)) / 2, y, color);
    }

    private void drawCenteredTextColor(String text, int y, int color, int shadow) {
        drawTextWithShadow(text, (240 - measureText(text)) / 2, y, color, shadow);
    }

    private void drawTextWithColor(String text, int x, int y, int color, int width) {
        canvas.setColor(color);
        drawWrappedText(text, x, y, width);
    }

    private boolean handleTapAt(int x, int y, boolean isTap) {
        if (isTap) {
            switch(state) {
            case -10340: 
                // Records the touch offset for the current calibration target
                calibrating = false;
                if (calibrationStep < 9) {
                    int xzure = x - ballPositions[calibrationStep][0];
                    int yzure = y - ballPositions[calibrationStep][1];
                    Log.i("MyTrace", "andSetTPosTimes = " + calibrationStep + " xzure = " + xzure + " yzure = " + yzure);
                    if ((((xzure > 0) ? xzure : -xzure) <= 32) && (((yzure > 0) ? yzure : -yzure) <= 32)) {
                        pitchXs[calibrationStep] = xzure;
                        pitchYs[calibrationStep] = yzure;
                        ++calibrationStep;
                        positionRecorded = true;
                        return true;
                    }
                }
                break;

            case -10398: 
            case 5: 
                int zoneId = findZone(x, y);
                if (zoneId == -1) {
                    pressKey(1);
                    return true;
                }
                break;

            default:
                break;
            }
        }
        return false;
    }

    private String getPitchName(int pitchIndex) {
        String str = "";
        switch(pitchIndex) {
        case 0: 
            str = "\u30b9\u30c8\u30ec\u30fc\u30c8";
            break;

        case 1: 
            str = "\u30ab\u30fc\u30d6";
            break;

        case 2: 
            str = "\u30b7\u30e5\u30fc\u30c8";
            break;

        case 3: 
            str = "\u30d5\u30a9\u30fc\u30af";
            break;

        case 4: 
            str = "\u30b9\u30e9\u30a4\u30c0\u30fc";
            break;

        case 5: 
            str = "\u30ca\u30c3\u30af\u30eb";
            break;

        case 6: 
            str = "\u9ad8\u901f\u30b9\u30e9\u30a4\u30c0\u30fc";
            break;

        case 7: 
            str = "\u9b54\u6ce2\u9f8d\u7403";
            break;

        case 8: 
            str = "\u9b54\u77ac\u4f38\u7403";
            break;

        case 9: 
            str = "\u9b54\u77ac\u52d5\u7403";
            break;

        case 10: 
            str = "\u9b54\u86c7\u9707\u7403";
            break;

        case 11: 
            str = "\u9b54\u53cc\u9f8d\u7403";
            break;

        case 12: 
            str = "\u9b54\u77ac\u6b62\u7403";
            break;

        case 13: 
            str = "\u9b54\u5e7b\u88c2\u7403";
            break;

        case 14: 
            str = "\u9b54\u70c8\u89d2\u7403";
            break;

        case 15: 
            str = "\u9b54\u5927\u52d5\u7403";
            break;

        case 16: 
            str = "\u5e7b\u8056\u9061\u7403";
            break;

        case 17: 
            str = "\u9b54\u52d5\u4e71\u7403";
            break;

        case 90: 
            str = "\u6d88\u6ec5\u9b54\u7403";
            break;

        default:
            break;
        }
        return str;
    }

    private void handleTouch(int x, int y)
    {
        if (!(isInsideControl(x, y)))
        {
            handleEvent(x, y);
        }
    }

    private void handleRelease(int x, int y, int slot)
    {
        if (slotActive[slot])
        {
            if (buttonKind[slot] != -1)
            {
                setPendingSlot(buttonKind[slot], slot, false);
                graphics.beginOffscreen();
                setKeyState(buttonKind[slot], false);
                graphics.postOffscreen();
                releaseOnLevel(buttonKind[slot]);
                if (buttonKind[slot] == 13) {
                	openUrl("https://maker.example/");
                }
                if (buttonKind[slot] == 14)
                {
                    settingsChanged = true;
                    flags ^= 0x20;
                }
                if (buttonKind[slot] == 15)
                {
                    settingsChanged = true;
                    flags ^= 0x40;
                }
                if (buttonKind[slot] == 16)
                {
                    settingsChanged = true;
                    flags ^= 0x80;
                }
                if (buttonKind[slot] == 17)
                {
                    settingsChanged = true;
                    if (autoRotate)
                    {
                        if ((flags & 0x200) != 0)
                        {
                            flags &= -257;
                            flags &= -513;
                        } else
                        if ((flags & 0x100) != 0)
                        {
                            flags &= -257;
                        } else
                        {
                            flags |= 0x200;
                        }
                    } else
                    {
                        flags ^= 0x100;
                    }
                    bannerVisible = false;
                    bannerUntil = System.currentTimeMillis() + 2500L;
                }
                if (buttonKind[slot] == 18)
                {
                		settingsChanged = true;
                		orientation = nextOrientation(orientation);
                		bannerVisible = true;
                		bannerUntil = System.currentTimeMillis() + 4000L;
                }
                buttonKind[slot] = -1;
                if (!isLatched(buttonAction[slot]))
                {
                    setKeyUp(buttonAction[slot]);
                }
                if (activeMask == 0)
                {
                    actionPending = false;
                }
            }
            if (slot == 0)
            {
                if (ballSlot != -1)
                {
                    int keyCode = slotKey(ballSlot);
                    if (keyCode != 0)
                    {
                        ballSlot = -1;
                        comboLeft = -1;
                        pressKey(keyCode);
                    }
                }
                if (pressedMenu != -1)
                {
                    int keyCode = 1;
                    if (advancedMode)
                    {
                        switch (pressedMenu) {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            onMenuSelect(pressedMenu - 7);
                            break;

                        default:
                            break;
                        }
                    }
                    graphics.beginOffscreen();
                    showDialogue(pressedMenu, false);
                    graphics.postOffscreen();
                    switch(pressedMenu) {
                    case 0:
                        commentFlag = true;
                        break;

                    case 1:
                        commentFlag = false;
                        break;

                    case 3:
                        keyCode = 4;
                        break;

                    case 4:
                        keyCode = 5;
                        break;

                    case 5:
                        keyCode = 2;
                        break;

                    case 6:
                        keyCode = 3;
                        break;

                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (advancedMode)
                        {
                            keyCode = 0;
                        } else
                        if (state == 13)
                        {
                            keyCode = 5;
                        } else
                        {
                            keyCode = getLayoutMode();
                        }
                        break;
                    default:
                        break;
                    }
                    pressedMenu = -1;
                    if (keyCode != 0)
                    {
                        pressKey(keyCode);
                    }
                }
            }
        }
    }

    private void drawPanel(int x, int y, int width, int height) {
        fillRectColor(x, y, width, height, Color.rgb(255, 255, 255));
        drawOutlinedRect(x, y, width, height, Color.rgb(0, 0, 0));
    }

    private void setEntryBuffer(int index, String text) {
        int i = entrySlot(index);
        if (i >= 0) {
            entryTexts[i] = new StringBuffer(text);
        }
    }

    private void showInputDialog(String text) {
        if (!dialogShown) {
            dialogShown = true;
            inputField = new EditText(context);
            inputField.setText(text);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u5185\u5bb9\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
            builder.setPositiveButton("OK", new TextInputOkListener(this));
            builder.setNegativeButton("Cancel", new TextInputCancelListener(this));
            builder.setView(inputField);
            builder.create();
            builder.show();
        }
    }

    private void drawCenteredWrapped(String text, int y, int width) {
        drawWrappedText(text, (240 - width) / 2, y, width);
    }

    private void drawWrappedText(String text, int x, int y, int width) {
        drawMultiline(wrapText(text, width), x, y);
    }

    private boolean isTapInArea(int x, int y, boolean isTap)
    {
        if (isTap)
        if (30 < x && x < 210 && checkSwing(x, y))
        {
            return true;
        }
        return false;
    }

    private boolean checkNews(boolean force) {
        boolean bool = false;
        Calendar rightNow = Calendar.getInstance();
        int newsKey = (rightNow.get(1) * 100) + rightNow.get(2) + 1;

        if ((newsKey == this.lastNewsMonth) && (!(this.dayChanged))) {
            bool = true;
        } else if ((newsKey < this.newsLimit) && (this.newsLimit != 0) && (force) && (!(this.dayChanged))) {
            bool = true;
        } else {
            if (force) {
                this.canvas.setFontSize(12);
                fillRectColor(0, 0, 240, 240, Color.rgb(0, 0, 0));
                this.canvas.postSurface();
            }

            String[] items = splitLines('|', fetchText("http://android.maker.example/common/getinfo.php?last=" + this.lastNewsMonth + "&app=HomeRunM&type=2"));
            if (force) {
                this.canvas.beginDraw();
            }
            if ((items.length >= 22) && items[0].equals("OK")) {
                for (int j = 0; j < 20; ++j) {
                    this.messages[j] = items[(j + 2)];
                }
                this.lastNewsMonth = newsKey;
                this.newsLimit = parseLeadingInt(items[1]);
                writeSaveData();
                bool = true;
            }
        }

        return bool;
    }

    private int measureText(String text) {
        int i = 0;
        int width = 0;
        do {
            int k = text.indexOf(10, i);
            if (k == -1) {
                break;
            }
            int len = this.canvas.textWidth(text.substring(i, k));
            if (len >= width) {
                width = len;
            }
            i = k + 1;
        } while (true);

        int j = this.canvas.textWidth(text.substring(i));
        return (j >= width) ? j : width;
    }

    private void drawMenu(int startIndex)
    {
        int yoffset = 10;
        setStatusText(1, "\u5207\u66ff");
        setStatusText(2, "\u623b\u308b");
        syncAudio();
        drawBox(20, 10, 200, 220);
        canvas.setFontSize(12);
        fillRectColor(21, 11, 199, 20, Color.rgb(212, 183, 255));
        int count;
        switch (hitMode) {
        case 3:
        case 4:
            count = 8;
            break;

        default:
            count = 10;
            yoffset = 0;
            break;
        }
        switch (hitMode) {
        case 2:
        case 4:
            drawCenteredText("\u30db\u30fc\u30e0\u30e9\u30f3\u7387(\u6253\u5e2d\u6570)", 15, Color.rgb(0, 0, 0));
            break;

        default:
            drawCenteredText("\u30db\u30fc\u30e0\u30e9\u30f3\u7387(\u6253\u7387)", 15, Color.rgb(0, 0, 0));
            break;
        }
        for (int i = 0; i < count; i++) {
            drawStatLine(i * 15 + 40, yoffset, hitMode % 2 == 0);
            yoffset++;
        }
        drawStatLine(200, 18, hitMode % 2 == 0);
    }

    private void drawArrow(int x, int y, int color, int direction)
    {
        int step;
		switch(direction) {
		case 0: 
		    step = -2;
		    break;
		case 1: 
		    step = 2;
		    break;
		default:
		    step = 0;
		    break;
		}
		fillRectColor(x, y - 5, 2, 10, color);
		fillRectColor(x += step, y - 4, 2, 8, color);
		fillRectColor(x += step, y - 3, 2, 6, color);
		fillRectColor(x += step, y - 2, 2, 4, color);
		fillRectColor(x += step, y - 1, 2, 2, color);
    }

    private void drawMessageBox(String text, int y, int width) {
        int x = (240 - width) / 2;
        int h1 = countChar(wrapText(text, width), '\n') + 1;
        int h2 = h1 * 14;
        drawPanel(x - 8, y - 4, width + 16, h2 + 24);
        drawCenteredMessage(text, y, Color.rgb(0, 0, 0), width);
        drawCenteredTextColor("\u4e86\u89e3", y + 4 + h2, Color.rgb(0, 0, 0), Color.rgb(128, 128, 255));
        beginFrame();
        placeOkButton(y + 4 + h2);
    }

    private void drawCenteredTextColored(String text, int y, int color, int shadow) {
        drawOutlinedText(text, (240 - measureText(text)) / 2, y, color, shadow);
    }

    private boolean canTouch(int x, int y) {
        if (this.touchDisabled) {
            return false;
        }

        if (this.touchForced) {
            return true;
        }
        if ((this.comboLeft > 0) && (this.activeScreen == this.state)) {
            return false;
        }
        if ((this.itemCount > 0) && (this.effectScreen == this.state)) {
            return false;
        }
        switch (this.state) {
        case -10399:
        case 0:
            if (this.hasTrail) {
                if (inRect(this.boxLeft, this.boxLeft + this.boxWidth, this.boxTop, this.boxTop + this.boxHeight, x, y)) {
                    return false;
                }
            }
            break;
        default:
            break;
        }
        if ((this.fieldActive) && (inRect(this.boxLeft, this.boxLeft + this.boxWidth, this.boxTop, this.boxTop + this.boxHeight, x, y))) {
            return false;
        }

        return true;
    }

    private boolean checkHitAt(int x, int y, int slot) {
        findButton(x, y, slot);
        int kind = this.buttonKind[slot];
        return false;
    }

    private boolean handleDebugTap(int x, int y, boolean isTap) {
        boolean result = true;
        if ((this.state == 13) && (this.fieldPower == 3) && (this.chances == 2) && (12 <= x) && (x <= 36) && (36 <= y) && (y <= 48)) {
            this.debugOverlay ^= true;
            this.needRedraw = true;
        }

        if (isTap) {
            if ((x > 30) && (210 > x)) {
                if (this.state == 89) {
                    setKeyDown(1);
                    holdKey(1);
                }
                else {
                    result = false;
                }
            } else
                result = false;
        }
        else result = false;

        return result;
    }

    private boolean updateEntry(int index, String text)
    {
        boolean dirty = false;
        int id = entrySlot(index);
        if (id >= 0) {
            if (!(text.equals("")))
            {
                if ((!(this.buttonPressed[id])) || (!(text.equals(this.entryTexts[id].toString()))))
                {
                    dirty = true;
                }
                setEntryShown(index, true);
                setEntryBuffer(index, text);
            } else {
                dirty = this.buttonPressed[id];
                setEntryShown(index, false);
            }
        }

        return dirty;
    }

    private int alignedY(int index, int y)
    {
        int i = 0;
        switch (getAlignOffset(index)) {

        case -2:
            i = y + 136;
            break;

        case -1:
            i = y + 136;
            break;

        default:
            i = y + getAlignOffset(index);
            break;

        case -3:
            i = 240 - y - 50;
        }
        return i;
    }

    private int parseLeadingInt(String text) {
        int result = 0;
        if (text.length() == 0) {
            return 0;
        }
        int j = 0;
        while ((j < text.length()) && ((('0' <= text.charAt(j)) && (text.charAt(j) <= '9')) || (text.charAt(j) == '-') || (text.charAt(j) == '+')))
        {
            ++j;
        }

        if (j > 0)
        {
            result = Integer.parseInt(text.substring(0, j));
        }

        return result;
    }

    private String getBonusName(int bonus)
    {
        String name = "";
        if (((this.unlockFlags & 0x3F) == 63) || ((bonus != 64) && (bonus != 128))) {
            if ((this.unlockFlags & bonus) != 0) {
                switch (bonus) {
                case 1:
                    name = "\u5e7b\u306e\u5834\u5916\u5927\u30db\u30fc\u30e0\u30e9\u30f3";
                    break;

                case 128:
                    name = "\u8ffd\u3044\u98a8\u306e\u8d85\u7279\u5927\u30db\u30fc\u30e0\u30e9\u30f3";
                    break;

                case 64:
                    name = "\u9b54\u7403\u3092\u6c60\u30dd\u30c1\u30e3";
                    break;

                case 4:
                    name = "\u4e88\u544a\u30db\u30fc\u30e0\u30e9\u30f33\u9023\u7d9a\u6210\u529f";
                    break;

                case 8:
                    name = "\u50d5\u306b\u306f\u9b54\u7403\u306f\u6253\u3066\u307e\u305b\u3093";
                    break;

                case 16:
                    name = "\u30d0\u30c3\u30af\u30b9\u30af\u30ea\u30fc\u30f33\u9023\u767a";
                    break;

                case 32:
                    name = "\u5168\u9b54\u7403\u3092\u5b8c\u5168\u5236\u8987";
                    break;

                case 2:
                    name = "3\u9023\u7d9a\u5927\u30d5\u30a1\u30fc\u30eb";
                    break;

                default:
                    name = "";
                    break;
                }
            } else
                name = "\uff1f\uff1f\uff1f";
        }
        else {
            name = "";
        }

        return name;
    }

    private String withText(int index, String text)
    {
        return text;
    }

    private void handleMove(int x, int y, int slot)
    {
        if (slotActive[slot])
        {
            if (!(checkHitAt(x, y, slot)))
            {
                int zoneId2 = findButton(x, y, slot);
                if (zoneId2 != -1)
                {
                    if (zoneId2 != buttonKind[slot])
                    {
                        if (buttonKind[slot] != -1)
                        {
                            graphics.beginOffscreen();
                            setKeyState(buttonKind[slot], false);
                            graphics.postOffscreen();
                            releaseOnLevel(buttonKind[slot]);
                            setKeyUp(buttonAction[slot]);
                        }
                        handlePress(x, y, slot);
                    }
                } else
                if (buttonKind[slot] != -1)
                {
                    graphics.beginOffscreen();
                    setKeyState(buttonKind[slot], false);
                    graphics.postOffscreen();
                    releaseOnLevel(buttonKind[slot]);
                    setKeyUp(buttonAction[slot]);
                    buttonKind[slot] = -1;
                }
            }
            if (slot == 0)
            {
                int zoneId = findTouchedSlot(x, y);
                if (zoneId != -1)
                {
                    if (zoneId != ballSlot)
                    {
                        handlePress(x, y, 0);
                    }
                } else
                if (ballSlot != -1)
                {
                    needRedraw = true;
                    ballSlot = -1;
                }
                int menuId = findHitIndex(x, y, true);
                if (menuId != -1)
                {
                    if (menuId != pressedMenu)
                    {
                        if (pressedMenu != -1)
                        {
                            graphics.beginOffscreen();
                            showDialogue(pressedMenu, false);
                            graphics.postOffscreen();
                        }
                        handlePress(x, y, 0);
                    }
                } else
                if (pressedMenu != -1)
                {
                    graphics.beginOffscreen();
                    showDialogue(pressedMenu, false);
                    graphics.postOffscreen();
                    pressedMenu = -1;
                }
            }
        }
    }

    private void drawRoundShape(int x, int y, int color, int direction)
    {
        int step;
		switch(direction) {
		case 0: 
		    step = -2;
		    break;
		case 1: 
		    step = 2;
		    break;
		default:
		    step = 0;
		    break;
		}
		fillRectColor(x, y - 9, 2, 18, color);
		fillRectColor(x += step, y - 8, 2, 16, color);
		fillRectColor(x += step, y - 7, 2, 14, color);
		fillRectColor(x += step, y - 6, 2, 12, color);
		fillRectColor(x += step, y - 5, 2, 10, color);
		fillRectColor(x += step, y - 4, 2, 8, color);
		fillRectColor(x += step, y - 3, 2, 6, color);
		fillRectColor(x += step, y - 2, 2, 4, color);
		fillRectColor(x += step, y - 1, 2, 2, color);
    }

    private void drawCenteredTextWidth(String text, int y, int color, int shadow) {
        drawShadowedText(text, (240 - measureText(text)) / 2, y, color, shadow);
    }

    private boolean isTapInField(int x, int y, boolean isTap) {
        if (isTap)
        if (30 < x && x < 210 && checkSwing(x, y))
        {
            return true;
        }
        return false;
    }

    private void layoutButtons(int x, int y) {
        int[] offsets = getPadOffset(-1, x, y);
        this.bannerActive = true;
        this.baseX = (offsets[0] + x);
        this.baseY = (offsets[1] + y);
        this.ballSeedX = percentOf(88);
        this.ballSeedY = percentOf(88);
        if ((this.mirrorOption) && (this.fastMode)) {
            this.baseX = (240 - (this.baseX + 94));
        }
        defineButton(0, x + 34, y, 20, 38, true, "");
        defineButton(1, x + 34, y + 50, 20, 38, true, "");
        defineButton(2, x, y + 34, 38, 26, true, "");
        defineButton(3, x + 50, y + 34, 38, 26, true, "");
    }

    private void drawCenteredMessage(String text, int y, int color, int width) {
        drawTextWithColor(text, (240 - width) / 2, y, color, width);
    }

}
