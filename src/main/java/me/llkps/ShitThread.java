package me.llkps;

import effect.Effect;

/**
 * The game loop: each tick applies a requested state switch, runs the current state and the
 * effects, and asks the view for a frame when the state wants one. (Inside a Thread, State means
 * Thread.State, hence st.State.)
 */
public class ShitThread extends Thread {
	/**
	 * Counts ticks that ran a state; only the loop increments it, and only under the State.class
	 * lock.
	 */
	private static int frame;
	private volatile boolean running = true;

	/** True on every n-th frame. */
	public static boolean runLater(int n) {
		// n must be positive. process sees the count from before this tick's increment, so
		// runLater(10) is true on the first tick and then on every tenth.
		return frame % n == 0;
	}

	public void quit() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			synchronized (st.State.class) {
				st.State.nextState();
				MyRender render = MyGameView.render;
				if (render != null) {
					render.process();
					// Finished effects go before they run again: a tick with no frame drawn since the
					// last one would otherwise step them past their last frame.
					Effect.removeEffect();
					Effect.runEffect();
					frame++;
					if (render.isPaint()) {
						MyActivity.gameView.postInvalidate();
					}
				}
			}
			try {
				// The sleep is outside the lock so the view can draw and take touches between
				// ticks.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the loop the same way quit does.
				return;
			}
		}
	}
}
