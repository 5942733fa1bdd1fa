package me.llkps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

import st.State;

import tools.Tools;

/**
 * The game's activity: sets the design scale (480x854), sound, music and the community SDK up,
 * shows the game view and runs the game loop. Keys and the menu's handler messages go to the game.
 */
public class MyActivity extends Activity {
	public static MyActivity context;
	public static MyGameView gameView;
	public static Handler handler;
	public static Vibrator vibrator;
	public static float scalex, scaley;
	public static int dip;
	private ShitThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Scale from the 480x854 design, e.g. a 720 px wide screen gives 1.5.
		scalex = dm.widthPixels / 480f;
		scaley = dm.heightPixels / 854f;
		dip = dm.densityDpi;
		Tools.setScreen(dm.widthPixels, dm.heightPixels);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Built on the main thread, so its messages are handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes: 77 about, 1 exit, 10 community, 11 recommended games; any other code is
				// ignored.
				case 77:
					State.showAbout();
					break;
				case 1:
					State.exit();
					break;
				case 10:
					GameCommunityMain.enterGameCommunity(context);
					break;
				case 11:
					GameCommunityMain.viewRecommendGames(context);
					break;
				}
			}
		};
		Tools.sound_init(this);
		Tools.music_init(this);
		// The SDK is set up before the game view and the first state exist.
		GameCommunityMain.initializeSDK(this, getString(R.string.app_name), getString(R.string.sdk_key),
				getString(R.string.sdk_secret), getString(R.string.sdk_app_id), getString(R.string.sdk_package_name));
		gameView = new MyGameView(this);
		setContentView(gameView);
		// No state is current when the activity starts, so the first one enters without a leave.
		State.gamestate = -1;
		State.set_state_game(State.ST_LOGO, false);
		thread = new ShitThread();
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys reach the current screen only when it takes keys.
		if (MyGameView.render instanceof MyKeyListener) {
			((MyKeyListener) MyGameView.render).onKeyDown(keyCode, event);
		}
		// Back belongs to the game (it opens the exit view on the menu), not to the activity.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// render may not exist yet this early in startup.
		if (MyGameView.render != null) {
			MyGameView.render.callPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyGameView.render != null) {
			MyGameView.render.callResume();
		}
	}

	@Override
	protected void onDestroy() {
		// The game loop is stopped before the activity is torn down.
		thread.quit();
		super.onDestroy();
	}
}
