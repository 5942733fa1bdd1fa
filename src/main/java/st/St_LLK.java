package st;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import effect.Effect;
import effect.EffectType;

import java.io.IOException;

import me.llkps.MyKeyListener;
import me.llkps.R;
import me.llkps.ShitThread;

/**
 * The game: a board of tile pairs; two equal tiles joined by at most three straight segments
 * through empty cells (the ring around the board counts) are removed. Each level runs against a
 * time bar; items drop now and then.
 */
public class St_LLK extends State implements MyKeyListener, EffectType {
	/**
	 * addRank keeps ten entries, so the lowest one drops off when a score goes in.
	 */
	public static int[] rankScore = new int[10];// 排行榜, highest first
	public static int rank;// 到达的关卡
	public static int lastScore;// 本关开始时的分数
	public static int score;
	public static boolean isScoreFlash;
	public static final int[] iconsData = { R.drawable.dw_0, R.drawable.dw_1, R.drawable.dw_2,
			R.drawable.dw_3, R.drawable.dw_4, R.drawable.dw_5, R.drawable.dw_6, R.drawable.dw_7,
			R.drawable.dw_8, R.drawable.dw_9, R.drawable.dw_10, R.drawable.dw_11 };
	static final int[] items = { R.drawable.ui_6, R.drawable.ui_8, R.drawable.ui_10 };// 提示, 重排, 加时
	static final float[] itemX = { 260, 340, 420 };
	/**
	 * Sizes are in design units before scaleSzie; TICKS is loop ticks per second, from the 50 ms
	 * sleep.
	 */
	static final int COLS = 6, ROWS = 8, CELL = 66, X0 = 42, Y0 = 170, MAX_LEVEL = 6, TICKS = 20;
	static final int PLAY = 0, WIN = 1, LOSE = 2, PASS = 3;

	int[][] map;// (COLS+2) x (ROWS+2): the ring stays 0 (empty); a tile is its icon index + 1
	int level, time, maxTime, left, phase, wait, selX, selY, pathTime;
	int[] itemCount = new int[3];
	int[] hint, path;
	SoltNum scoreNum;

	@Override
	public boolean enter() {
		// A new game shows the help first; a continued game resumes at the saved level with the
		// score that level began with.
		isShowHelp = !isContine;
		score = isContine ? lastScore : 0;
		itemCount = new int[3];
		scoreNum = SoltNum.getSoltNum();
		scoreNum.setSoltNum(R.drawable.ui_0, score, scaleSzieX(20), scaleSzieY(20), TL);
		// rank 0, meaning no level has been reached yet, starts at level 1.
		newLevel(isContine ? Math.max(rank, 1) : 1);
		isLoading = false;
		return super.enter();
	}

	void newLevel(int l) {
		level = rank = l;
		lastScore = score;
		// A new array, so the ring starts as all zeros.
		map = new int[COLS + 2][ROWS + 2];
		// Level 1 uses 6 kinds and level 6 uses 11; there are never more kinds than icons.
		int kinds = Math.min(iconsData.length, 5 + l);
		int[] tiles = new int[COLS * ROWS];
		for (int i = 0; i < tiles.length; i++) {
			// i / 2 makes pairs: tiles 0 and 1 get kind 1, tiles 2 and 3 get kind 2, wrapping over
			// kinds. Every kind therefore has an even count, and the 48 tiles can all be cleared.
			tiles[i] = i / 2 % kinds + 1;
		}
		tiles = randoms(tiles);
		for (int i = 0; i < tiles.length; i++) {
			// Fills row by row, shifted by one past the ring.
			map[i % COLS + 1][i / COLS + 1] = tiles[i];
		}
		left = tiles.length;
		// Level 1 gives 110 s, which is 2200 ticks; level 6 gives 60 s, which is 1200 ticks.
		maxTime = time = (120 - 10 * l) * TICKS;
		selX = 0;
		hint = path = null;
		phase = PLAY;
		// A dealt board may have no pair that can be joined; shuffle deals again until one exists.
		if (findPair(map) == null) {
			shuffle(map);
		}
		// While the help is up, the ready effect is started when the help is dismissed.
		if (!isShowHelp) {
			Effect.addEffect(EFFECT_准备开始, 0, 0, l, false);
		}
	}

	/** The board is up and the clock runs. */
	boolean playing() {
		// The clock and the board wait for the help and the ready effect to finish.
		return phase == PLAY && !isShowHelp && !Effect.haveEffect(EFFECT_准备开始);
	}

	@Override
	public void process() {
		super.process();
		if (ShitThread.runLater(10)) {
			Effect.addEffect(EFFECT_泡泡, nextInt(SCREEN_WIDTH), SCREEN_HEIGHT, nextInt(4), false);
		}
		// The joining line stays up for pathTime ticks.
		if (pathTime > 0 && --pathTime == 0) {
			path = null;
		}
		switch (phase) {
		case PLAY:
			if (playing() && --time <= 0) {
				phase = LOSE;
				Effect.addEffect(EFFECT_游戏失败, SCREEN_WIDTH_H, SCREEN_HEIGHT_H, false);
			}
			break;
		case WIN:
			// The next level starts only once the win effect has finished.
			if (!Effect.haveEffect(EFFECT_游戏胜利)) {
				newLevel(level + 1);
			}
			break;
		case LOSE:
			if (!Effect.haveEffect(EFFECT_游戏失败)) {
				gameOver();
			}
			break;
		case PASS:
			// The final screen stays up for 61 ticks, about 3 s, before the game ends.
			if (++wait > 60) {
				gameOver();
			}
			break;
		}
	}

	/** Ranks the score, saves, and opens the menu on its rank screen. */
	void gameOver() {
		lastScore = score;
		isScoreFlash = addRank(score);
		try {
			save_PlayerData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		St_Menu.menuState = St_Menu.state_RANK;
		set_state_game(ST_菜单, true);
	}

	/** Puts s into rankScore (highest first) when it beats an entry; true if it went in. */
	static boolean addRank(int s) {
		for (int i = 0; i < rankScore.length; i++) {
			if (s > rankScore[i]) {
				// Shifts the entries from i onward down by one. The test is strict, so a tie goes
				// below the equal entry, and a score of 0 never enters an all-zero table.
				System.arraycopy(rankScore, i, rankScore, i + 1, rankScore.length - 1 - i);
				rankScore[i] = s;
				return true;
			}
		}
		return false;
	}

	static float cellX(int i) {
		// Index 1 is the first board column at x 42; index 0, the ring, lies one cell to its left.
		return scaleSzieX(X0 + (i - 1) * CELL);
	}

	static float cellY(int j) {
		return scaleSzieY(Y0 + (j - 1) * CELL);
	}

	@Override
	public void draw() {
		drawImage(R.drawable.bj_0, 0, 0, TL, TRANS_NONE);
		scoreNum.drawNum(true);
		drawShadowString("第" + level + "关", scaleSzieX(20), scaleSzieY(95), Color.BLACK, Color.WHITE, BL, scaleSzieX(26));
		drawImage(R.drawable.ui_2, scaleSzieX(40), scaleSzieY(110), TL, TRANS_NONE);
		Bitmap bar = getImage(R.drawable.ui_3);
		// The bar is cut to time / maxTime of its width; half the time left shows half the bar.
		drawImage(bar, 0, 0, bar.getWidth() * time / (float) maxTime, bar.getHeight(), scaleSzieX(44), scaleSzieY(114), TL, TRANS_NONE);
		for (int k = 0; k < items.length; k++) {
			drawImage(items[k], scaleSzieX(itemX[k]), scaleSzieY(780), CENTER, TRANS_NONE);
			drawImgNum(R.drawable.ui_14, itemCount[k], scaleSzieX(itemX[k] + 22), scaleSzieY(792));
		}
		// The board is queued, so it is drawn over the bubbles that Effect paints right after.
		if (playing()) {
			for (int i = 1; i <= COLS; i++) {
				for (int j = 1; j <= ROWS; j++) {
					if (map[i][j] != 0) {
						addImage(iconsData[map[i][j] - 1], cellX(i), cellY(j), TL, TRANS_NONE, 1);
					}
				}
			}
			if (selX != 0) {
				addRect(cellX(selX), cellY(selY), scaleSzieX(CELL), scaleSzieY(CELL), 5, Paint.Style.STROKE, Color.RED, TL, 2);
			}
			// hint holds the two cells of a pair as four ints.
			for (int k = 0; hint != null && k < 4; k += 2) {
				addRect(cellX(hint[k]), cellY(hint[k + 1]), scaleSzieX(CELL), scaleSzieY(CELL), 5, Paint.Style.STROKE, Color.GREEN, TL, 2);
			}
			// path is a list of x,y points, 2 to 4 of them; each neighbouring pair of points is
			// one segment.
			for (int k = 0; path != null && k + 3 < path.length; k += 2) {
				addLine(cellX(path[k]) + scaleSzieX(CELL / 2), cellY(path[k + 1]) + scaleSzieY(CELL / 2),
						cellX(path[k + 2]) + scaleSzieX(CELL / 2), cellY(path[k + 3]) + scaleSzieY(CELL / 2), Color.YELLOW, 6, 2);
			}
		}
		drawHelp();
		drawIsSound();
	}

	@Override
	public void onTouch(int type, float x, float y, long downTime, long eventTime) {
		// Acts on release only.
		if (type != MotionEvent.ACTION_UP || isLoading) {
			return;
		}
		touchSound(type, x, y);
		// The tap that closes the help starts the level and selects nothing.
		if (isShowHelp) {
			isShowHelp = false;
			Effect.addEffect(EFFECT_准备开始, 0, 0, level, false);
			return;
		}
		if (!playing()) {
			return;
		}
		for (int k = 0; k < items.length; k++) {
			// An item is hit within 35 design units of its icon centre, and only while its count
			// is above 0.
			if (itemCount[k] > 0 && Math.hypot(x - scaleSzieX(itemX[k]), y - scaleSzieY(780)) < scaleSzieX(35)) {
				itemCount[k]--;
				useItem(k);
				return;
			}
		}
		// floor rather than a cast, so taps left of or above the board fall outside it. At x 20
		// the value (20 - 42) / 66 = -0.33 floors to -1, giving i = 0, which is rejected. A cast
		// would give 0 and so i = 1.
		int i = (int) Math.floor((x / scaleSzieX(1) - X0) / CELL) + 1;
		int j = (int) Math.floor((y / scaleSzieY(1) - Y0) / CELL) + 1;
		if (i < 1 || i > COLS || j < 1 || j > ROWS || map[i][j] == 0) {
			return;
		}
		// A second, equal tile that can be joined removes the pair. Any other tap on a tile,
		// including the selected one, becomes the selection.
		if (selX != 0 && (selX != i || selY != j) && map[selX][selY] == map[i][j]) {
			int[] p = findPath(map, selX, selY, i, j);
			if (p != null) {
				remove(p);
				return;
			}
		}
		selX = i;
		selY = j;
	}

	void useItem(int k) {
		switch (k) {
		case 0:
			hint = findPair(map);
			break;
		case 1:
			// playing() implies tiles remain, so shuffle can find a pair.
			shuffle(map);
			selX = 0;
			hint = null;
			break;
		case 2:
			// Adds 10 s, capped at a full bar.
			time = Math.min(maxTime, time + 10 * TICKS);
			break;
		}
	}

	/** Removes the pair at the ends of path p, scores it, and moves the game on. */
	void remove(int[] p) {
		// The two ends of the path are the tiles being removed.
		int ax = p[0], ay = p[1], bx = p[p.length - 2], by = p[p.length - 1];
		map[ax][ay] = map[bx][by] = 0;
		path = p;
		pathTime = 5;
		selX = 0;
		hint = null;
		left -= 2;
		Effect.addEffect(EFFECT_消除, cellX(ax), cellY(ay), false);
		Effect.addEffect(EFFECT_消除, cellX(bx), cellY(by), false);
		score += 10;
		Effect.addEffect(EFFECT_加分, cellX(bx), cellY(by), 10, false);
		scoreNum.setSoltNum(R.drawable.ui_0, score, scaleSzieX(20), scaleSzieY(20), TL);
		// An item drops with a 1 in 6 chance.
		if (nextInt(6) == 0) {
			int k = nextInt(3);
			itemCount[k]++;
			Effect.addEffect(EFFECT_道具, cellX(bx) + scaleSzieX(CELL / 2), cellY(by) + scaleSzieY(CELL / 2), k, false);
		}
		if (left > 0) {
			// Keeps a pair that can be joined on the board while any tiles remain.
			if (findPair(map) == null) {
				shuffle(map);
			}
		} else if (level < MAX_LEVEL) {
			phase = WIN;
			Effect.addEffect(EFFECT_游戏胜利, SCREEN_WIDTH_H, SCREEN_HEIGHT_H, false);
		} else {
			phase = PASS;
			wait = 0;
			Effect.addEffect(EFFECT_恭喜通关, SCREEN_WIDTH_H, SCREEN_HEIGHT_H, false);
			for (int k = 0; k < 5; k++) {
				// The animals start off the left edge, at x 0, -100, ... -400.
				Effect.addEffect(EFFECT_通关动物, scaleSzieX(-100 * k), scaleSzieY(700), k, false);
			}
		}
	}

	/** True when the cells strictly between two cells of one row or column are all empty. */
	static boolean line(int[][] m, int x1, int y1, int x2, int y2) {
		// The end cells themselves are not checked. Adjacent cells, or the same cell, give true.
		if (x1 != x2 && y1 != y2) {
			return false;
		}
		int dx = Integer.signum(x2 - x1), dy = Integer.signum(y2 - y1);
		for (int x = x1 + dx, y = y1 + dy; x != x2 || y != y2; x += dx, y += dy) {
			if (m[x][y] != 0) {
				return false;
			}
		}
		return true;
	}

	/** A path of at most one turn: its corner points, or null. */
	static int[] turn1(int[][] m, int ax, int ay, int bx, int by) {
		if (line(m, ax, ay, bx, by)) {
			return new int[] { ax, ay, bx, by };
		}
		// The corner must be checked here, because line does not check its ends.
		if (m[ax][by] == 0 && line(m, ax, ay, ax, by) && line(m, ax, by, bx, by)) {
			return new int[] { ax, ay, ax, by, bx, by };
		}
		if (m[bx][ay] == 0 && line(m, ax, ay, bx, ay) && line(m, bx, ay, bx, by)) {
			return new int[] { ax, ay, bx, ay, bx, by };
		}
		return null;
	}

	/**
	 * The corner points of a path of at most three straight segments through empty cells from
	 * (ax,ay) to (bx,by), or null when there is none.
	 */
	static int[] findPath(int[][] m, int ax, int ay, int bx, int by) {
		int[] p = turn1(m, ax, ay, bx, by);
		int[][] dirs = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int d = 0; p == null && d < 4; d++) {
			// Walks from a through empty cells, including the ring, until it reaches the edge or a
			// tile. A one-turn path from any cell on that walk to b makes at most three segments.
			for (int x = ax + dirs[d][0], y = ay + dirs[d][1]; p == null && x >= 0 && y >= 0 && x < m.length
					&& y < m[0].length && m[x][y] == 0; x += dirs[d][0], y += dirs[d][1]) {
				int[] q = turn1(m, x, y, bx, by);
				if (q != null) {
					p = new int[q.length + 2];
					p[0] = ax;
					p[1] = ay;
					System.arraycopy(q, 0, p, 2, q.length);
				}
			}
		}
		return p;
	}

	/** Two equal tiles that can be joined, as {ax,ay,bx,by}, or null. */
	static int[] findPair(int[][] m) {
		// Scans every cell of the (COLS+2) x (ROWS+2) board as one index, where a = x + y *
		// m.length; ring cells are 0 and are skipped.
		for (int a = 0; a < m.length * m[0].length; a++) {
			for (int b = a + 1; b < m.length * m[0].length; b++) {
				int ax = a % m.length, ay = a / m.length, bx = b % m.length, by = b / m.length;
				if (m[ax][ay] != 0 && m[ax][ay] == m[bx][by] && findPath(m, ax, ay, bx, by) != null) {
					return new int[] { ax, ay, bx, by };
				}
			}
		}
		return null;
	}

	/**
	 * Deals the tiles left on the board anew over the cells they fill, until some pair of them can
	 * be joined. The board must hold tiles.
	 */
	static void shuffle(int[][] m) {
		do {
			// Empty cells stay empty; only the tiles move.
			deal(m);
		} while (findPair(m) == null);
	}

	private static void deal(int[][] m) {
		int n = 0;
		// Sized for the whole board; only the first n entries are used.
		int[] tiles = new int[m.length * m[0].length];
		for (int[] col : m) {
			for (int v : col) {
				if (v != 0) {
					tiles[n++] = v;
				}
			}
		}
		int[] dealt = new int[n];
		System.arraycopy(tiles, 0, dealt, 0, n);
		dealt = randoms(dealt);
		n = 0;
		for (int[] col : m) {
			for (int y = 0; y < col.length; y++) {
				if (col[y] != 0) {
					// col is the board's own row array, so m changes in place.
					col[y] = dealt[n++];
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The level reached and the score it started with stay for "continue".
			try {
				save_PlayerData();
			} catch (IOException e) {
				e.printStackTrace();
			}
			St_Menu.menuState = St_Menu.STATE_MENU;
			set_state_game(ST_菜单, true);
		}
		// Returns false even after handling back.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
