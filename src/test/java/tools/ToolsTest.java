/*
 * Checks that drawString with anchor 0 hangs the text below y, as TOP would: "H" drawn at (0,0)
 * must leave ink within the top 20 rows and left 30 columns of a white bitmap.
 */
package tools;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Where the drawing helpers put what they draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {

	@Test
	public void textAtAnchorZeroHangsFromY() {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Tools.canvas = new Canvas(bitmap);
		Tools.drawString("H", 0, 0, Color.BLACK, Tools.TOP | Tools.LEFT, 80, 1);
		// Erasing here discards the first, large TOP | LEFT draw, so only the anchor-0 draw is
		// measured.
		bitmap.eraseColor(Color.WHITE);
		Tools.drawString("H", 0, 0, Color.BLACK, 0, 20, 1);
		boolean inkAtTheTop = false;
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 30; x++) {
				inkAtTheTop |= bitmap.getPixel(x, y) != Color.WHITE;
			}
		}
		assertTrue(inkAtTheTop);
	}
}
