/*
 * Drives the game screen under Robolectric, as a player would: each test launches the app through
 * Start, taps the menu and board at screen coordinates, advances or waits for frames, then checks
 * St_LLK's fields and Effect's queue. The tap coordinates go with the 480 by 854 dp screen set by
 * @Config. The game keeps its state in static fields that outlive a test, so reset clears them
 * before each test and close shuts the app after it. Writes to the board, time and items are made
 * while holding the State.class monitor.
 */
package st;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import effect.Effect;
import effect.EffectType;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import me.llkps.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tools.Tools;

/** The game screen, reached from the menu and played by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LLKTest implements EffectType {

	/**
	 * Static menu state, score flash and rank table would otherwise carry one test's results into
	 * the next.
	 */
	@Before
	public void reset() {
		St_Menu.menuState = St_Menu.STATE_MENU;
		St_LLK.isScoreFlash = false;
		Arrays.fill(St_LLK.rankScore, 0);
	}

	@After
	public void close() {
		Start.close();
	}

	/** Launches, answers 是, unlocks the menu and runs new game (selected from the start) or continue. */
	static St_LLK open(boolean cont) throws Exception {
		Start.launch();
		Start.frames(3);
		Start.tap(30, 820);
		// The menu is tapped only once it is the current state and done loading; taps made earlier
		// would be lost.
		Start.waitFor(() -> State.gamestate == State.ST_菜单 && !State.isLoading);
		Start.frames(15);
		Start.tap(240, 600);
		Start.frames(2);
		// For a new game the taps are (240,600) twice: the first unlocks, the second runs the
		// selected entry. For continue they are (240,600), then (111,426) to select it, then
		// (111,426) again to run it.
		if (cont) {
			Start.tap(111, 426);
			Start.frames(2);
		}
		Start.tap(cont ? 111 : 240, cont ? 426 : 600);
		Start.waitFor(() -> State.gamestate == State.ST_连连看 && !State.isLoading);
		return (St_LLK) State.getST(State.ST_连连看);
	}

	/** New game, help closed, level banner gone. */
	static St_LLK play() throws Exception {
		St_LLK llk = open(false);
		// This tap closes the help that a new game opens with, as helpFirstThenSoundButtons
		// checks.
		Start.tap(240, 400);
		Start.waitFor(llk::playing);
		return llk;
	}

	static void tapCell(int i, int j) {
		// Cells are counted from 1 because column and row 0 are the empty ring; cell (1,1) is
		// tapped at (X0 + 33, Y0 + 33) and (2,1) one CELL further right.
		Start.tap(St_LLK.X0 + (i - 1) * St_LLK.CELL + 33, St_LLK.Y0 + (j - 1) * St_LLK.CELL + 33);
	}

	/** Leaves one pair on the board, side by side at the top left. */
	static void lastPair(St_LLK llk) {
		synchronized (State.class) {
			// A fresh array is all zeros, so every cell but the two set below is empty, and left =
			// 2 tells the game only these two tiles remain.
			llk.map = new int[St_LLK.COLS + 2][St_LLK.ROWS + 2];
			llk.map[1][1] = llk.map[2][1] = 3;
			llk.left = 2;
		}
	}

	@Test
	public void equalJoinableTilesGoAway() throws Exception {
		St_LLK llk = play();
		// Tile values are taken to lie in 0 to 12; a larger value would throw here.
		int[] count = new int[13];
		for (int[] col : llk.map) {
			for (int v : col) {
				count[v]++;
			}
		}
		// The non-empty cells number exactly COLS * ROWS, so the whole board is filled and only
		// the ring is empty.
		assertEquals(St_LLK.COLS * St_LLK.ROWS, llk.map.length * llk.map[0].length - count[0]);
		for (int v = 1; v < count.length; v++) {
			// An even count of each value means every tile has a partner.
			assertEquals(0, count[v] % 2);
		}
		int[] p = St_LLK.findPair(llk.map);
		tapCell(p[0], p[1]);
		tapCell(p[2], p[3]);
		assertTrue(Effect.haveEffect(EFFECT_消除) && Effect.haveEffect(EFFECT_加分));
		assertEquals(0, llk.map[p[0]][p[1]] + llk.map[p[2]][p[3]]);
		assertEquals(10, St_LLK.score);
		// Two unequal tiles side by side: tapping both must not remove them, and the selection
		// moves to the second one, so selX becomes 2.
		synchronized (State.class) {
			llk.map[1][1] = 1;
			llk.map[2][1] = 2;
		}
		tapCell(1, 1);
		tapCell(2, 1);
		assertEquals(2, llk.selX);
	}

	@Test
	public void levelsRunOnToTheLast() throws Exception {
		St_LLK llk = play();
		lastPair(llk);
		tapCell(1, 1);
		tapCell(2, 1);
		assertTrue(Effect.haveEffect(EFFECT_游戏胜利));
		Start.waitFor(() -> llk.level == 2 && Effect.haveEffect(EFFECT_准备开始));
		// Clearing level 1 raises the stored rank to 2.
		assertEquals(2, St_LLK.rank);
		Start.waitFor(llk::playing);
		lastPair(llk);
		// Setting the level to the last one makes the next clear end the whole game instead of
		// starting a new level.
		llk.level = St_LLK.MAX_LEVEL;
		tapCell(1, 1);
		tapCell(2, 1);
		assertTrue(Effect.haveEffect(EFFECT_恭喜通关) && Effect.haveEffect(EFFECT_通关动物));
		Start.waitFor(() -> State.gamestate == State.ST_菜单);
	}

	@Test
	public void itemsDropAndHintShuffleAddTime() throws Exception {
		St_LLK llk = play();
		Field random = Tools.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(null, new Random() {// the drop chance (1 in 6) and the item (of 3) come out 0
			@Override
			public int nextInt(int bound) {
				return bound == 6 || bound == 3 ? 0 : super.nextInt(bound);
			}
		});
		int[] p = St_LLK.findPair(llk.map);
		tapCell(p[0], p[1]);
		tapCell(p[2], p[3]);
		// The ordinary generator is put back at once, so the forced values only affect the drop
		// from this one pair.
		random.set(null, new Random());
		assertTrue(Effect.haveEffect(EFFECT_道具));
		// With both draws forced to 0, one item of kind 0 is given and none of the other two.
		assertArrayEquals(new int[] { 1, 0, 0 }, llk.itemCount);
		synchronized (State.class) {
			llk.itemCount = new int[] { 1, 1, 1 };
			llk.time = 100;
		}
		// Hint: afterwards hint holds two equal tiles that findPath can join.
		Start.tap(260, 780);
		int[] h = llk.hint;
		assertEquals(llk.map[h[0]][h[1]], llk.map[h[2]][h[3]]);
		assertNotNull(St_LLK.findPath(llk.map, h[0], h[1], h[2], h[3]));
		int[][] before = new int[llk.map.length][];
		for (int i = 0; i < before.length; i++) {
			before[i] = llk.map[i].clone();
		}
		// Shuffle: the board must differ from the copy taken before.
		Start.tap(340, 780);
		assertFalse(Arrays.deepEquals(before, llk.map));
		// Add time: from 100 the time must exceed 250, and each of the three items is used once,
		// leaving all counts at 0.
		Start.tap(420, 780);
		assertTrue(llk.time > 250);
		assertArrayEquals(new int[3], llk.itemCount);
		Start.waitFor(() -> Effect.haveEffect(EFFECT_泡泡));
	}

	@Test
	public void continueResumesAndBackKeepsProgress() throws Exception {
		Start.savePlayer(3, 200);
		St_LLK llk = open(true);
		assertFalse(State.isShowHelp);
		assertEquals(3, llk.level);
		assertEquals(200, St_LLK.score);
		Start.waitFor(llk::playing);
		int[] p = St_LLK.findPair(llk.map);
		tapCell(p[0], p[1]);
		tapCell(p[2], p[3]);
		Start.key(KeyEvent.KEYCODE_BACK);
		Start.waitFor(() -> State.gamestate == State.ST_菜单 && !State.isLoading);
		// Rank is zeroed first, so the value 3 read back can only come from the saved player data.
		St_LLK.rank = 0;
		State.load_PlayerData();
		assertEquals(3, St_LLK.rank);
		// The saved score is still 200, not counting the 10 points of the pair removed before
		// going back.
		assertEquals(200, St_LLK.lastScore);
		Start.frames(15);
		Start.tap(240, 600);
		// Going back left the menu on continue, so two taps at (240,600) start a new game: help
		// shown, level 1, score 0.
		Start.tap(240, 600);
		Start.waitFor(() -> State.gamestate == State.ST_连连看 && !State.isLoading);
		assertTrue(State.isShowHelp);
		assertEquals(1, llk.level);
		assertEquals(0, St_LLK.score);
	}

	@Test
	public void timeOutRanksTheScoreAndShowsIt() throws Exception {
		// Level 1, score 0 and a rank table holding 900 and 100, as the assertion below reads
		// back.
		Start.savePlayer(1, 0, 900, 100);
		St_LLK llk = play();
		synchronized (State.class) {
			St_LLK.score = 500;
			// Time 1 ends the game on the next tick, so score 500 is the one ranked.
			llk.time = 1;
		}
		Start.waitFor(() -> Effect.haveEffect(EFFECT_游戏失败));
		Start.waitFor(() -> State.gamestate == State.ST_菜单);
		Start.frames(2);
		assertTrue(St_LLK.isScoreFlash);
		assertEquals(St_Menu.state_RANK, St_Menu.menuState);
		// Zeroed before loading, so the check sees what was saved: 500 between 900 and 100.
		Arrays.fill(St_LLK.rankScore, 0);
		State.load_PlayerData();
		assertArrayEquals(new int[] { 900, 500, 100, 0 }, Arrays.copyOf(St_LLK.rankScore, 4));
		assertEquals(500, St_LLK.score);
	}

	@Test
	public void helpFirstThenSoundButtons() throws Exception {
		St_LLK llk = open(false);
		assertTrue(State.isShowHelp);
		assertFalse(llk.playing());
		Start.tap(240, 400);
		assertFalse(State.isShowHelp);
		// These two taps turn sound and music off, clearing both State's and Tools' flags.
		Start.tap(350, 50);
		Start.tap(430, 50);
		assertFalse(State.isSound || State.isMusic || Tools.sound_open || Tools.music_open);
	}
}
