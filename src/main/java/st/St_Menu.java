/*
 * Runs the menu screens, chosen by the static menuState: main menu, help, about and rank. enter
 * loads player data, images and sounds, then clears isLoading; until then draw shows wait text and
 * touches are ignored. The main menu plays an intro in which the title, the kj frames and the
 * growing kj_12 overlay advance on frames where runLater(2) is true. Items become selectable only
 * after the intro ends and a further touch-up arms the menu. Back returns from sub-screens to the
 * menu, and exits from the menu.
 */
package st;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.telvebex.gamebilling.api.GameInterface;

import java.io.IOException;

import me.llkps.MyActivity;
import me.llkps.MyKeyListener;
import me.llkps.R;
import me.llkps.ShitThread;

public class St_Menu extends State implements MyKeyListener {
	public static int menuState;
	public static final int STATE_MENU = 0;
	public static final int state_HELP_ = 1;
	public static final int state_ABOUT = 2;
	public static final int state_RANK = 3;
	public static final int state_EXIT = 4;
	int titleFrame, kjFrame0, kjFrame1;
	int selectIndex;
	static final int[] title = { R.drawable.kj_11, };
	static final int[] kj = { R.drawable.kj_1, R.drawable.kj_2, R.drawable.kj_3,
			R.drawable.kj_4, R.drawable.kj_5, };
	static final int[] menuImg = { R.drawable.kj_13, R.drawable.jxyx,
			R.drawable.kj_14, R.drawable.kj_15, R.drawable.kj_16,
			R.drawable.kj_17, R.drawable.yxqq, R.drawable.jptj,
			R.drawable.gdyx };
	/**
	 * Item centres in design units, scaled before drawing and hit-testing; index i matches
	 * menuImg[i] and the selectIndex cases in onTouchMenu.
	 */
	static final float[][] menuXy = { { 240, 600 }, { 111, 426 },
			{ 243, 413 }, { 376, 464 }, { 410, 606 }, { 378, 713 },
			{ 243, 780 }, { 111, 760 }, { 390, 310 } };
	/**
	 * Stays false until the first touch-up after the intro ends, so no item can be picked during
	 * the intro.
	 */
	boolean isCanChoice;
	String[] strAbout = {};

	@Override
	public boolean enter() {
		init();
		return super.enter();
	}

	private void init() {
		try {
			// A failed player-data load is only printed, and the menu still initialises.
			load_PlayerData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		titleFrame = 0;
		kjFrame0 = 0;
		kjFrame1 = 0;
		selectIndex = 0;
		isCanChoice = false;
		for (int i = 0; i < title.length; i++) {
			getImage(title[i]);
		}
		bitmapKj = new Bitmap[kj.length];
		bitmapMenu = new Bitmap[menuImg.length];
		for (int i = 0; i < bitmapKj.length; i++) {
			getImage(kj[i]);
			// Builds the overlay frames in reverse: i=0 puts scale 1 in the last slot and i=4 puts
			// 1-0.72=0.28 in slot 0, so advancing kjFrame1 grows the overlay to full size.
			bitmapKj[bitmapKj.length - 1 - i] = createBitMap(R.drawable.kj_12,
					1 - (0.18f) * i, 1 - (0.18f) * i);
		}
		for (int i = 0; i < bitmapMenu.length; i++) {
			// Icons are pre-shrunk to 40% for the unselected look; the selected item is drawn from
			// the full-size resource.
			bitmapMenu[i] = createBitMap(menuImg[i], 0.4f, 0.4f);
		}
		music_open(isMusic);
		sound_open(isSound);
		sound_load(R.drawable.menuselect);
		music_play(R.drawable.kjmusic, true);
		// Cleared last so that draw and onTouch leave the loading state only after every resource
		// is set up.
		isLoading = false;
	}

	Bitmap[] bitmapKj;
	Bitmap[] bitmapMenu;

	@Override
	public void draw() {
		if (isLoading) {
			canvas.drawColor(0);
			drawString("请稍后", SCREEN_WIDTH_H, SCREEN_HEIGHT_H, Color.RED,
					CENTER, scaleSzieX(20), 5);
		} else {
			switch (menuState) {
			case STATE_MENU:

				drawMenu();

				break;
			case state_HELP_:

				drawHelpMenu();

				break;
			case state_ABOUT:
				drawAbout();
				break;
			case state_RANK:
				drawRank();
			}
		}
	}

	private void drawBg() {
		drawImage(R.drawable.kj_0, 0, 0, TL, TRANS_NONE);
		// Lays a translucent black wash (ARGB alpha 0xa3) over the background so the sub-screens
		// sit on a dimmed menu image.
		canvas.drawColor(0xa3000000);
	}

	private void drawRank() {
		drawBg();
		drawImage(R.drawable.phb_0, SCREEN_WIDTH_H, scaleSzieY(80), CENTER,
				TRANS_NONE);
		drawImage(R.drawable.phb_1, SCREEN_WIDTH_H, SCREEN_HEIGHT_H,
				CENTER, TRANS_NONE);
		// Finds the first slot equal to the last game's nonzero score; while isScoreFlash is set,
		// that row is drawn only on frames where runLater(2) is true, so it blinks.
		int temp = -1;
		for (int i = 0; i < St_LLK.rankScore.length; i++) {
			if (St_LLK.score == St_LLK.rankScore[i] && St_LLK.score != 0) {
				temp = i;
				break;
			}
		}
		for (int i = 0; i < St_LLK.rankScore.length; i++) {
			// Zero entries count as empty and are skipped, and the row label is i + 1.
			if (St_LLK.rankScore[i] != 0) {
				drawImgNum(R.drawable.lj_2, i + 1, scaleSzieX(70), scaleSzieY(131)
						+ i * scaleSzieY(56.2f));
				if (St_LLK.isScoreFlash && temp != -1) {
					if (i == temp) {
						if (ShitThread.runLater(2)) {
							drawBgNumImg(R.drawable.ui_0, St_LLK.rankScore[i],
									scaleSzieX(370), scaleSzieY(140) + i * scaleSzieY(56.2f),
									0);
						}
					} else {
						drawBgNumImg(R.drawable.ui_0, St_LLK.rankScore[i],
								scaleSzieX(370), scaleSzieY(140) + i * scaleSzieY(56.2f), 0);
					}
				} else {
					drawBgNumImg(R.drawable.ui_0, St_LLK.rankScore[i],
							scaleSzieX(370), scaleSzieY(140) + i * scaleSzieY(56.2f), 0);
				}

			}

		}
	}

	private void drawAbout() {
		drawBg();

	}

	private void drawHelpMenu() {
		drawBg();
		drawImage(R.drawable.help, 0, 0, TL, TRANS_NONE);
	}

	private void drawMenu() {
		drawImage(R.drawable.kj_0, 0, 0, TL, TRANS_NONE);
		drawImage(title[titleFrame], SCREEN_WIDTH_H, scaleSzieY(200), CENTER, TRANS_NONE);
		// The kj frames appear only once the title reaches its last frame, and the kj_12 overlay
		// only after kjFrame0 passes 1.
		if (titleFrame == title.length - 1) {
			drawImage(kj[kjFrame0], SCREEN_WIDTH_H, scaleSzieY(600), CENTER, TRANS_NONE);
			if (kjFrame0 > 1) {
				drawImage(bitmapKj[kjFrame1], SCREEN_WIDTH_H, scaleSzieY(600),
						CENTER, TRANS_NONE);
			}

			if (kjFrame1 == bitmapKj.length - 1 && isCanChoice) {
				for (int i = 0; i < menuImg.length; i++) {
					if (i != selectIndex) {
						// Unselected items get the kj_19 plate, offset 12 units up-left, under the
						// shrunk icon; the selected one gets kj_18 and the full-size icon nudged
						// by (8, 5).
						drawImage(R.drawable.kj_19, scaleSzieX(menuXy[i][0])-scaleSzieX(12),
								scaleSzieY(menuXy[i][1])-scaleSzieY(12), CENTER, TRANS_NONE);
						drawImage(bitmapMenu[i], scaleSzieX(menuXy[i][0]), scaleSzieY(menuXy[i][1]),
								CENTER, TRANS_NONE);

					} else {
						drawImage(R.drawable.kj_18, scaleSzieX(menuXy[i][0])-scaleSzieX(12),
								scaleSzieY(menuXy[i][1])-scaleSzieY(12), CENTER, TRANS_NONE);
						drawImage(menuImg[i], scaleSzieX(menuXy[i][0])+scaleSzieX(8), scaleSzieY(menuXy[i][1])+scaleSzieY(5),
								CENTER, TRANS_NONE);
					}
				}
			}
		}

		// Title frames advance first, then kjFrame0; kjFrame1 starts once kjFrame0 exceeds 1, and
		// each counter stops at its last index.
		if (ShitThread.runLater(2)) {
			if (titleFrame < title.length - 1) {
				titleFrame++;
			} else {
				if (kjFrame0 < kj.length - 1) {
					kjFrame0++;
				}
				if (kjFrame0 > 1 && kjFrame1 < bitmapKj.length - 1) {
					kjFrame1++;
				}
			}
		}
		drawIsSound();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// On sub-screens Back also stops the rank-row blink; false is returned for every key.
		case KeyEvent.KEYCODE_BACK:

			switch (menuState) {

			case STATE_MENU:
				exit();
				break;

			case state_HELP_:
			case state_ABOUT:
			case state_RANK:

				St_LLK.isScoreFlash=false;
				menuState = STATE_MENU;
				break;
			}

			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void onTouchMenu(int type, float x, float y, long downTime,
			long eventTime) {
		switch (type) {
		case MotionEvent.ACTION_UP:

			touchSound(type, x, y);
			if (isCanChoice) {

				// A tap within 50 scaled units of the item already selected activates it. Tapping
				// another item only selects it and plays the select sound, so each action takes
				// two taps.
				if (Math.hypot(x - scaleSzieX(menuXy[selectIndex][0]),
						y - scaleSzieY(menuXy[selectIndex][1])) < scaleSzieX(50)) {
					switch (selectIndex) {

					// Cases 0 and 1 both enter the game state and differ only in the isContine
					// value they set.
					case 0:
						isContine = false;
						set_state_game(ST_连连看, true);
						break;
					case 1:
						isContine = true;
						set_state_game(ST_连连看, true);
						break;
					case 2:
						menuState = state_HELP_;
						break;
					case 3:
						senHandlerMsg(77);
						break;
					case 4:

						menuState = state_RANK;
						break;
					case 5:
						senHandlerMsg(1);
						break;
					case 6:
						senHandlerMsg(10);

						break;
					case 7:
						senHandlerMsg(11);
						break;
					case 8:
						// 查看其它游戏
						GameInterface.viewMoreGames(MyActivity.context);
						break;
					}
					// This break leaves the switch on type, so an activating tap skips the
					// reselection loop and the arming check below.
					break;
				}

				// If several items lie within range, the last in array order wins.
				for (int i = 0; i < menuImg.length; i++) {
					if (Math.hypot(x - scaleSzieX(menuXy[i][0]),
							y - scaleSzieY(menuXy[i][1])) < scaleSzieX(50)) {
						selectIndex = i;
						sound_play(R.drawable.menuselect);
					}
				}
			}
			// Arming comes after the selection code, so the touch that ends the intro selects
			// nothing.
			if (kjFrame1 == bitmapKj.length - 1) {
				if (!isCanChoice) {

					isCanChoice = true;

				}
			}

			break;

		}
	}

	/**
	 * Opens the URI in an explicitly named browser activity; any failure, such as that activity
	 * being absent, is printed and ignored.
	 */
	public static void getInput(String http) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(http));
			it.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			MyActivity.context.startActivity(it);
		} catch (Exception ee) {
			System.out.print("ee:" + ee.getMessage());
		}
	}

	@Override
	public void onTouch(int type, float x, float y, long downTime,
			long eventTime) {
		// Touches are ignored while loading; every screen except the main menu only reaches the
		// base handler.
		if (!isLoading) {
			switch (menuState) {
			case STATE_MENU:
				onTouchMenu(type, x, y, downTime, eventTime);

				break;
			case state_HELP_:

				break;
			case state_ABOUT:

				break;
			}
			super.onTouch(type, x, y, downTime, eventTime);
		}
	}
}
