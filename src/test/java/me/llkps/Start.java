package me.llkps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.stub.CommunityServer;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game the way a phone would, under Robolectric, with the community server stand-in
 * running: GameMain, then MyActivity and its game loop. Applies -Dtaps ("x,y;x,y;back" in 480x854
 * design coordinates, "back" is the back key) and writes what the screen shows to -Dshot
 * (default target/start.png). Not named *Test, so the test suite leaves it out:
 *
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dtaps=450,820 -Dshot=menu.png
 *
 * The tests drive the game through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Static, so the tests reach the running game through this class.
	 */
	public static MyActivity activity;
	public static ActivityController<MyActivity> controller;
	static ActivityController<GameMain> main;
	static CommunityServer server;
	/**
	 * One bitmap is redrawn every frame; the shot is the last frame drawn.
	 */
	static Bitmap screen;

	@Test
	public void start() throws Exception {
		try {
			launch();
			frames(20);
			// With no taps the split gives one empty step, which is skipped.
			for (String step : System.getProperty("taps", "").split(";")) {
				if (step.trim().equals("back")) {
					key(KeyEvent.KEYCODE_BACK);
				} else if (!step.trim().isEmpty()) {
					String[] xy = step.split(",");
					tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				}
				frames(15);
			}
			String shot = System.getProperty("shot", "target/start.png");
			try (FileOutputStream out = new FileOutputStream(shot)) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to " + shot);
		} finally {
			close();
		}
	}

	/** The community server stand-in starts, then the launcher, and MyActivity with it. */
	public static void launch() throws Exception {
		// Port 0 takes any free port. gc.server is set before the activities start so the
		// community reads it.
		server = CommunityServer.start(0);
		System.setProperty("gc.server", server.url());
		main = Robolectric.buildActivity(GameMain.class).setup();
		// GameMain only asks for MyActivity, which is built here from that same intent.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(MyActivity.class, next).setup();
		activity = controller.get();
	}

	/** Ends both activities, and the game loop with them, then the server stand-in. */
	public static void close() {
		// Activities end in the reverse order of launch, and the server stops last because it has
		// no more clients.
		controller.pause().stop().destroy();
		main.pause().stop().destroy();
		server.stop();
	}

	/** Lets the game loop run n ticks, showing a frame of the screen after each. */
	public static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// Idling before drawing puts posted work on screen. The 50 ms sleep gives the game
			// loop thread time for a tick.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			if (screen == null) {
				screen = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
			}
			root.draw(new Canvas(screen));
			Thread.sleep(50);
		}
		// This runs whatever was posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows frames until done holds (at most 300). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 300 frames of at least 50 ms each is about 15 s before the assertion fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			frames(1);
		}
		assertTrue(done.getAsBoolean());
	}

	/** A finger down and up at (x, y) in design coordinates on the game view. */
	public static void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Design coordinates (480x854) are scaled to view pixels.
		x *= MyActivity.scalex;
		y *= MyActivity.scaley;
		MyActivity.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		MyActivity.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A save file as the game writes it: the rank table, the level reached, its starting score. */
	public static void savePlayer(int rank, int lastScore, int... scores) throws Exception {
		// Layout: ten scores, padded with zeros (extra scores are dropped), then rank, then last
		// score. Mode 0 replaces any earlier file.
		try (DataOutputStream out = new DataOutputStream(
				RuntimeEnvironment.getApplication().openFileOutput("palyerData.dat", 0))) {
			for (int i = 0; i < 10; i++) {
				out.writeInt(i < scores.length ? scores[i] : 0);
			}
			out.writeInt(rank);
			out.writeInt(lastScore);
		}
	}

	public static void key(int code) {
		// A press is a down followed by an up, as the activity would receive them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}
