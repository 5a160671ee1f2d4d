package jp.ralrerel.homerunm;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    Random random;
    private boolean swung;
    private boolean optionFlag;
    private byte loadState;
    private boolean paused;
    private boolean pauseHeld;
    private boolean resumePending;
    private boolean pitchFinished;
    private boolean ballLanded;
    private boolean ballCaught;
    private boolean resultShown;
    private boolean ballInFlight;
    private int swingOffsetX;
    private int swingOffsetY;
    private int cameraX;
    private int cameraY;
    private int gameState;
    private boolean isHyouji;
    private int gamesPlayed;
    private int hitType;
    private int menuIndex;
    private int flightFrame;
    private int batterPower; //バッティングPOWの設定値
    private int batterSkill;
    private int hitMode;
    private int cameraMode;
    private int barX;
    private long startTime;
    private int flightTicks;
    private int pitchCount;
    private int arcHeight;
    private int arcSpeed;
    private int altitude;
    private int animFrame;
    private int flightStep;
    private int ballDx;
    private int basePitch;
    private int ballDy;
    private int fielderDir;
    private int hitEffect;
    private int idleTicks;
    private int ballIndex;
    private int ballSpeed;
    private int batType;
    private int difficulty;
    private boolean altMode;
    private boolean curveBall;
    private boolean edgeTouch;
    private boolean swapDisabled;
    private boolean compactArrows;
    private int sideButtonsX;
    private int sideButtonsY;
    private int chances;
    private int unlockFlags;
    private int rightEdgeX;
    private int adTop;
    private int screenWidth;
    private int scrollX;
    private int scrollY;
    private boolean advancedMode;
    FrameBuffer backBuffer;
    private boolean sideButtonsVisible;
    FrameBuffer frontBuffer;
    private int itemCount;
    private boolean touchCaptured;
    private int activeScreen;
    private int combo;
    private int listX;
    private int listY;
    private int listWidth;
    private int cellHeight;
    private int buttonCount;
    private boolean keyHeld;
    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupHeight;
    private boolean popupVisible;
    FrameBuffer overlayBuffer;
    FrameBuffer fieldBuffer;
    FrameBuffer panelBuffer;
    public int flags;
    FrameBuffer[] ballSprites = new FrameBuffer[4];
    FrameBuffer workBuffer = FrameBuffer.create(240, 240);
    private int[] counters = new int[19];
    final String[] menuItems = { "ゲーム開始", "状態確認", "成績表示", "オプション", "遊び方"};
    final String[] saveLabels = { "保存してタイトル", "保存せずタイトル", "保存して終了" };
    final String[] modeLabels = { "本数ランキング", "飛距離ランキング"};
    private boolean[] slotActive;
    private boolean[] slotHasAction;
    private int[] slotAction;
    private int[] itemX;
    private int[] itemY;
    private int[] itemW;
    private int[] itemH;
    private int[] itemActions;
    private boolean[] itemEnabled;
    private boolean[] cellEnabled;
    private int[] buttonX;
    private int[] buttonY;
    private int[] buttonW;
    private int[] buttonH;
    private int[] buttonIds;
    final int[][] layoutTable;
    private int state;

    private boolean claimFlag(int flag){
        if((unlockFlags &flag)==0){
            chances=flag;
            unlockFlags |=flag;
            writeSaveData();
            return true;
        }
        return false;
    }

    private int[] getSpeedAdjust(int keyCode, int gameSpeed, int grind) {
        int[] tmp = new int[2];
        if (keyCode != -1) {
            if (HomeRunM.isAlwaysAd && !advancedMode) {
                switch (keyCode) {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        if (gameSpeed == 4 || gameSpeed == 52) {
                            tmp[1] = 6;
                        }
                        break;
                }
            }
        }
        return tmp;
    }

    private int findTouchedSlot(int x, int y) {
        // 当たり判定
        if(state!= activeScreen || !slotActive[0]) return -1;
        if(listX <=x && x<= listX +listWidth ){
            if(listY <=y && y< listY +combo*cellHeight ){
                int cur= (y- listY)/cellHeight;
                if(cellEnabled[cur]){
                    return cur;
                }
            }
        }
        return -1;

    }

    private int remapKeyCode(int keyCode, int touchAction, int y) {
        // 上端付近のタッチは操作コードを置き換える
        int result=touchAction;
        if(adTop>0 && y<=adTop && (flags&32)==0 && !curveBall){
            switch(keyCode){
                case 5:
                case 6:
                    result=4;
                    break;
                case 13:
                    result=8;
                    break;
                case 14:
                case 17:
                    result=186;
                    break;
                case 18:
                    result=132;
                    break;

                default:
                    if(7<=keyCode && keyCode<=10) result=alignY(keyCode, result);
                    if(19<=keyCode && keyCode<=28) result+=0x40;
                    break;
            }
        }
        if(!swapDisabled && altMode && (flags&64)!=0){
            switch(keyCode){
                case 5:
                    return 186;
                case 6:
                    return 8;
            }
        }

        return result;
    }

    private void changeState(int button) {
        // ボタンのとき状態を変更
        int mapLevel=getLevel();
        switch(button){
            case 4: //ボタン左移動
            case 12:
                if (barX > mapLevel + 95 - 5) {barX--;barX--;}
                break;
            case 5: //ボタン右移動
            case 14:
                if (barX < 145 - (mapLevel - 5)) {barX++;barX++;}
                break;
            case 6:
                clearSlot(2);
                clearSlot(1);
                state=140;hitMode=0;

                break;
            case 7:
                clearSlot(1);
                state=151;
                break;
            case 1:
            case 13:
                // 投球
                if(gameState!=1 && gameState!=7 && gameState!=8){
                    clearSlot(1);
                    restoreSlot(1);
                    pitchCount =0;
                    paused=false;
                    pauseHeld=false;
                    startTime=System.currentTimeMillis();
                    arcHeight =12000;
                    arcSpeed =7500;
                    altitude=3500;


                    int rand;
                    switch(difficulty){
                        case 1:
                            rand=3;
                            break;
                        case 2:
                            rand=5;
                            break;
                        case 3:
                            rand=8;
                            break;
                        case 4:
                            rand=11;
                            break;
                        case 5:
                            rand=14;
                            break;
                        case 6:
                            rand=18;
                            break;
                        default:
                            rand=(difficulty+1);
                            break;
                    }
                    boolean isContinue=true;
                    while (isContinue) {
                        ballIndex =randomInt(rand);
                        if (ballIndex ==16 ) {
                            if(batterPower >=800){
                                isContinue=false;
                            }
                        }else{
                            isContinue=false;
                        }
                    }
                    switch(ballIndex){
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            if(difficulty>=5){
                                if(randomInt(2)!=0){
                                    isContinue=true;
                                    while (isContinue) {
                                        ballIndex =randomInt(rand);
                                        if (ballIndex >10 ) isContinue=false;
                                    }
                                }
                            }
                            break;
                        case 3:
                        case 5:
                            if(gamesPlayed<50)ballIndex=randomInt(rand);
                            break;
                        default:
                            break;
                    }


                    fielderDir =0;
                    // ballIndex に応じた球の種類別設定.
                    switch(ballIndex){
                        case 0:
                        case 10:
                        case 15:
                            ballSpeed =130;
                            ballDx=randomInRange(difficulty*5+40,10);
                            ballDy =0;
                            animFrame=0;
                            break;
                        case 1:
                        case 9:
                            ballSpeed =85;
                            ballDx=-randomInt(30)-45;
                            ballDy =10;
                            animFrame=0;
                            if(ballIndex!=1 && randomInt(2)!=0){
                                ballSpeed =105;
                                ballDx=randomInt(30)+40;
                                ballDy =-9;
                                animFrame=0;
                            }
                            break;
                        case 2:
                            ballSpeed =105;
                            ballDx=randomInt(30)+40;
                            ballDy =-9;
                            animFrame=0;
                            break;
                        case 3:
                            ballSpeed =95;
                            ballDx=randomBelow(40);
                            ballDy =0;
                            animFrame=120;
                            break;
                        case 4:
                            ballSpeed =110;
                            ballDx=-randomInt(40)-5;
                            ballDy =5;
                            animFrame =0;
                            break;
                        case 5:
                            ballSpeed =95;
                            ballDx=randomInt(30);
                            ballDy =randomInRange(5,3);
                            animFrame=120;
                            break;

                        case 6:
                            ballSpeed =120;
                            ballDx=-randomInt(40)-5;
                            ballDy =5;
                            animFrame =0;
                            break;
                        case 7:
                        case 16:
                            ballSpeed =115;
                            ballDx=-(randomInt(10)+30);
                            ballDy =-randomInt(20)-30;
                            fielderDir=(randomInt(10)+30)*2;
                            if(randomInt(2)==0){
                                ballDx*=-1;
                                ballDy *=-1;
                                fielderDir*=-1;
                            }
                            animFrame=0;
                            break;
                        case 8:
                            ballSpeed =80;
                            ballDx=randomInRange(20,5);
                            ballDy =randomInRange(5,3);
                            animFrame=0;
                            break;
                        case 11:
                            fielderDir=randomInt(80)+5;
                            fielderDir=randomInt(300)+450;
                            ballSpeed =130;
                            ballDx=randomInRange(difficulty*5+40,10);
                            ballDy =0;
                            animFrame=0;
                            break;
                        case 12:
                            ballSpeed =120;
                            ballDx=randomInRange(20,5);
                            ballDy =randomInRange(2,1);
                            fielderDir=randomInt(20);
                            animFrame=0;
                            break;
                        case 14:
                            fielderDir=randomInt(4)+7;
                            // 13 と同じ設定に続く
                        case 13:
                            ballSpeed =125;
                            ballDx=0;
                            ballDy =0;
                            animFrame=0;
                            break;
                        case 17:
                            ballSpeed =120;
                            fielderDir=randomInt(80)+5;
                            ballDx=0;
                            ballDy =0;
                            animFrame=0;
                            break;
                        case 90:
                            ballSpeed =randomInt(20)+100;
                            if (randomInt(2)==0) {
                                ballDx=-randomInt(30)-20;
                                ballDy =randomInt(9);
                            }else {
                                ballDx=randomInt(30)+15;
                                ballDy =-randomInt(9);
                            }
                            animFrame=0;
                            break;
                        default:
                            break;
                    }

                    int adjust=(gamesPlayed >100)?100:gamesPlayed;
                    if(adjust<(difficulty*5)) adjust=difficulty*5;
                    int ballSpeed2 =ballSpeed;

                    int sAdj2=((difficulty*5)+ randomBelow(3));

                    ballSpeed =ballSpeed2 +sAdj2+ (adjust/5);

                    int ballSpeed3=ballSpeed;
                    basePitch =ballSpeed3;

                    // 球の種類に応じたさらに細かい補正.
                    switch (ballIndex ){
                        case 0:
                            basePitch +=((difficulty)*20);
                            break;
                        case 4:
                            basePitch +=((difficulty)*5);
                            break;
                        case 6:
                        case 12:
                            basePitch +=((difficulty)*15);
                            ballSpeed +=5;
                            break;
                        case 16:
                        case 7:
                            basePitch +=60;
                            break;
                        case 90:
                        case 14:
                        case 9:
                        case 13:
                            if(gamesPlayed>80){
                                basePitch +=(difficulty*15);
                                ballSpeed +=5;
                            }
                            break;
                        case 17:

                            ballSpeed +=5;
                            basePitch +=100;
                            break;
                        default:
                            break;
                    }
                    if(gamesPlayed >50){
                        basePitch +=gamesPlayed /20;
                    }
                    basePitch +=randomInt(5);


                    ballDx=(ballDx*80/50);
                    basePitch=(basePitch*110/30);
                    ballDy =(ballDy*(difficulty+1)/2);

                    counters[ballIndex]++;
                    counters[18]++;
                    isHyouji=false;
                    swung=false;
                    pitchFinished=false;

                    state=88;

                    clearSlot(0);
                    idleTicks=0;
                    pitchCount =0;
                    break;
                }
                gameState=0;
                clearSlot(2);
                resumePending=true;
                break;
            default:
        }
    }

    private int findTouchedButton(int x, int y) {
        // ボタンの周囲12ドットまで反応させる
        for(int n=0;n<buttonCount;n++){
            if(buttonX[n]-12<=x && x<=buttonX[n]+buttonW[n]+12 && buttonY[n]-12<=y && y<=buttonY[n]+buttonH[n]+12){
                return buttonIds[n];
            }
        }
        return -1;
    }

    private int touchActionForSlot(int x, int y, int slot) {
        if(!slotActive[slot]){
            return -1;
        }
        int action=hitTestAction(x, y, slot);
        if(edgeTouch){
        }
        return action;
    }

    private void swing(int button) {
        int loop=0;
        switch(button){
            case 1:
            case 13:
                // 投球後30秒以内で、まだ空振りしていない時だけ打てる
                if(System.currentTimeMillis()-startTime<=30000L && System.currentTimeMillis()-startTime!=0L
                        && idleTicks==0 && pitchCount>=6){
                    swung=true;
                    int ballY=arcHeight/100;
                    int ballZ=arcSpeed/100;
                    int ballH=altitude/100;
                    int offsetX=(205-ballZ)/2;
                    int offsetY=barX-ballY;
                    int step=7;
                    int level=getLevel();
                    int zone=level/7;
                    boolean fixedOffset;
                    switch(button){
                        case 8:
                            fixedOffset=true;
                            offsetY=0;
                            offsetX=0;
                            break;
                        case 15:
                            offsetX=swingOffsetX;
                            offsetY=swingOffsetY;
                            fixedOffset=true;
                            break;
                        case 16:
                            offsetY=15;
                            offsetX=-5;
                            fixedOffset=true;
                            break;
                        case 18:
                            offsetY=-4;
                            offsetX=-2;
                            fixedOffset=true;
                            break;
                        case 19:
                            fixedOffset=true;
                            offsetY=1;
                            offsetX=2;
                            break;
                        default:
                            fixedOffset=false;
                            break;
                    }
                    if(!fixedOffset){
                        // 空振り
                        if(barX-15>ballY || ballY>barX+15){
                            idleTicks=1;
                            clearSlot(0);
                            restoreSlot(0);
                            break;
                        }
                        if(182>ballZ || ballZ>226){
                            idleTicks=1;
                            clearSlot(0);
                            restoreSlot(0);
                            break;
                        }
                        if(ballIndex==3 || ballIndex==5){
                            idleTicks=1;
                            clearSlot(0);
                            restoreSlot(0);
                            break;
                        }
                    }
                    stopMusic();
                    hitType=0;
                    hitEffect=0;
                    int bonus;
                    if(2-zone<=offsetX && offsetX<=zone+2 && 1-zone<=offsetY && offsetY<=zone+2){
                        hitType=2;
                        bonus=5000;
                    }else if(-2-zone<=offsetX && offsetX<=zone-2 && -5-zone<=offsetY && offsetY<=zone-4){
                        hitType=8;
                        bonus=-13000;
                        hitEffect=4;
                    }else if(-zone<=offsetX && offsetX<=zone && -zone<=offsetY && offsetY<=zone+1){
                        hitType=4;
                        bonus=17000;
                        step=5;
                    }else{
                        bonus=0;
                    }
                    int power=(100-(abs(offsetY)<level?0:abs(offsetY)*1)-(abs(offsetX)<level?0:abs(offsetX)))*690
                            +computeScore()+bonus;
                    power+=(batterSkill>5000?25:-10)*ballSpeed;
                    int angle;
                    if(offsetY>=level){
                        if(randomInt(2)==0){
                            angle=offsetY*3+380;
                            power=power*2/3+randomInt(1000);
                        }else{
                            angle=380-offsetY*4;
                        }
                        offsetY=6-randomInt(8);
                        if(offsetY>4){
                            hitEffect=-1;
                            power-=3000;
                        }
                        hitType|=0x80;
                    }else if(offsetY<=-(level+1)){
                        angle=offsetY*5+380;
                        if(offsetY<=-7){
                            angle-=80;
                            hitEffect=3;
                            hitType|=0x40;
                        }
                    }else{
                        angle=randomBelow(10)+380;
                        if(hitType==4){
                            angle=230;
                        }
                    }
                    int spin;
                    if(offsetX>=0){
                        spin=(offsetY*2/3+offsetX*4/4)*8/5;
                    }else{
                        spin=offsetY*2/3+offsetX;
                        if(offsetY>-(level+1)){
                            spin=spin*3/2;
                        }
                        if(hitType==8){
                            spin+=3;
                        }
                    }
                    if(spin>0 && spin<4){
                        spin++;
                    }else if(spin<0 && spin>-4){
                        spin--;
                    }
                    int batFactor=1000;
                    if(batType==1){
                        batFactor=randomInt(70)+1050;
                    }else if(batType==2){
                        batFactor=randomInt(70)+900;
                    }
                    int force=power*(spin+200)/200;
                    ballDx=lookupCurve(abs(spin),20,0)*force;
                    basePitch=force*lookupCurve(abs(spin),20,1);
                    ballDx=(spin<0?1:-1)*ballDx;
                    ballDx/=15000;
                    basePitch/=15000;
                    ballDx+=randomBelow(5)+5;
                    basePitch+=randomBelow(8);
                    basePitch=basePitch*batFactor/1000;
                    arcHeight=0;
                    arcSpeed=0;
                    altitude=500;
                    animFrame=randomBelow(15)+angle;
                    flightStep=step;
                    pitchCount=0;
                    flightTicks=0;
                    ballLanded=false;
                    ballCaught=false;
                    resultShown=false;
                    ballInFlight=true;
                    clearSlot(1);
                    clearSlot(2);
                    restoreSlot(2);
                    cameraMode=1;
                    swingOffsetX=offsetX;
                    swingOffsetY=offsetY;
                    cameraX=120;
                    cameraY=300;
                    state=91;
                    flightFrame=0;
                    for(;loop<3;loop++){
                        updateFlight();
                        pitchCount++;
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                keyHeld=false;
                break;
            case 6:
            case 7:
                keyHeld=false;
                break;
            default:
                keyHeld=false;
                break;
        }
    }

    private int hitTestAction(int x, int y, int slot) {
        if(popupVisible){
            if(inRect(popupX, popupWidth+popupX, popupY, popupHeight+popupY, x, y)){
                return 7;
            }
        }
        int tx=x+scrollX;
        int ty=y+scrollY;
        if(sideButtonsVisible){
            int right=percentOf(47)+sideButtonsX;
            int top=sideButtonsY-percentOf(20);
            int bottomBase=sideButtonsY-percentOf(20);
            if(inRect(sideButtonsX, right, top, percentOf(134)+bottomBase, tx, ty) && itemEnabled[2]){
                return 2;
            }
            int left2=percentOf(47)+sideButtonsX;
            int right2=percentOf(96)+sideButtonsX;
            int top2=sideButtonsY-percentOf(20);
            int bottomBase2=sideButtonsY-percentOf(20);
            if(inRect(left2, right2, top2, percentOf(134)+bottomBase2, tx, ty) && itemEnabled[3]){
                return 3;
            }
        }
        if(!touchCaptured){
            for(int n=0;n<itemCount;n++){
                int extendRight=0;
                int extendBottom=8;
                int extendTop=0;
                int action=itemActions[n];
                if(action==0){
                    extendBottom=-2;
                }
                if(action==1){
                    extendTop=-2;
                }
                int bottomMargin=!advancedMode && 19<=action && action<=28 ? 2 : extendBottom;
                if(!advancedMode){
                    int smallRight=action==11 ? 8 : 0;
                    extendRight=200<tx ? (compactArrows && (action==5 || action==6) ? 6 : 24) : smallRight;
                }
                int left=itemX[n];
                int right=percentOf(extendRight)+itemX[n]+itemW[n];
                int top=itemY[n]+percentOf(extendTop);
                int bottom=percentOf(bottomMargin)+itemY[n]+itemH[n];
                if(inRect(left, right, top, bottom, tx, ty) && itemEnabled[n]){
                    return itemActions[n];
                }
            }
        }
        // 掴める項目は周囲の広い範囲で判定し、以後のタッチを固定する
        for(int n=0;n<itemCount;n++){
            int action=itemActions[n];
            boolean grabbable=false;
            switch(action){
                case 4:
                    grabbable=!advancedMode;
                    break;
                case 5:
                case 6:
                    if(!advancedMode && !compactArrows){
                    }
                    grabbable=false;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    grabbable=!advancedMode && itemY[n]>=getBallSpeed(action)+88;
                    break;
                case 11:
                case 12:
                    grabbable=true;
                    break;
                default:
                    break;
            }
            if(grabbable && (!slotHasAction[slot] || slotActive[slot] && action==slotAction[slot])){
                int left=itemX[n];
                int right=itemX[n]+itemW[n];
                int top=itemY[n];
                int bottom=itemY[n]+itemH[n];
                if(advancedMode){
                    left-=32;
                    right+=32;
                    top-=32;
                    bottom+=32;
                }else if(itemX[n]<200){
                    left=-percentOf(32);
                    right=scrollX;
                    top-=percentOf(16);
                    bottom+=percentOf(32);
                }else{
                    top-=percentOf(16);
                    bottom+=percentOf(32);
                    left=scrollX+240;
                    right=percentOf(32)+rightEdgeX;
                }
                if(inRect(left, right, top, bottom, tx, ty) && itemEnabled[n]){
                    touchCaptured=true;
                    return itemActions[n];
                }
            }
        }
        if(edgeTouch){
            percentOf(32);
            int reach=percentOf(26);
            if(!advancedMode && !HomeRunM.narrowTouchZones){
                if(inRect(-8, itemX[2]+20, itemY[2]-8, itemY[2]+itemH[2]+8, tx, ty) && itemEnabled[2]){
                    return 2;
                }
                if(inRect(itemX[3]+itemW[3]-20, screenWidth, itemY[3]-8, itemY[3]+itemH[3]+8, tx, ty) && itemEnabled[3]){
                    return 3;
                }
            }else{
                if(inRect(itemX[2]-4, itemX[2]+20, itemY[2]-8, itemY[2]+itemH[2]+8, tx, ty) && itemEnabled[2]){
                    return 2;
                }
                if(inRect(itemX[3]+itemW[3]-20, itemX[3]+itemW[3]+4, itemY[3]-8, itemY[3]+itemH[3]+8, tx, ty)
                        && itemEnabled[3]){
                    return 3;
                }
            }
            if(inRect(itemX[0]-8, itemX[0]+itemW[0]+8, itemY[0], itemY[0]+20, tx, ty) && itemEnabled[0]){
                return 0;
            }
            if(inRect(itemX[1]-8, itemX[1]+itemW[1]+8, itemY[1]+itemH[1]-20, itemY[1]+itemH[1], tx, ty) && itemEnabled[1]){
                return 1;
            }
            int top0=advancedMode ? 240 : itemY[0]-percentOf(26);
            if(inRect(itemX[0]-24, itemX[0]+itemW[0]+24, top0, itemY[0]+reach, tx, ty) && itemEnabled[0]){
                return 0;
            }
            if(inRect(itemX[1]-24, itemX[1]+itemW[1]+24, itemY[1]+itemH[1]-reach, itemY[1]+itemH[1]+32, tx, ty)
                    && itemEnabled[1]){
                return 1;
            }
            int left3=percentOf(40)+sideButtonsX;
            int right3=percentOf(96)+sideButtonsX;
            int top3=sideButtonsY-percentOf(20);
            int bottomBase3=sideButtonsY-percentOf(20);
            if(inRect(left3, right3, top3, percentOf(134)+bottomBase3, tx, ty) && itemEnabled[3]){
                return 3;
            }
        }
        return -1;
    }

}
