package me.llkps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import effect.Effect;

import st.State;

import tools.Tools;

/**
 * The game's view: draws the current state and its effects, and hands touches to the state.
 */
public class MyGameView extends View {
	/**
	 * Set by setRenderBase; while it is null, frames and touches do nothing.
	 */
	static MyRender render;

	public MyGameView(Context context) {
		super(context);
		setFocusable(true);
	}

	public static void setRenderBase(MyRender r) {
		render = r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One lock with the game loop, so a frame never sees a state half way through a tick.
		synchronized (State.class) {
			if (render != null) {
				// The canvas is only valid during this onDraw call, so it is set again for each
				// frame.
				Tools.canvas = canvas;
				render.draw();
				Effect.paintEffect();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (State.class) {
			if (render != null) {
				render.onTouch(event.getAction(), event.getX(), event.getY(), event.getDownTime(),
						event.getEventTime());
			}
		}
		// Returning true keeps the rest of the gesture, including ACTION_UP, coming to this view.
		return true;
	}
}
