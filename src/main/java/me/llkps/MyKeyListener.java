package me.llkps;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Key handling of a screen state; MyActivity hands it the keys while the state is current.
 */
public interface MyKeyListener {
	boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * St_LLK returns false here; its touches reach it through MyRender.onTouch instead.
	 */
	boolean onTouchEvent(MotionEvent event);
}
