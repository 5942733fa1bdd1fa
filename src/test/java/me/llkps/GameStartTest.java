/*
 * Plays the game end to end under Robolectric through Start's helpers. Each test launches a fresh
 * GameMain and MyActivity with the test server and closes all three afterwards. Taps are given in
 * 480x854 design coordinates and scaled onto the game view, and Start.frames runs the game loop
 * between taps so that state changes can take place. The tests cover the sound question, menu
 * selection and its sound, help, about and rank, the exit view, the community and more-games
 * links, and pause and resume.
 */
package me.llkps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.gamebilling.view.GameExitView;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.sdk.util.Const;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import st.St_LLK;
import st.St_Menu;
import st.State;
import tools.Tools;

/** The game started as the launcher starts it, driven by taps and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {

	@Before
	public void launch() throws Exception {
		// Set before launch so that every test begins in the menu state.
		St_Menu.menuState = St_Menu.STATE_MENU;
		Start.launch();
		Start.frames(3);
	}

	@After
	public void close() {
		Start.close();
	}

	/** Answers the sound question at x (30 是, 450 否), lets the intro play, unlocks the buttons. */
	static void menu(float x) throws Exception {
		Start.tap(x, 820);
		Start.waitFor(() -> State.gamestate == State.ST_菜单 && !State.isLoading);
		Start.frames(15);
		Start.tap(240, 600);
		Start.frames(2);
	}

	/** Selects the menu button at (x, y), then runs it. */
	static void run(float x, float y) throws Exception {
		Start.tap(x, y);
		Start.frames(2);
		Start.tap(x, y);
		Start.frames(2);
	}

	static View content() {
		return ((ViewGroup) Start.activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The activity that running the menu button at (x, y) starts. */
	static Intent started(float x, float y) throws Exception {
		// Drains the queue of started activities, so the intent returned afterwards is the one
		// this run started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		run(x, y);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startAsksForSoundThenOpensTheMenu() throws Exception {
		assertEquals(State.ST_LOGO, State.gamestate);
		// The "no" answer to the sound question must leave both the chosen sound flags and the
		// playing flags off.
		Start.tap(450, 820);
		Start.waitFor(() -> State.gamestate == State.ST_菜单);
		assertFalse(State.isMusic || State.isSound || Tools.music_open || Tools.sound_open);
	}

	@Test
	public void menuButtonSelectsWithItsSoundThenRuns() throws Exception {
		menu(30);
		// A single tap only selects: the menuselect sound plays, but the menu state stays MENU
		// until the second tap.
		Start.tap(243, 413);
		Start.frames(2);
		// The sound pool sits in private fields, so reflection is needed to ask Robolectric's
		// shadow whether the sound was played.
		Field pools = Tools.class.getDeclaredField("soundPools");
		Field pool = SoundPlayer.class.getDeclaredField("pool");
		pools.setAccessible(true);
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(pools.get(null))).wasResourcePlayed(R.drawable.menuselect));
		assertEquals(St_Menu.STATE_MENU, St_Menu.menuState);
		Start.tap(243, 413);
		assertEquals(St_Menu.state_HELP_, St_Menu.menuState);
		Start.key(KeyEvent.KEYCODE_BACK);
		// These two taps on the top bar switch sound and music off.
		Start.tap(350, 50);
		Start.tap(430, 50);
		assertFalse(State.isSound || State.isMusic || Tools.sound_open || Tools.music_open);
	}

	@Test
	public void helpAboutAndRank() throws Exception {
		// Rank 2, level score 450, and scores 900 and 450 followed by eight zeros; the rank screen
		// must read back 900 and 450 in that order.
		Start.savePlayer(2, 450, 900, 450);
		menu(30);
		run(243, 413);
		assertEquals(St_Menu.state_HELP_, St_Menu.menuState);
		Start.key(KeyEvent.KEYCODE_BACK);
		assertEquals(St_Menu.STATE_MENU, St_Menu.menuState);
		run(376, 464);
		// The about box is picked out from the shown dialogs by the operator text in its message.
		Dialog about = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("运营商")).findFirst().get();
		about.dismiss();
		run(410, 606);
		assertEquals(St_Menu.state_RANK, St_Menu.menuState);
		assertEquals(900, St_LLK.rankScore[0]);
		assertEquals(450, St_LLK.rankScore[1]);
	}

	@Test
	public void exitCancelsAndConfirms() throws Exception {
		menu(30);
		// Running exit swaps in a GameExitView; cancel must put the game view back, and the back
		// key brings the exit view again.
		run(378, 713);
		((GameExitView) content()).cancel.performClick();
		assertSame(MyActivity.gameView, content());
		Start.key(KeyEvent.KEYCODE_BACK);
		Start.frames(1);
		// A null entry is put in first so the test can see confirm empty mValuesState.
		GameCommunityMain.mValuesState.put("score", null);
		((GameExitView) content()).confirm.performClick();
		assertTrue(Start.activity.isFinishing() && GameMain.gameMain.isFinishing());
		assertTrue(GameCommunityMain.mValuesState.isEmpty());
	}

	@Test
	public void communityRecommendedAndMoreGames() throws Exception {
		// With no SIM, the community button must still open one of the community activities.
		shadowOf(Start.activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		menu(30);
		assertTrue(started(243, 780).getComponent().getClassName().startsWith("cn.telvebex.gamecommunity.activity."));
		assertEquals("cn.telvebex.gamecommunity.activity.GameNestingActivity",
				started(111, 760).getComponent().getClassName());
		Intent more = started(390, 310);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Const.G_10086_CN_MORE, more.getDataString());
	}

	@Test
	public void pauseSilencesAndResumeRestores() throws Exception {
		menu(30);
		// Pause turns off what is playing but keeps the player's choices, so resume can switch
		// both back on.
		Start.controller.pause();
		assertFalse(Tools.music_open || Tools.sound_open);
		assertTrue(State.isMusic && State.isSound);
		Start.controller.resume();
		assertTrue(Tools.music_open && Tools.sound_open);
	}
}
