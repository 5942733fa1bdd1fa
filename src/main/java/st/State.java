/*
 * Base class for the game screens, plus static helpers that switch between them, save and load
 * scores, toggle audio and show dialogs. One renderer is kept per state index and is created on
 * first use. set_state_game only records the target state and whether the old screen's leave
 * should run. nextState then makes the switch under a class lock: it leaves the old screen, clears
 * effects, images and draw data, enters the new screen and hands it to the view. Each instance
 * keeps a repaint flag that isPaint reads and clears.
 */
package st;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;
import cn.telvebex.gamecommunity.api.GameCommunityMain;

import effect.Effect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.llkps.GameMain;
import me.llkps.MyActivity;
import me.llkps.MyGameView;
import me.llkps.MyRender;
import me.llkps.R;

import tools.Tools;

public abstract class State extends Tools implements MyRender {

  public static boolean hasSave;

  // 游戏状态表.
  public final static int ST_连连看 = 0;
  public final static int ST_菜单 = 1;
  public final static int ST_LOGO = 2;
  /**
   * Both _nextstate and gamestate start at the menu, so nextState does nothing until
   * set_state_game asks for another state.
   */
  public final static int ST_DEFAYLT = ST_菜单;
  /**
   * Sizes stArray, so every ST_ constant must be below it and have a case in getST, or getST
   * returns null.
   */
  public final static int ST_LEN = 3;

  public final static String sAbout = "运营商：星河示例游戏工作室\n简称：星河示例\n客服邮箱：service@support.example"
      + "\n客服电话：000-00000000";

  private static int _nextstate = ST_DEFAYLT;
  public static int gamestate = ST_DEFAYLT; // 当前的状态
  public static int lastgamestate = ST_LOGO; // 上一个状态

  /**
   * Cache of screens, created once and reused, so a screen keeps its field values when it is
   * revisited.
   */
  private static MyRender[] stArray = new MyRender[ST_LEN];

  public static boolean isMusic = true;
  public static boolean isSound = true;
  public static boolean isContine;// 是否续关过的

  public static boolean isShowHelp;

  public static boolean isLoading;

  private static boolean isPlay;// 是否游戏过

  private static boolean _isleave;// 切换状态时是否调用当前状态的leave

  public static MyRender getST(final int which) {
    // An index outside 0 to ST_LEN-1 throws ArrayIndexOutOfBoundsException instead of returning
    // null.
    if (stArray[which] == null)
      switch (which) {
        case ST_连连看:
          stArray[which] = new St_LLK();
          break;
        case ST_菜单:
          stArray[which] = new St_Menu();
          break;
        case ST_LOGO:
          stArray[which] = new St_Open();
          break;
      }
    return stArray[which];
  }

  public static void drawIsSound() {
    // Icon centres are the same scaled points that touchSound tests, so the drawing and the hit
    // areas stay aligned.
    drawImage(isSound ? R.drawable.yin_0 : R.drawable.yin_1, scaleSzieX(350), scaleSzieY(50), CENTER, TRANS_NONE);
    drawImage(isMusic ? R.drawable.yin_2 : R.drawable.yin_3, scaleSzieX(430), scaleSzieY(50), CENTER, TRANS_NONE);
  }

  public static void touchSound(final int ed_type, final float edx, final float edy) {
    // 音效按钮
    if (Math.hypot(edx - scaleSzieX(350), edy - scaleSzieY(50)) < scaleSzieX(40)) {
      isSound = !isSound;
      State.sound_open(isSound);
    }
    // 背景音乐按钮
    if (Math.hypot(edx - scaleSzieX(430), edy - scaleSzieY(50)) < scaleSzieX(40)) {
      isMusic = !isMusic;
      State.music_open(isMusic);
    }
  }

  public static void drawHelp() {
    if (isShowHelp) {
      drawImage(R.drawable.help, 0, 0, TL, TRANS_NONE);
    }
  }

  private static void _player_init() {
  }

  /**
   * The argument is ignored; the only effect is setting isPlay.
   */
  public static void player_init(int sex) {
    isPlay = true;
  }

  protected static void loadPlayerData() {

  }

  /**
   * Writes buf to an app-private file and replaces any old content. Returns true only after both
   * write and flush succeed; any exception yields false.
   */
  public static boolean saveFile(String file_name, byte[] buf) {
    boolean ret = false;
    FileOutputStream fos = null;
    try {
      fos = MyActivity.context.openFileOutput(file_name, Context.MODE_PRIVATE);
      fos.write(buf);
      fos.flush();
      ret = true;

    } catch (Exception e) {
      if (fos != null)
        try {
          fos.close();
        } catch (IOException e1) {
        }

    } finally {
      if (fos != null)
        try {
          fos.close();
        } catch (IOException e) {
        }
    }
    return ret;
  }

  /**
   * Reads the whole private file into memory. Returns null if the file cannot be opened or a read
   * fails, because the exception is swallowed and result stays null.
   */
  public static byte[] loadFile(String file_name) {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] result = null;
    InputStream is = null;
    try {
      is = MyActivity.context.openFileInput(file_name);
      if (is == null)
        return null;
      // The chunk size is at least 5 KB, or the available byte count if that is larger, so small
      // files are usually read in one pass.
      byte[] temp = new byte[Math.max((1024 * 5), is.available())];
      int leng;
      while ((leng = is.read(temp)) != -1)
        bout.write(temp, 0, leng);
      bout.flush();
      result = bout.toByteArray();
    } catch (Exception e) {

    } finally {
      try {
        bout.close();
        if (is != null)
          is.close();
      } catch (IOException e) {
      }
    }
    return result;
  }

  /**
   * Layout: one int per rankScore entry, then rank, then lastScore. With 5 entries that is 7 ints,
   * or 28 bytes. load_PlayerData must read in the same order.
   */
  protected static void save_PlayerData() throws IOException {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream(2 * 1024);
    final DataOutputStream dos = new DataOutputStream(buffer);
    for (int i = 0; i < St_LLK.rankScore.length; i++) {
      // 积分
      dos.writeInt(St_LLK.rankScore[i]);
    }
    dos.writeInt(St_LLK.rank);
    dos.writeInt(St_LLK.lastScore);
    dos.flush();
    buffer.close();
    saveFile("palyerData.dat", buffer.toByteArray());
  }

  /**
   * Returns false when no file exists. A file shorter than the expected layout makes readInt throw
   * EOFException, which propagates to the caller.
   */
  protected static boolean load_PlayerData() throws IOException {
    boolean ret = false;
    byte[] buf = loadFile("palyerData.dat");

    if (buf != null) {
      player_init(0);
      final ByteArrayInputStream bis = new ByteArrayInputStream(buf);
      final DataInputStream dis = new DataInputStream(bis);
      for (int i = 0; i < St_LLK.rankScore.length; i++) {
        // 积分
        St_LLK.rankScore[i] = dis.readInt();
      }

      St_LLK.rank = dis.readInt();
      // The stored last score restores both the current and the last score.
      St_LLK.score = St_LLK.lastScore = dis.readInt();
      ret = true;
    }
    return ret;
  }

  @Override
  public void draw() {

  }

  private boolean ispaint;

  @Override
  public synchronized boolean isPaint() {
    boolean ret = ispaint;
    this.ispaint = false;
    return ret;
  }

  @Override
  public synchronized void repaint() {
    this.ispaint = true;
  }

  int loadIndex;

  @Override
  public boolean enter() {
    System.out.println("进入:" + this);

    repaint();
    return true;
  }

  @Override
  public void leave() {
    System.out.println("退出:" + this);
  }

  @Override
  public void process() {
    repaint();
  }

  @Override
  public void onTouch(int type, float x, float y, long downTime, long eventTime) {
    System.out.println(String.format("onTouch[type=%s,x=%s,y=%s,downTime=%s,eventTime=%s]", type, x, y, downTime, eventTime));
  }

  /**
   * Runs only when the pending state differs. lastgamestate is saved before gamestate is
   * overwritten, and the view gets the new screen only after its enter has run.
   */
  public static final void nextState() {
    synchronized (State.class) {
      if (gamestate != _nextstate) {
        MyRender st1 = getST(_nextstate);
        // -1 stands for no current screen; passing it to getST would throw.
        if (_isleave && gamestate != -1) {
          MyRender st = getST(gamestate);
          st.leave();
        }
        Effect.cleanEffect();
        cleanImageAll();
        cleanDraw();
        lastgamestate = gamestate;
        gamestate = _nextstate;
        isLoading = true;
        st1.enter();
        MyGameView.setRenderBase(st1);
      }
    }
  }

  public static void exit() {
    gameExit();
  }

  /**
   * Mutes both channels but keeps isMusic and isSound, so callResume can restore the user's
   * choices.
   */
  @Override
  public void callPause() {
    music_open(false);
    sound_open(false);
  }

  @Override
  public void callResume() {
    // 继续原有状态音乐
    music_open(isMusic);
    sound_open(isSound);
  }

  public static void gameExit() {
    // Swaps the content view for the exit view. Confirming finishes both activities and exits the
    // community module, while cancelling puts the game view back.
    GameExitView exitView = new GameExitView(MyActivity.context, new GameInterface.GameExitCallback() {
      @Override
      public void onConfirmExit() {
    	  MyActivity.context.finish();
    	  GameMain.gameMain.finish();

 		  GameCommunityMain.exit();
 	
 		 cleanImageAll();
      }

      @Override
      public void onCancelExit() {
    	  MyActivity.context.setContentView(MyActivity.gameView);
      }
    });
    MyActivity.context.setContentView(exitView);
  }

  /**
   * Targets the stock browser by explicit class name. If that activity is missing, the exception
   * is printed and otherwise ignored.
   */
  public static void getInput(String http) {
    try {
      Intent it = new Intent("android.intent.action.VIEW", Uri.parse(http));
      it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
      MyActivity.context.startActivity(it);
    } catch (Exception ee) {
      System.out.print("ee:" + ee.getMessage());
    }
  }

  public static void showJysm() {
    new AlertDialog.Builder(MyActivity.context).setTitle("关于").setMessage("").setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    }).show();
  }
  
  public static void showAbout() {
	    new AlertDialog.Builder(MyActivity.context).setTitle("关于").setMessage(sAbout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	      }
	    }).show();
	  }

  /**
   * Only records the request; the switch itself happens on the next nextState call.
   */
  public static final void set_state_game(int state, boolean isleave) {
	  isLoading=true;
    _nextstate = state;
    _isleave=isleave;
  }
  
  /**
   * Sends a Message with only what set, so the handling code runs on the handler's thread.
   */
  public static void senHandlerMsg(int msgwhat ){
	  
	  Message msg=new Message();
	  msg.what=msgwhat;
	  
	  MyActivity.handler.sendMessage(msg); 
  }
}
