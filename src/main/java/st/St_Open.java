/*
 * Opening screen that asks whether to turn sound on, with 是 and 否 drawn in the bottom-left and
 * bottom-right corners. A touch-up near either corner sets both the music and sound flags to that
 * answer, applies them, and switches to the menu state.
 */
package st;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import me.llkps.MyKeyListener;

public class St_Open extends State implements MyKeyListener {
	int logoTime, logost;
	static final int MAXLOGOTIME = 50;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			break;

		}
		return false;
	}

	@Override
	public boolean enter() {

		return super.enter();
	}

	@Override
	public void draw() {
		// The first loading frame shows the wait text and clears isLoading itself, so the prompt
		// appears from the next frame.
		if (isLoading) {
			canvas.drawColor(0);
			drawString("请稍后", SCREEN_WIDTH_H, SCREEN_HEIGHT_H, Color.RED,
					CENTER, scaleSzieX(20), 5);
			isLoading = false;
		} else {
			canvas.drawColor(0);
			drawShadowString("是否开启声音？", SCREEN_WIDTH_H, SCREEN_HEIGHT_H, Color.RED,
					Color.WHITE, CENTER, scaleSzieX(25));
			drawShadowString("是", 5, SCREEN_HEIGHT - 5, Color.RED, Color.WHITE, BL,
					scaleSzieX(25));
			drawShadowString("否", SCREEN_WIDTH - 5, SCREEN_HEIGHT - 5, Color.RED, Color.WHITE,
					BR, scaleSzieX(25));
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onTouch(int type, float x, float y, long downTime, long eventTime) {
		switch (type) {
		case MotionEvent.ACTION_UP: {
			// Hit areas are circles of 80 scaled units around (30, 820) and (450, 820), near the
			// two corner labels; taps elsewhere do nothing.
			if (Math.hypot(x - scaleSzieX(30), y - scaleSzieY(820)) < scaleSzieX(80)) {
				isMusic = true;
				isSound = true;
				sound_open(isSound);
				music_open(isMusic);
				// Both answers apply the sound choice before moving on to the menu, so it
				// starts with it in effect.
				set_state_game(ST_菜单, true);
			} else if (Math.hypot(x - scaleSzieX(450), y - scaleSzieY(820)) < scaleSzieX(80)) {
				isMusic = false;
				isSound = false;
				sound_open(isSound);
				music_open(isMusic);
				set_state_game(ST_菜单, true);
			}
		}
			break;
		}

	}

}
