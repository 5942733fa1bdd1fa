package me.llkps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the game's activity; both are finished when the player confirms exit.
 */
public class GameMain extends Activity {
	public static GameMain gameMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept static so that exiting can also finish the launcher.
		gameMain = this;
		// The launcher stays below the game's activity in the back stack.
		startActivity(new Intent(this, MyActivity.class));
	}
}
