/*
 * Tests the number clip, text drawer and drawing board by rendering the shared view, and checks
 * that closing them removes them. Digits loads the ten digit images and checks that a second
 * InitIt is refused.
 */
package cn.valnerel.android.controls;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

public class DrawObjectsTest extends TestBase {

	private NumberClip Digits() {
		DrawController.defExt = ".png";
		NumberClip nc = new NumberClip(view);
		assertTrue(nc.InitIt(view, "num"));
		assertFalse(nc.InitIt(view, "num"));
		return nc;
	}

	@Test
	public void NumberClipShowsDigits() {
		Digits().SetNum(305);
		Bitmap shown = Render();
		// The three digits of 305 are drawn left to right, with nothing past the third digit or
		// below the row.
		assertEquals(Color.YELLOW, shown.getPixel(14, 24));
		assertEquals(Color.RED, shown.getPixel(42, 24));
		assertEquals(Color.CYAN, shown.getPixel(70, 47));
		assertEquals(0, shown.getPixel(90, 24));
		assertEquals(0, shown.getPixel(14, 50));
	}

	@Test
	public void RollNumReachesNumber() throws Exception {
		NumberClip nc = Digits();
		nc.RollNum(25);
		assertTrue(Poll(() -> (int) Get(nc, "curNum") == 25));
		assertEquals(Color.BLUE, Render().getPixel(14, 10));

		// With the loop paused, CycleRun is driven by hand. Two 10 ms calls take one step of -2,
		// and toward 26 each 20 ms call adds 1 until curNum stops at 26.
		DrawController.PauseMe();
		nc.RollNum(0);
		nc.CycleRun(10);
		assertEquals(25, Get(nc, "curNum"));
		nc.CycleRun(10);
		assertEquals(23, Get(nc, "curNum"));
		nc.RollNum(26);
		nc.CycleRun(20);
		assertEquals(24, Get(nc, "curNum"));
		nc.CycleRun(20);
		nc.CycleRun(20);
		nc.CycleRun(20);
		assertEquals(26, Get(nc, "curNum"));
	}

	@Test
	public void TextDrawnFromTopLeft() {
		TextDrawer td = new TextDrawer(view);
		td.textColor = Color.BLUE;
		td.imgX = 10;
		td.imgY = 20;
		td.SetText("HHH");
		Bitmap shown = Render();
		int blue = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				if (shown.getPixel(x, y) == Color.BLUE) {
					blue++;
					// Every blue pixel lies right of and below imgX, imgY, so the text is placed
					// from its top-left corner.
					assertTrue(x >= 10 && y >= 20 && y < 50);
				}
			}
		}
		assertTrue(blue > 20);
	}

	@Test
	public void DrawingBoardShowsWhatWasDrawn() {
		DrawingBoard db = new DrawingBoard(view);
		assertTrue(db.InitIt(view, 20, 20));
		db.GetCanvas().drawColor(Color.GREEN);
		db.imgX = 50;
		db.imgY = 60;
		db.ExecDraw();
		Bitmap shown = Render();
		// The board's bitmap is copied at imgX, imgY and covers only its 20 by 20 area.
		assertEquals(Color.GREEN, shown.getPixel(55, 65));
		assertEquals(0, shown.getPixel(45, 65));
		assertEquals(0, shown.getPixel(55, 85));
	}

	@Test
	public void CloseTakesObjectsOutOfDrawMe() {
		Digits().SetNum(7);
		TextDrawer td = new TextDrawer(view);
		td.SetText("H");
		DrawingBoard db = new DrawingBoard(view);
		db.InitIt(view, 5, 5);
		for (Object o : DrawController.DrawMeObjects.get(view).toArray()) {
			if (o instanceof NumberClip) {
				((NumberClip) o).Close(true);
			}
		}
		td.Close(true);
		db.Close(true);
		// Force-closing each object empties the view's draw list, so nothing is rendered.
		assertTrue(DrawController.DrawMeObjects.get(view).isEmpty());
		assertEquals(0, Render().getPixel(14, 24));
	}
}
