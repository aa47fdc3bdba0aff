/*
 * Runs a game's main loop on a SurfaceView and keeps, in static fields, the input, screen and
 * settings state the rest of the game reads. The constructor loads the channel code, device id and
 * pack URL and registers for surface callbacks. surfaceCreated then derives the scale factors,
 * builds two off-screen layers once and starts the loop thread once. Each loop pass dispatches
 * input by screenState, pumps the network queues, updates, draws into the layers, stretches them
 * onto the surface and sleeps out the rest of a 120 ms frame. onTouchEvent runs on the UI thread;
 * it stores touch points in logical coordinates and sets flags that the hit tests read and
 * consumeTouchIn clears.
 */
package com.ixvidor.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;

import com.ixvidor.cache.AssetLoader;
import com.ixvidor.core.event.ConnectionManager;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.GfxUtil;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.TextMeter;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.dialog.ExitDialogThread;
import com.ixvidor.view.dialog.GameHud;
import com.ixvidor.view.dialog.GuideManager;
import com.ixvidor.view.dialog.MessageBox;
import com.ixvidor.view.dialog.StartupScreen;
import com.ixvidor.view.dialog.UiImages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements SurfaceHolder.Callback so that surfaceCreated can start the loop, and Runnable so
 * that the view itself is the loop body.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
  /**
   * Created only in surfaceCreated. The null check keeps a second loop thread from starting when
   * the surface is created again.
   */
  private Thread gameThread = null;
  private static Paint paint;
  /**
   * Vertical drag distance since ACTION_DOWN, in logical units. It is positive when dragging down;
   * for example, down at y 200 and a move to y 260 gives 60.
   */
  public static int touchDeltaY;
  private static int touchDownY;
  /**
   * Like touchY, this is in the 800x480 logical space, because it is multiplied by touchScaleX and
   * touchScaleY.
   */
  private static int touchX;			  //当前点击屏幕的点x坐标
  private static int touchY; 			//当前点击屏幕的点y坐标
  public static int touchScreenX;   //当前点击屏幕的点屏幕x坐标
  public static int touchScreenY;  //当前点击屏幕的点屏幕y坐标
  /**
   * onTouchEvent clears all three flags on each event and then sets the one that matches the
   * action, so at most one is true at a time.
   */
  private static boolean touchUp;				//是否抬起
  private static boolean touchDown;				//是否点击
  private static boolean touchMoved;			//是否拖动

  /**
   * Degrees measured counterclockwise from the right-hand direction, roughly 0 to 359;
   * computeTapDirection writes it.
   */
  public static int tapAngle;				//摇杆中心到当前点的角度
  
  public static int lastTapX;			//最后点击屏幕的点x坐标
  public static int lastTapY; 			//最后点击屏幕的点y坐标

  /** 摇杆的上下左右方向 */
  public static boolean dirUp = false;
  public static boolean dirDown = false;
  public static boolean dirLeft = false;
  public static boolean dirRight = false;

  /**
   * Screen state 15 sets both paused and finished; finished ends the while loop in run.
   */
  private static boolean paused = false;	 		//是否暂停画面
  private static boolean finished = false;   	//是否结束线程
  public static int layoutWidth = 0;   	  //屏幕的宽度
  public static int layoutHeight = 0;     //屏幕的高度
  /**
   * Bit n stands for key number n. Java int shifts use the distance modulo 32, so only key numbers
   * 0 to 31 map to distinct bits.
   */
  private static int keyPressedMask = 0;  //按键
  private static int keyHeldMask = 0;     //按住键
  public  static int designWidth=533;   //设计的屏幕宽度--实际游戏操作的区域
  public  static int designHeight=320;  //设计的屏幕高度--实际游戏操作的区域
  /**
   * Set in surfaceCreated to the larger of surfaceWidth/533 and surfaceHeight/320. For a 1280x720
   * surface, 2.40 beats 2.25, so this is about 2.40 and the inverse is about 0.416.
   */
  private static float screenScale=1.0f;           //游戏区域相对手机实际屏幕的比例
  private static float inverseScreenScale=1.0f;    //手机实际屏幕相对游戏区域的比例
  private static int gameWidth=800;             //设计游戏屏幕宽度
  private static int gameHeight=480;            //设计游戏屏幕高度
  /**
   * For a 1280x720 surface, designScaleX is 1.6 and touchScaleX is 0.625, so a touch at raw x 640
   * becomes logical x 400.
   */
  private static float designScaleX=1.0f;          //游戏区域相对设计游戏界面的宽比例
  private static float designScaleY=1.0f;          //游戏区域相对设计游戏界面的高比例
  private static float touchScaleX=1.0f;           //通过手机实际屏幕点击区域的x坐标,得到相对游戏区域的坐标
  private static float touchScaleY=1.0f;           //通过手机实际屏幕点击区域的y坐标,得到相对游戏区域的坐标
  /**
   * Each row is {x, y, width, height}, the order consumeTouchInRect reads; there are five 100x44
   * boxes at x 45, with y running from 15 to 279 in steps of 66.
   */
  private static int[][] buttonRects={{45,15,100,44},{45,81,100,44},{45,147,100,44},{45,213,100,44},{45,279,100,44}};//选择菜单的绘图区域数组

  private static GameView instance;
  public  static GameActivity context = null;
  public static TextMeter textMeter;
  public static int frameCount = 0;
  public static boolean useDrawFilter;
  /**
   * This layer is 533x320 RGB_565 and is scaled uniformly by screenScale. It is drawn first, under
   * scaledBitmap.
   */
  public static BitmapImage bitmapBuffer;        //游戏中背景图的缓存区域
  public static CanvasPainter bufferGraphics;    //游戏中背景绘图画布
  /**
   * This 800x480 layer is cleared every frame and stretched separately on each axis by
   * designScaleX and designScaleY to fill the surface.
   */
  private static BitmapImage scaledBitmap;        //游戏中精灵，文本等的缓存区域
  private static CanvasPainter scaledGraphics;    //游戏中精灵，文本等绘图画布

  private SurfaceHolder surfaceHolder;
  /**
   * Used only as a monitor. It is private and nothing notifies it, so the wait in onTouchEvent
   * lasts its full 120 ms unless interrupted. This paces touch events to roughly one loop frame.
   */
  private byte[]  frameLock = {};
  private CanvasPainter renderer = new CanvasPainter();
  /**
   * Kept in a field so that the finally block in run can post whatever canvas the try block
   * locked.
   */
  private Canvas lockedCanvas;
  public static boolean debugEnabled = false;
  
  public static int charWidth = 0;
  public static int lineHeight = 0;
  /**
   * Values handled in this class: 0 loading, 1 tips and resource loading, 3 press-any-key, 4 home
   * menu, 14 in game, and 15, which stops the loop.
   */
  private static int screenState = 0;
  /**
   * While true, onTouchEvent returns false, and consumeKeyPressed, consumeKeyAction and
   * consumeAnyKey all report false.
   */
  private static boolean inputLocked;
  private static boolean bufferReady = false;
  /**
   * While true, input is not dispatched to screens, keys are cleared every frame, and the animated
   * waiting icon is drawn.
   */
  private static boolean overlayShown;
  private static boolean reservedFlag = false;
  /** Set by SocketClient when the game-server socket opens and cleared when it closes. */
  public static boolean connected;
  /** Set once the enter-game ladder has finished and play has begun. */
  private static boolean inGame;

  public static int leftSoftKeyCode = 1024;
  public static int rightSoftKeyCode = 1024;
  public static int upKeyCode = 1024;
  public static int downKeyCode = 1024;
  public static int leftKeyCode = 1024;
  public static int rightKeyCode = 1024;
  public static int selectKeyCode = 1024;

  private String statusText = "";
  private static int reserved = 0;
  private static int lastKeyCode;
  /**
   * loadConfig overwrites this from config.txt when that asset can be read.
   */
  public static String channelCode = "CCCCABRG";
  public static String gatewayUrl = "http://wap.gamegateway.example/gw?game=mzcq&u=xxx&p=xxx&c=CCCCCPiP&to=1&v=1.0&sn=Android";
  public static String platform = "android";
  public static String deviceId = "";
  public static String serverHost = "203.0.113.10";
  public static String serverPort = "7777";
  private static String backupHost = "203.0.113.11";
  private static String backupPort = "20971";
  /**
   * Ten login slots, persisted under the key "loginInfo".
   */
  private static String[] loginInfo ={"","","","","","","","","",""};
  private static boolean enabled = true;
  /**
   * These settings are single-element arrays so they can go straight through ResourceUtil.saveInts
   * and readInts, or saveStrings and readStrings.
   */
  private static int[] qualityInfo ={1};
  private static String[] imeiInfo ={""};
  private static int[] saveLoginFlag = new int[1];
  private static int[] netInfo ={-1};
  public static String[] packUrls ={""};
  /**
   * Eight slots written by setKeyInfo and persisted under "keyInfo".
   */
  private static int[] keyCodes = {1024,1024,1024,1024
  ,1024,1024,1024,1024};

  public static boolean isLeft(){
    return dirLeft;
  }
  public static boolean isRight(){
    return dirRight;
  }
  public static boolean isAltChannel() {
    return "CUCWEB09".equals(channelCode) || "CCABTU01".equals(channelCode);
  }
  public static boolean isMainChannel(){
    return "CCCCABRF".equals(channelCode) || "CCCCABRG".equals(channelCode);
  }
  public static boolean checkPackUrl(){
    if("".equals(packUrls[0])){
    }
    return false;
  }
  private static void clearTouchFlags(){
    touchUp = false;
    touchDown = false;
    touchMoved = false;
  }

  /**
   * Reads config.txt byte by byte, decodes it with the platform default charset, keeps everything
   * after the first '=' and drops every double quote. For example, channel="ABC" yields ABC; line
   * breaks and spaces are kept. With no '=', indexOf gives -1, so the whole text is kept. On
   * IOException, channelCode keeps its default.
   */
  private static void loadConfig(){
    try {
      //初始化渠道信息
      InputStream is = context.getAssets().open("config.txt");
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      int i = -1;
      while( (i=is.read())!=-1){
        os.write(i);
      }
      byte[] strs=os.toByteArray();
      os.close();
      is.close();
      String content=new String(strs);
      content=content.substring(content.indexOf("=")+1);
      String unquoted="";
      for(int j=0;j<content.length();j++){
        if('"'!=content.charAt(j)){
          unquoted+=content.charAt(j);
        }
      }
      channelCode = unquoted;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * context is assigned first because loadConfig reads assets through it. charWidth is measured
   * from one full-width character. The device id comes from storage if present, otherwise from the
   * TelephonyManager, otherwise from time plus a random number; it is saved so later runs reuse
   * it.
   */
  public GameView(GameActivity context) {
    super(context);
    GameView.context = context;
    instance=this;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setAntiAlias(true);
    textMeter = new TextMeter();
    charWidth=textMeter.measureChar('国');
    lineHeight=textMeter.getLineHeight();
    renderer.setTextStyle(textMeter);
    setScreen(0);

    // Build.VERSION.SDK is the API level as a string; levels 3 to 7 skip the anti-alias and
    // bitmap-filter draw filter.
    String sdkVersion=android.os.Build.VERSION.SDK;
    useDrawFilter=!("3".equals(sdkVersion) || "4".equals(sdkVersion)
        || "5".equals(sdkVersion) || "6".equals(sdkVersion) || "7".equals(sdkVersion));

    String[]  tmpInfo = ResourceUtil.readStrings("imeiInfo",imeiInfo.length);
    if(null!=tmpInfo)  imeiInfo = tmpInfo;
    if(imeiInfo[0]==null || "".equals(imeiInfo[0])){
      String imei = "";
      try {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
      }catch (Exception e){
      }
      if(imei == null || "".equals(imei.trim()))
        imei = String.valueOf(System.currentTimeMillis()+ResourceUtil.randomBelow(99999));
      imeiInfo[0] = imei;
      ResourceUtil.saveStrings(imeiInfo,"imeiInfo");
      deviceId = imeiInfo[0];
    }else
      deviceId = imeiInfo[0];

    surfaceHolder=getHolder();
		/*注册一个回调函数*/
    surfaceHolder.addCallback(this);
    /*设置该组件让其专门获得焦点，否则无法触发事件*/
    this.setFocusableInTouchMode(true);

    //初始化渠道信息
    loadConfig();
    //读取更新下载的url
    String[] tmpPackURL = ResourceUtil.readStrings("packURL",packUrls.length);
    if(null!=tmpPackURL){
      packUrls = tmpPackURL;
    }
  }

  /**
   * Only state 4 does extra work here, loading the menu images. Any other value just changes which
   * branch run takes on the next pass.
   */
  public static void setScreen(int state) {
  	screenState = state;
    switch (state) {
      /**初始化菜单面板*/
      case 4:
        UiImages.loadMenuImage();
        break;
    }
	}

  public static void setKeyInfo(int keyId , int key){
    keyCodes[keyId] = key;
  }
  public static void setLoginInfo(int loginId , String loginStr){
    loginInfo[loginId] = loginStr;
  }
  /**
   * Persists the URL at once under "packURL", so the constructor reloads it on the next start.
   */
  public static void setPackUrl(String url){
    packUrls[0] = url;
    ResourceUtil.saveStrings(packUrls,"packURL");
    UiImages.selectMenuSet();
  }

  /**
   * 设置玩家输入是否被锁定
   */
  public static void setInputLocked(boolean inputLocked) {
    GameView.inputLocked = inputLocked;
  }

  public static void setInGame(boolean inGame) {
    GameView.inGame = inGame;
  }

  /**
   * Hit-tests and consumes a bottom-left area whose size depends on whether a guide step is
   * running or a menu is open. layoutHeight is 480 after surfaceCreated; with no guide and no
   * menu, the area is x 0 to 76 and y 425 to 480.
   */
  public static boolean isBottomLeftHit() {
    boolean flag;
    if (GuideManager.getInstance().getCurrent() == null){
      if(GameHud.menuOpen || GameHud.tradeMenu.isVisible() || GameHud.npcMenu.isVisible()
         || GameHud.battleMenu.isVisible()){
        flag = consumeTouchIn(0, layoutHeight - 60, 140, 50);
      }else {
        flag = consumeTouchIn(0, layoutHeight - 55, 76, 55);
      }
    } else {
      flag = consumeTouchIn(0, layoutHeight - 60, 140, 50);
    }
    return flag;
  }
  /**
   * Edges are inclusive, so the area spans w+1 by h+1 points. It does not require touchDown and
   * does not clear flags, so it tests the last stored point, whatever event set it.
   */
  public static boolean isTouchInRect(int x,int y,int w,int h){
    if(touchX<x) return false;
    if(touchX>x+w) return false;
    if(touchY<y) return false;
    if(touchY>y+h) return false;
    return true;
  }
  public static boolean consumeTouchInRect(int[] rect){
    return consumeTouchIn(rect[0] ,rect[1], rect[2], rect[3]);
  }
  /**
   * Same choice as isBottomLeftHit, mirrored. With a menu open, the area is x 660 to 800 and y 424
   * to 480 in logical units.
   */
  public static boolean isBottomRightHit() {
    boolean flag;
    if (GuideManager.getInstance().getCurrent() == null){
      if(GameHud.menuOpen || GameHud.tradeMenu.isVisible() || GameHud.npcMenu.isVisible()
          || GameHud.battleMenu.isVisible()){
        flag = consumeTouchIn(layoutWidth - 140, layoutHeight - 56, 140, 56);
      }else {
        flag = consumeTouchIn(layoutWidth - 76, layoutHeight - 55, 76, 55);
      }
    } else {
      flag = consumeTouchIn(layoutWidth - 140, layoutHeight - 56, 140, 56);
    }
    return flag;
  }
  /**
   * A pressed bit is reported once and then cleared; a held bit is reported without being cleared.
   * For key 3 the bit is 8: a first call with keyPressedMask 8 returns true and leaves 0.
   */
  public static final boolean consumeKeyPressed(int keyCode) {
    boolean flag;
    if (inputLocked) {
      flag = false;
    } else {
      int bit = 1 << keyCode;
      if ((keyPressedMask >>> keyCode & 1) == 1) {
        keyPressedMask &= ~bit;
        flag = true;
      } else {
        flag = ((keyHeldMask >>> keyCode & 1) == 1);
      }
    }
    return flag;
  }
  /**
   * Hits only while the current event is ACTION_DOWN. A hit clears all touch flags, so any later
   * consumeTouchIn call for the same touch fails; the first caller wins.
   */
  public static boolean consumeTouchIn(int x, int y, int w, int h) {
    boolean flag = true;
    if (!touchDown) flag = false;
    else if (touchX < x) flag = false;
    else if (touchX > x + w) flag = false;
    else if (touchY < y) flag = false;
    else if (touchY > y + h) flag = false;
    else clearTouchFlags();
    return flag;
  }

  /**
   * Unlike the bottom corners, the top corners only test the point and leave the touch flags set.
   */
  public static boolean isTopLeftHit() {
    boolean flag ;
    if (GuideManager.getInstance().getCurrent() == null){
      if(GameHud.menuOpen || GameHud.tradeMenu.isVisible() || GameHud.npcMenu.isVisible()
          || GameHud.battleMenu.isVisible()){
        flag = isTouchInRect(0,50,140,50);
      }else{
        flag = isTouchInRect(0,55,76,55);
      }
    } else
      flag = isTouchInRect(0,50,140,50);
    return flag;
  }
  /**
   * Unlike consumeKeyPressed, any hit here also clears every pressed and held key, so one action
   * swallows all other pending keys.
   */
  public static boolean consumeKeyAction(int keyCode) {
    boolean result;
    if (inputLocked) {
      result = false;
    } else {
      int bit = 1 << keyCode;
      if ((keyPressedMask >>> keyCode & 1) == 1) {
        keyPressedMask &= ~bit;
        clearKeys();
        result = true;
      } else if ((keyHeldMask >>> keyCode & 1) == 1) {
        clearKeys();
        result = true;
      } else {
        result = false;
      }
    }
    return result;
  }
  /**
   * Sets the pressed bit: every caller turns a touch into a key, and a touch is one press,
   * reported once. Nothing here releases a held bit, so a held touch key would repeat every frame.
   */
  public static void pressKey(int key) {
    int bit = 1 << key;
    keyPressedMask |= bit;
  }
  /**
   * In the guide branch, the area is narrower and higher than in the other two branches: x 660 to
   * 760 and y 36 to 72.
   */
  public static boolean isTopRightHit() {
    boolean flag;
    if (GuideManager.getInstance().getCurrent() == null){
      if(GameHud.menuOpen || GameHud.tradeMenu.isVisible() || GameHud.npcMenu.isVisible()
          || GameHud.battleMenu.isVisible()){
        flag = isTouchInRect(layoutWidth - 140, 56, 140, 56);
      }else{
        flag = isTouchInRect(layoutWidth - 76, 55, 76, 55);
      }
    } else {
      flag = isTouchInRect(layoutWidth - 140, 36, 100, 36);
    }
    return flag;
  }
  public static String getLoginInfo(int loginId ){
    return loginInfo[loginId];
  }
  /**
   * 停止全部按键
   */
  public static void clearKeys() {
    keyPressedMask = 0;
    keyHeldMask = 0;
  }
  public static void setQuality(int quality){
    qualityInfo[0] = quality;
  }
  /**
   * Reports whether any key is pending and clears them all, for screens that react to any input.
   */
  public static boolean consumeAnyKey() {
    boolean flag;
    if (inputLocked) {
      flag = false;
    } else {
      if (keyPressedMask != 0 || keyHeldMask != 0) {
        flag = true;
        clearKeys();
      } else {
        flag = false;
      }
    }
    return flag;
  }
  public static void showOverlay() {
    overlayShown = true;
  }
  public static void setNetInfo(int netInfo){
    GameView.netInfo[0] = netInfo;
  }
  public static void hideOverlay() {
    overlayShown = false;
  }
  /**
   * Persists at once under "saveLoginInfo"; getSaveLogin reads storage again on every call.
   */
  public static void setSaveLogin(int saveLogin){
    saveLoginFlag[0] = saveLogin;
    ResourceUtil.saveInts(saveLoginFlag,"saveLoginInfo");
  }
  public static void saveLoginInfo(){
    ResourceUtil.saveStrings(loginInfo, "loginInfo");
  }
  public static void loadLoginInfo(){
    String[] tmpStrs = ResourceUtil.readStrings("loginInfo",loginInfo.length);
    if(null!=tmpStrs) loginInfo = tmpStrs;
  }
  /**
   * Blanks all ten slots and persists the blanks, so a later loadLoginInfo returns empty strings.
   */
  public static void clearLoginInfo(){
    for(int i=0;i<loginInfo.length;i++){
      loginInfo[i]="";
    }
    ResourceUtil.saveStrings(loginInfo, "loginInfo");
  }
  public static int getQuality(){
    return qualityInfo[0];
  }
  public static void saveQuality(){
    ResourceUtil.saveInts(qualityInfo, "qualityInfo");
  }
  /**
   * Replaces the in-memory array only when storage returns data, so the default 1 survives a first
   * run.
   */
  public static void loadQuality(){
    int[] tmpInts = ResourceUtil.readInts("qualityInfo", qualityInfo.length);
    if(null!= tmpInts) qualityInfo = tmpInts;
  }
  public static int getNetInfo(){
    return netInfo[0];
  }
	public static void saveNetInfo(){
    ResourceUtil.saveInts(netInfo, "netInfo");
	}
  public static void loadNetInfo(){
    int[] tmpInts = ResourceUtil.readInts("netInfo", netInfo.length);
		if(null!=tmpInts) netInfo = tmpInts;
	}
  /**
   * Storage wins over memory: a value set with setSaveLogin is read back from "saveLoginInfo".
   */
  public static int getSaveLogin(){
    int[] temp = ResourceUtil.readInts("saveLoginInfo",saveLoginFlag.length);
    if(null!=temp) saveLoginFlag = temp;
    return saveLoginFlag[0];
  }
  public static void saveKeyInfo(){
    ResourceUtil.saveInts(keyCodes,"keyInfo");
  }
  public static int getLastKeyCode() {
    return lastKeyCode;
  }

  /**
   * 计算当前点相对摇杆中心(100,300)的方向
   */
  public static void computeTapDirection() {
    lastTapX=touchX;
    lastTapY=touchY;
    int px = lastTapX - 100;
    int py = 300 - lastTapY;
    double l = Math.sqrt(py*py+px*px);
    tapAngle = 0;

    // A tap exactly on the centre has length 0 and skips the acos, leaving the angle at 0, which
    // selects dirRight.
    if (l!=0) {
      double ang = Math.acos(px/l);
      if (lastTapY>300) {
        ang = 6.2832-ang;
      }
      tapAngle = (int)(ang*180.0/3.1416);
    }
    
    // Only sets one flag and never clears the others; onTouchEvent calls clearDirections on
    // ACTION_UP.
    if(tapAngle <=45 || tapAngle >315) dirRight = true;
    else if(tapAngle <=135) dirUp = true;
    else if(tapAngle <=225) dirLeft = true;
    else if(tapAngle<=315) dirDown = true;
  }

  /**
   * 清除方向
   */
  public static void clearDirections() {
    dirUp = false;
    dirDown = false;
    dirLeft = false;
    dirRight = false;
  }

  /**
   * 触摸摇杆范围
   */
  public static boolean isInCircle() {
    // Tests the current logical point against the same centre (100,300) that computeTapDirection
    // uses.
    return GfxUtil.isNear(100, 300, 90, touchX, touchY, 1);
  }

  public static boolean hasDirection() {
    return dirUp || dirDown || dirLeft || dirRight;
  }
  public static boolean isUp(){
    return dirUp;
  }
  public static boolean isDown(){
    return dirDown;
  }

  /**
   * Only the back key is handled, by starting the exit dialog thread. Other keys return false, so
   * the system handles them and they never reach the key masks.
   */
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag = false;
    if (keyCode==KeyEvent.KEYCODE_BACK) {
      new ExitDialogThread().start();
      flag = true;
    }
    return flag;
  }

  /**
   * touchX and touchY are in the 800x480 logical space; touchScreenX and touchScreenY are in the
   * 533x320 space, via inverseScreenScale. Returning false while input is locked leaves the event
   * unconsumed.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (inputLocked) {
      return false;
    }
    clearTouchFlags();
    if (event.getAction()==MotionEvent.ACTION_DOWN) {
      touchDown=true;
      touchX=(int)(event.getX()*touchScaleX);
      touchY=touchDownY=(int)(event.getY()*touchScaleY);
      touchScreenX=(int)(event.getX()*inverseScreenScale);
      touchScreenY=(int)(event.getY()*inverseScreenScale);
      if (MessageBox.getInstance().isShowing()) {
        MessageBox.getInstance().handleTouch();
      } else if(!overlayShown){
        switch (screenState) {
          case 4:
            if (GuideManager.getInstance().isActive()) {
              GuideManager.getInstance().stopCurrent();
              break;
            }
            // Centres the menu row, with items 180 apart. With four labels and a width of 800,
            // startX is (800-540-80)/2 = 90, so the areas start at x 90, 270, 450 and 630, at y
            // 330 to 410.
            int startX = (layoutWidth -180*(UiImages.menuLabels.length-1)-80)/2;
            for(int i=0;i<UiImages.menuLabels.length;i++){
              if(consumeTouchIn(180*i+startX,330,100,80)){
                StartupScreen.dispatchAction(UiImages.menuKinds[i]);
              }
            }
            break;
          case 14:
            GameStateManager.handleTouchUp();
            break;
        }
      }
    } else if (event.getAction()==MotionEvent.ACTION_UP) {//抬起
      touchUp=true;
      touchX=(int)(event.getX()*touchScaleX);
      touchY=(int)(event.getY()*touchScaleY);
      touchScreenX=(int)(event.getX()*inverseScreenScale);
      touchScreenY=(int)(event.getY()*inverseScreenScale);
      // Releasing the finger drops every stick direction, so movement stops on lift.
      clearDirections();
      if (MessageBox.getInstance().isShowing()) {
        MessageBox.getInstance().handleTouch();
      } else if(!overlayShown) {
        if(GuideManager.getInstance().isActive()){
          GuideManager.getInstance().resumeCurrent();
        }
      }
    } else if (event.getAction()==MotionEvent.ACTION_MOVE) {//移动
      touchMoved=true;
      touchX=(int)(event.getX()*touchScaleX);
      touchY=(int)(event.getY()*touchScaleY);
      touchDeltaY=(int)(event.getY()*touchScaleY-touchDownY);
      if (!MessageBox.getInstance().isShowing() && !overlayShown) {
        switch (screenState) {
          case 14:
            GameStateManager.handleTouchMove();
            break;
        }
      }
    }
    // Holds the UI thread for 120 ms after each event, which gives the loop thread a frame to read
    // the stored point before the next event overwrites it.
    synchronized (frameLock) {
      try {
        frameLock.wait(120L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**线程内容方法体*/
  @Override
  public final void run() {
    long prevTime;
    BitmapImage waitIcon;

    while (!finished) {
      try {
        // Start time of the pass, used at the end to size the sleep.
        prevTime=System.currentTimeMillis();
        if (!paused) {
          if (MessageBox.getInstance().isShowing()) {
            MessageBox.getInstance().handleKeys();          //弹出窗口
          } else if(!overlayShown){
            switch (screenState) {
              case 3:
                StartupScreen.getInstance().handleAnyKey();
                break;
              case 4:            //主菜单选项处理
                if (GuideManager.getInstance().isActive()) {
                  GuideManager.getInstance().handleKeys();
                  break;
                }
                StartupScreen.getInstance().handleMenuKeys();
                break;
              case 14:
                GameStateManager.handleTouchDown();
                break;
            }
          }
          //游戏逻辑代码
          synchronized (this) {
            SocketClient.getInstance().dispatchReceived();               //线程读取网络数据
            SocketClient.getInstance().flushSendQueue();                 //游戏服务器数据通信队列
            ConnectionManager.getInstance().dispatchReceived();
            ConnectionManager.getInstance().flushSendQueue();
            AssetLoader.getInstance().startIfPending();              //从网络获取资源
          }
          BroadcastBanner.getInstance().update();                   //更新广播公告逻辑
          switch (screenState) {
            case 1:
              StartupScreen.getInstance().updateLoadResource();
              break;
            case 3:
              StartupScreen.getInstance();
              break;
            case 4:          //主菜单界面
              StartupScreen.getInstance();
              break;
            case 14:
              GameStateManager.updateState();
              break;
          }
          // In debug mode, sends one message every 50 frames.
          if (debugEnabled && frameCount%50==0) {
            SocketClient.getInstance().send(0x10003);
          }
          //绘制图形
          try {
            lockedCanvas=surfaceHolder.lockCanvas();
            if (lockedCanvas!=null) {
              if (useDrawFilter) {
                lockedCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
              }
              // The sprite layer is cleared before each frame so that every screen redraws it from
              // scratch.
              scaledBitmap.clear();
              CanvasPainter gfx = scaledGraphics;
              switch (screenState) {
                case 0:
                  StartupScreen.getInstance().drawLoading(gfx);
                  break;
                case 1:
                  StartupScreen.getInstance().drawTips(gfx);
                  break;
                case 3:
                  scaledBitmap.clear();
                  StartupScreen.getInstance().drawPressAnyKeyHint(gfx);
                  break;
                case 4:
                  StartupScreen.getInstance().drawHomeMenu(gfx);
                  GuideManager.getInstance().drawAll(gfx);
                  break;
                case 14:
                  GameStateManager.render(gfx);
                  break;
                // Setting both flags here makes the loop exit after this pass, once the canvas has
                // been posted.
                case 15:
                  paused = true;
                  finished = true;
                  break;
              }
              // Resets the clip so that the waiting icon and message box are not cut by a clip a
              // screen left set.
              ResourceUtil.resetClip(gfx);
              if (overlayShown) {
                clearKeys();
                waitIcon = UiImages.waiting;
                // The icon is a horizontal strip of four frames. frameCount%4 picks one; for a
                // strip 80 wide, frame 2 starts at x 40.
                int frameWidth = waitIcon.getWidth() >> 2;
                int imageHeight = waitIcon.getHeight();
                int frame = frameCount % 4;
                gfx.drawClipped(waitIcon, frame * frameWidth, frameWidth, imageHeight, 0, 650, 20, 20);
              }
              // The message box is drawn after the screen and the overlay, so it sits on top.
              MessageBox.getInstance().render(gfx);
              // The background layer is scaled uniformly first, then the sprite layer is stretched
              // over it per axis to fill the surface.
              renderer.bind(lockedCanvas, paint);
              renderer.drawScaled(bitmapBuffer, screenScale);           //绘制背景层
              renderer.drawScaled(scaledBitmap,designScaleX,designScaleY);   //绘制精灵层
            }
          } catch (Exception e) {
            Log.v("surfaceview","draw is Error!");
            e.printStackTrace();
          }finally{
            // Posts only a canvas that was actually locked; posting is in finally so that a
            // drawing exception still releases the surface.
            if (lockedCanvas!=null) {
              surfaceHolder.unlockCanvasAndPost(lockedCanvas);       //结束绘制
            }
          }
          postInvalidate();
          // Sleeps for the remainder of a 120 ms frame: a pass of 30 ms waits 90 ms. The floor of
          // 1 avoids wait(0), which would block until notified. An interrupt ends the thread
          // through the catch above.
          synchronized (this) {                         //同步游戏画面的帧率根据实际效果来获得
            wait(Math.max(1L, 120L
                - (System.currentTimeMillis() - prevTime)));
          }
        }
      } catch (InterruptedException e) {
        return;
      }
      frameCount++;
    }
    System.out.println("dasdsads 出来");
    System.gc();
  }

  @Override
  public final void startAnimation(Animation animation) {
    super.startAnimation(animation);
  }

  /**
   * Empty, so the scales computed in surfaceCreated stay in force after a size change.
   */
  @Override
  public final void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
  }

  /**
   * Treats the larger side as the width, forcing landscape. It derives the scales, then replaces
   * layoutWidth and layoutHeight with 800x480 so that every later hit test uses logical
   * coordinates.
   */
  @Override
  public final void surfaceCreated(SurfaceHolder surfaceholder) {
    if(getWidth()>getHeight()){
    	layoutWidth = getWidth();
    	layoutHeight = getHeight();
    }else{
    	layoutWidth = getHeight();
    	layoutHeight = getWidth();
    	
    }
    //游戏画面大小 layoutWidth , layoutHeight
      //不管屏幕大小如何都放大到全屏,以舞台为准 533*320
      if((float)layoutWidth/designWidth>(float)layoutHeight/designHeight){
    	  screenScale=(float)layoutWidth/designWidth;
    	  inverseScreenScale =(float)designWidth/layoutWidth;    	  
      }else{
    	  screenScale=(float)layoutHeight/designHeight;
    	  inverseScreenScale=(float)designHeight/layoutHeight;
      }      
      
    //按当前手机屏幕与游戏逻辑尺寸匹配
    designScaleX=(float)layoutWidth/gameWidth;
    touchScaleX=(float)gameWidth/layoutWidth;    	  
    designScaleY=(float)layoutHeight/gameHeight;
    touchScaleY=(float)gameHeight/layoutHeight;
      
    layoutWidth = gameWidth;    //游戏逻辑屏幕宽度
    layoutHeight = gameHeight;  //游戏逻辑屏幕高度

    // Both layers and the thread are guarded by null checks, so recreating the surface reuses them
    // instead of building new ones.
    if (null==bitmapBuffer) {
      Bitmap b= Bitmap.createBitmap(designWidth,designHeight, Bitmap.Config.RGB_565);
      Canvas c = new Canvas(b);
      Paint p = new Paint();
      p.setAntiAlias(true);
      bitmapBuffer = new BitmapImage(b,c,p);
      bufferGraphics = bitmapBuffer.getRenderer();
      bufferGraphics.setTextStyle(textMeter);
    }
    if (null==scaledBitmap) {
    	scaledBitmap= BitmapImage.createBlank(gameWidth, gameHeight);
      scaledGraphics = scaledBitmap.getRenderer();
      scaledGraphics.setTextStyle(textMeter);
      if (useDrawFilter) {
        scaledGraphics.getCanvas().setDrawFilter(new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
      }
    }
    if (null == gameThread) {
      gameThread = new Thread(this);
      gameThread.start();
    }
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
  }
}
