package me.llkps;

/**
 * A screen state of the game: the loop processes and draws the current one, and touches go to it.
 */
public interface MyRender {
	void draw();

	/**
	 * Checked after each loop tick; true makes the loop ask the view for a frame.
	 */
	boolean isPaint();

	void repaint();

	boolean enter();

	void leave();

	void process();

	void onTouch(int type, float x, float y, long downTime, long eventTime);

	void callPause();

	void callResume();
}
