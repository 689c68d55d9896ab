/*
 * Robolectric tests for the central drawing controller. They cover bitmap decoding and its cache,
 * draw order, fixed and canvas-moving clips, depth changes, screenshots, the background loop's
 * run, pause, resume and restart, and frame sounds. RectClip builds solid 20 by 20 squares, and
 * Render, Poll and Get come from the shared test base.
 */
package cn.valnerel.android.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawControllerTest extends TestBase {

	private MovieClip RectClip(int color, int x, int y) {
		MovieClip mc = new MovieClip(view);
		mc.InitIt(view, Color.red(color), Color.green(color), Color.blue(color), 20, 20);
		mc.MoveImg(x, y);
		return mc;
	}

	@Test
	public void DecodeBmpFromAssetsAndFilesCachedUntilGC() {
		GBitmap strip = DrawController.DecodeBmp(context, "gif/strip/strip.png");
		assertEquals(Color.rgb(40, 180, 40), strip.GetBmp().getPixel(70, 10));
		// The same path returns the same cached object.
		assertSame(strip, DrawController.DecodeBmp(context, "gif/strip/strip.png"));
		// Blank and missing paths give null instead of throwing.
		assertNull(DrawController.DecodeBmp(context, " "));
		assertNull(DrawController.DecodeBmp(context, "gif/none.png"));

		ControlTools.SaveFile(context, "saved.png", DrawController.BitmapToBytes(strip.GetBmp()));
		// With the assets flag off, the path is read from app files, here a PNG saved from the
		// strip.
		DrawController.IsAssetsFile = false;
		assertEquals(256, DrawController.DecodeBmp(context, "saved.png").GetBmp().getWidth());
		assertNull(DrawController.BytesToBimap(new byte[0]));

		SetDisplay();
		assertEquals(0.5f, ControlTools.GetSysScale(), 0f);
		// An image from a density folder gets its own scale, 1 here, instead of the 0.5 system
		// scale.
		assertEquals(1f, DrawController.DecodeBmp(context, "gif/dpi/dot.png", 1).GetScale(), 0f);

		Bitmap recycled = DrawController.CreateBmp(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap kept = DrawController.CreateBmp(4, 4, Bitmap.Config.ARGB_8888, false);
		// Cleanup recycles the decoded strip and only the bitmap created with recycling on, and it
		// empties the created list. The next decode then yields a new object.
		DrawController.GCCreatedBmps();
		assertTrue(strip.GetBmp() == null && recycled.isRecycled() && !kept.isRecycled());
		assertTrue(DrawController.customCreatedBmps.isEmpty());
		assertNotSame(strip, DrawController.DecodeBmp(context, "gif/strip/strip.png"));
	}

	@Test
	public void DrawMeInListOrderAndFixedXY() {
		MovieClip red = RectClip(Color.RED, 0, 0);
		MovieClip blue = RectClip(Color.BLUE, 10, 0);
		// Blue is registered later, so it is drawn over red where the two overlap.
		assertEquals(Color.BLUE, Render().getPixel(15, 5));
		assertEquals(Color.RED, Render().getPixel(5, 5));

		blue.MoveImg(0, 0);
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The canvas is shifted 50 px. Red, which is fixed, stays at its own spot, while blue,
		// which is fixed and also canvas-moving, appears 50 px to the right.
		canvas.translate(50, 0);
		DrawController.CanvasTranslateX = 50;
		red.isFixedXY = true;
		blue.isFixedXY = true;
		blue.isCanvasMove = true;
		DrawController.DrawMe(view, canvas);
		assertEquals(Color.RED, bmp.getPixel(5, 5));
		assertEquals(Color.BLUE, bmp.getPixel(55, 5));

		DrawController.CanvasTranslateX = 0;
		// Removing blue uncovers red. Removing the view's whole list draws nothing and clears
		// red's images.
		DrawController.LogoutDrawMeCtl(blue);
		assertEquals(Color.RED, Render().getPixel(15, 5));
		DrawController.LogoutDrawObject(view);
		assertEquals(0, Render().getPixel(5, 5));
		assertNull(red.imgs);

		// Rotated and shaking clips must not stop the others, including a fixed one, from being
		// drawn. Resetting the rotation still leaves the fixed clip in place.
		MovieClip turnedAndShaken = RectClip(Color.RED, 0, 0);
		turnedAndShaken.Rotate(90, 0, 0);
		turnedAndShaken.PlayShake(90, 100000);
		RectClip(Color.GREEN, 60, 60);
		MovieClip turnedCanvas = RectClip(Color.BLUE, 40, 10);
		turnedCanvas.isCanvasMove = true;
		turnedCanvas.Rotate(90, 0, 0);
		RectClip(Color.YELLOW, 0, 70).isFixedXY = true;
		Bitmap drawn = Render();
		assertTrue(drawn.getPixel(65, 65) == Color.GREEN && drawn.getPixel(5, 75) == Color.YELLOW);
		turnedCanvas.Rotate(0, 0, 0);
		assertEquals(Color.YELLOW, Render().getPixel(5, 75));
	}

	@Test
	public void DepthReordersAndClamps() throws Exception {
		Object a = "a", b = "b", c = "c";
		for (Object o : new Object[]{a, b, c}) {
			DrawController.RegDrawObject(view, o);
		}
		ArrayList<Object> list = DrawController.DrawMeObjects.get(view);
		// Moving to the top puts an object at the end of the list, which is drawn last. Moving up
		// at the top or down at the bottom does nothing.
		DrawController.setDepthTop(view, a);
		assertEquals(Arrays.asList(b, c, a), list);
		DrawController.setDepthUp(view, a);
		assertEquals(Arrays.asList(b, c, a), list);
		DrawController.setDepthDown(view, a);
		assertEquals(Arrays.asList(b, a, c), list);
		DrawController.setDepthBottom(view, c);
		assertEquals(Arrays.asList(c, b, a), list);
		DrawController.setDepthDown(view, c);
		assertEquals(Arrays.asList(c, b, a), list);
		DrawController.setDepthUp(view, c);
		assertEquals(Arrays.asList(b, c, a), list);
		// The ByObj calls place the first object just above or just below the second.
		DrawController.setDepthUpByObj(view, a, b);
		assertEquals(Arrays.asList(b, a, c), list);
		DrawController.setDepthDownByObj(view, b, c);
		assertEquals(Arrays.asList(a, b, c), list);
		DrawController.setDepthUpByObj(view, a, b);
		assertEquals(Arrays.asList(b, a, c), list);
		DrawController.setDepthDownByObj(view, c, a);
		assertEquals(Arrays.asList(b, c, a), list);

		// Two threads moving objects at once still leave each object in the list once.
		for (int i = 0; i < 100; i++) {
			DrawController.RegDrawObject(view, i);
		}
		// Concurrent moves of two objects must keep all 103 entries, each exactly once.
		Thread other = new Thread(() -> {
			for (int i = 0; i < 5000; i++) {
				DrawController.setDepth(view, b, i % 100, false);
			}
		});
		other.start();
		for (int i = 0; i < 5000; i++) {
			DrawController.setDepth(view, a, i % 100);
		}
		other.join();
		assertTrue(list.size() == 103 && list.containsAll(Arrays.asList(a, b, c, 0, 99)));
	}

	@Test
	public void ScreenshotsSavedAsJpeg() {
		RectClip(Color.RED, 0, 0);
		// A full-view screenshot is returned and saved as a JPEG in app files. Saved pixels are
		// checked against ranges because JPEG is lossy.
		Bitmap shot = DrawController.Screenshots(view, "shot.jpg");
		assertEquals(100, shot.getWidth());
		Bitmap saved = DrawController.BytesToBimap(ControlTools.ReadFile(context, "shot.jpg"));
		assertTrue(Color.red(saved.getPixel(10, 10)) > 200 && Color.green(saved.getPixel(10, 10)) < 50);
		assertTrue(Color.alpha(saved.getPixel(50, 50)) == 255 && Color.red(saved.getPixel(50, 50)) < 50);

		Bitmap small = DrawController.Screenshots(view, "small.jpg", new Rect(0, 0, 50, 25));
		assertEquals(50, small.getWidth());
		assertEquals(Color.RED, small.getPixel(5, 2));
		assertEquals(50, DrawController.BytesToBimap(ControlTools.ReadFile(context, "small.jpg")).getWidth());
		assertFalse(DrawController.SaveBmpToPhone(context, shot, ""));
	}

	@Test
	public void ControllerThreadRunsPausesAndCloses() throws Exception {
		MovieClip mc = new MovieClip(view);
		mc.InitIt(view);
		mc.AddFrames(Color.RED, 0, 0, 20, 20, 20);
		mc.AddFrames(Color.GREEN, 0, 0, 20, 20, 20);
		shadowOf(view).clearWasInvalidated();
		// Playing advances frames on the loop thread and invalidates the view.
		mc.Play(false);
		assertTrue(Poll(() -> mc.GetCurFrame() == 1 && shadowOf(view).wasInvalidated()));

		// While paused, the frame must stay the same across 150 ms.
		DrawController.PauseMe();
		Thread.sleep(50);
		int frame = mc.GetCurFrame();
		Thread.sleep(150);
		assertEquals(frame, mc.GetCurFrame());
		DrawController.ResumeMe();
		assertTrue(Poll(() -> mc.GetCurFrame() != frame));

		// A clip with 600 ms frames still shows frame 0 after 250 ms, so an extra ResumeMe must
		// not make it skip ahead.
		MovieClip slow = new MovieClip(view);
		slow.InitIt(view);
		slow.AddFrames(Color.RED, 0, 0, 20, 20, 600);
		slow.AddFrames(Color.GREEN, 0, 0, 20, 20, 600);
		slow.Play(false);
		Thread.sleep(50);
		DrawController.ResumeMe();
		Thread.sleep(200);
		assertEquals(0, slow.GetCurFrame());
		assertTrue(Poll(() -> slow.GetCurFrame() == 1));

		DrawController.LogoutMView(mc);
		assertTrue(Poll(() -> !DrawController.MViews.contains(mc)));
		// Clips registered while the controller thread takes in the queue are all taken in. They
		// come about 2 microseconds apart, so most land while the queue is being emptied.
		MovieClip again = new MovieClip(view);
		List<MovieClip> many = new ArrayList<>();
		for (int i = 0; i < 100000; i++) {
			if (i % 100 == 0) {
				many.add(new MovieClip(view));
			}
			DrawController.CtlRun(i % 100 == 0 ? many.get(many.size() - 1) : again);
			for (long t = System.nanoTime(); System.nanoTime() - t < 2000; ) {
			}
		}
		// Every hundredth registration uses a new clip, and all of these must end up in the loop's
		// list.
		assertTrue(Poll(() -> DrawController.MViews.containsAll(many)));

		Thread old = (Thread) Get(DrawController.class, "ctlThread");
		// Close ends the loop thread, and a later CtlRun starts a new thread that runs the clip
		// again.
		DrawController.Close();
		old.join(2000);
		assertFalse(old.isAlive());
		DrawController.CtlRun(mc);
		Thread fresh = (Thread) Get(DrawController.class, "ctlThread");
		assertTrue(fresh != old && fresh.isAlive());
		assertTrue(Poll(() -> mc.GetCurFrame() != frame));
	}

	@Test
	public void FrameSoundsPlayedWhenShown() throws Exception {
		MovieClip mc = new MovieClip(view);
		mc.InitIt(view);
		// Two frames in a row carry sound 5, and the pool records only one playback of it.
		for (int sound : new int[]{5, 5, 7}) {
			mc.AddFrames(Color.RED, 0, 0, 10, 10, 20, sound);
		}
		mc.Play(true);
		assertTrue(Poll(() -> Get(ControlTools.class, "sndPool") != null
				&& shadowOf((android.media.SoundPool) Get(ControlTools.class, "sndPool")).wasResourcePlayed(7)));
		ShadowSoundPool pool = shadowOf((android.media.SoundPool) Get(ControlTools.class, "sndPool"));
		assertEquals(1, pool.getResourcePlaybacks(5).size());

		pool.clearPlayed();
		// With frame sounds off, replaying the clip to the end plays nothing.
		DrawController.PlaySoundOn = false;
		mc.GotoAndPlay(0);
		Render();
		assertTrue(Poll(() -> mc.CheckPlayOver()));
		Thread.sleep(100);
		assertFalse(pool.wasResourcePlayed(5) || pool.wasResourcePlayed(7));

		DrawController.PlaySoundOn = true;
		// With sounds back on, starting at frame 2 plays only that frame's sound.
		mc.GotoAndPlay(2);
		assertTrue(Poll(() -> pool.wasResourcePlayed(7)));
		assertFalse(pool.wasResourcePlayed(5));
	}
}
