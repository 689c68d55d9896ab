/*
 * Drives MovieClip with fixed elapsed times through CycleRun, and checks what it draws by
 * rendering the shared test view into a 100 x 100 bitmap. Each listener appends a short tag to one
 * events list, so a test checks the order of callbacks by comparing that list. Tick idles the main
 * looper after every cycle, so callbacks queued there are in the list before the next assertion.
 */
package cn.valnerel.android.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The controller thread is paused here: timing rules are driven by CycleRun with fixed times. */
public class MovieClipTest extends TestBase {
	/**
	 * Tags in firing order: P plus frame for play over, M plus index for move over, S plus index
	 * for script, D plus frame for delay, and C plus the command's fields.
	 */
	private final List<String> events = new ArrayList<>();
	private MovieClip mc;

	@Before
	public void NewClip() {
		// With the controller paused, only Tick advances the clip, and the fixed-time checks below
		// depend on that.
		DrawController.PauseMe();
		mc = new MovieClip(view);
		mc.setOnMovieEventListener(new OnMovieEventListener() {
			public void onPlayOver(MovieClip m, int frame) {
				events.add("P" + frame);
			}

			public void onMoveOver(MovieClip m, int move) {
				events.add("M" + move);
			}
		});
		mc.setOnMovieScriptEventListener((m, msIndex) -> events.add("S" + msIndex));
		mc.setOnMovieDelayEventListener((m, frame) -> events.add("D" + frame));
		// obj is followed directly by the main-looper check, so "C0,0,0,truetrue" reads type 0,
		// args 0 and 0, obj true, run on the main looper.
		mc.setOnMovieCmdExecEventListener((m, type, arg1, arg2, obj) ->
				events.add("C" + type + "," + arg1 + "," + arg2 + "," + obj + (Looper.myLooper() == Looper.getMainLooper())));
	}

	/** A clip of rectangle frames, 100 ms each, red, green, blue, ... */
	private void RectFrames(int count) {
		mc.InitIt(view);
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		for (int i = 0; i < count; i++) {
			// Each frame is 10 x 10 and lasts 100 ms, and its flag name is f plus its index; count
			// must be at most 4, the length of colors.
			mc.AddFrames(Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]), 10, 10, 100, "f" + i);
		}
	}

	/** One 10 x 10 red bitmap frame at (30, 30), its top left 5 x 5 transparent, the right half blue. */
	private void BitmapFrame() {
		Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				// At (30, 30) the transparent corner covers screen x and y 30 to 34, red covers x
				// 30 to 34 with y 35 to 39, and blue covers x 35 to 39.
				bmp.setPixel(x, y, x < 5 && y < 5 ? 0 : x >= 5 ? Color.BLUE : Color.RED);
			}
		}
		mc.InitIt(view);
		mc.AddFrames(new GBitmap(bmp));
		mc.MoveImg(30, 30);
	}

	/** A move script through the given x values at y 60. */
	private ArrayList<MoveScript> Path(int... xs) {
		ArrayList<MoveScript> path = new ArrayList<>();
		for (int x : xs) {
			MoveScript ms = new MoveScript();
			ms.X = x;
			ms.Y = 60;
			path.add(ms);
		}
		return path;
	}

	private void Tick(int... times) {
		for (int t : times) {
			// Each time is passed as elapsed milliseconds, and the looper is then idled so posted
			// callbacks run before the next time.
			mc.CycleRun(t);
			ShadowLooper.idleMainLooper();
		}
	}

	private int Pixel(int x, int y) {
		// Draws a fresh frame on every call, so each lookup shows the clip as it is at that
		// moment.
		return Render().getPixel(x, y);
	}

	@Test
	public void FramesFromStripFilesAndRectangles() {
		SetDisplay();
		DrawController.defExt = ".png";
		assertTrue(mc.InitIt(view, "strip", 4));
		// A second InitIt on a loaded clip returns false, and the frame count below stays at 4.
		assertFalse(mc.InitIt(view, "strip", 2));
		assertEquals(4, mc.imgs.size());
		assertEquals(32, mc.getW());
		assertEquals(64, mc.getTureH());
		// Frames sit side by side in the strip, so frame 2 starts at 2 x 64 = 128.
		assertEquals(128, mc.GetMovieImg(2).GetSrcRect().left);
		mc.GotoAndStop(1);
		assertEquals(Color.rgb(40, 180, 40), Pixel(30, 30));
		mc.EditFramesSrcRect(96, 0, 32, 32, true);
		assertEquals(Color.rgb(230, 200, 30), Pixel(30, 30));
		// Passing false leaves getW at 32 and the frame scale at 1.
		mc.EditFramesSrcRect(0, 0, 16, 32, false);
		assertEquals(32, mc.getW());
		assertEquals(1f, mc.GetMovieImg(1).GetScale(), 0);

		MovieClip files = new MovieClip(view);
		files.movieImgMode = DrawController.MOVIEIMG_MODE_ALONE;
		assertTrue(files.InitIt(view, "dot", 2));
		assertEquals(Color.rgb(0, 200, 200), files.GetMovieImgBmp(1).getPixel(0, 0));
		// A path given to AddFrames adds the whole strip, 256 wide, as a single frame named whole.
		files.AddFrames("gif/strip/strip.png", "whole");
		assertEquals(256, files.GetMovieImg("whole").GetBmp().getWidth());

		MovieClip fitted = new MovieClip(view);
		fitted.InitIt(view, 40, 20);
		// With isFitXY the frame is stretched over the 40 x 20 area from the top left whatever
		// MoveImg sets, so (39, 19) is colored while (45, 10), past x 40, stays clear.
		fitted.isFitXY = true;
		fitted.AddFrames("gif/dot/dot0.png");
		fitted.MoveImg(50, 50);
		assertEquals(4, fitted.getW());
		assertEquals(8, fitted.getTureW());
		assertEquals(Color.rgb(200, 0, 200), Pixel(39, 19));
		assertEquals(0, Pixel(45, 10));

		MovieClip rect = new MovieClip(view);
		// Line points are relative to the clip, so y 20.5 at imgY 60 lands on screen row 80, below
		// the 10 x 5 rectangle; after the edit to 30.5 the line lands on row 90.
		rect.InitIt(view, 0, 0, 255, 10, 5, new float[]{0, 20.5f, 60, 20.5f}, 255, 0, 0);
		rect.MoveImg(0, 60);
		assertTrue(rect.getTureW() == 10 && rect.getTureH() == 5);
		assertEquals(Color.BLUE, Pixel(5, 62));
		assertEquals(Color.RED, Pixel(30, 80));
		rect.EditFramesLines(0, new float[]{0, 30.5f, 60, 30.5f}, 0, 255, 0);
		assertEquals(Color.GREEN, Pixel(30, 90));
	}

	@Test
	public void FlagsAndRemoveFrames() {
		RectFrames(4);
		// Flags map a frame's name to its index, so f2 maps to 2.
		assertEquals(Integer.valueOf(2), mc.frameFlags.get("f2"));
		mc.SetFramesSound("f1", 9);
		assertEquals(9, mc.imgs.get(1).SoundId);
		mc.GotoAndStop(3);
		// Removing f1 shifts later frames down: f2 becomes 1 and f3 becomes 2, and the current
		// frame, 3 before the removal, reads 0.
		mc.RemoveFrames("f1");
		assertEquals(3, mc.imgs.size());
		assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(mc.frameFlags.get("f0"), mc.frameFlags.get("f2"), mc.frameFlags.get("f3")));
		assertFalse(mc.frameFlags.containsKey("f1"));
		assertEquals(0, mc.GetCurFrame());
		assertEquals(255, mc.imgs.get(1).Blue);
		assertEquals(255, mc.imgs.get(2).Green);
	}

	@Test
	public void PlayOneshotLoopedAndGoto() {
		RectFrames(3);
		mc.Play();
		// Play called on the main thread fires its command callback at once, before any tick.
		assertEquals(Arrays.asList("C0,0,0,truetrue"), events);
		events.clear();
		Tick(10, 100, 100);
		assertEquals(2, mc.GetCurFrame());
		Tick(99);
		assertTrue(events.isEmpty());
		// Frame 2 runs its full 100 ms, as 99 then 1, and only the following tick reports play
		// over as P2.
		Tick(1, 100);
		assertEquals(Arrays.asList("P2"), events);
		assertTrue(mc.CheckPlayOver() && !mc.isRuning());

		mc.Play(false);
		Tick(10, 100);
		assertEquals(0, mc.GetCurFrame());
		mc.GotoAndStop("f1");
		Tick(100, 100);
		assertEquals(1, mc.GetCurFrame());
		mc.GotoAndPlay("f0", false);
		Tick(100);
		assertEquals(0, mc.GetCurFrame());
		Render();
		Tick(100, 100, 100, 100);
		assertEquals(0, mc.GetCurFrame());
		mc.GotoAndPlayTo("f1", "f2", false);
		Render();
		Tick(100, 100);
		assertEquals(1, mc.GetCurFrame());
		mc.GotoAndPlayTo(0, 1, true);
		Render();
		Tick(100, 100, 100);
		assertEquals(1, mc.GetCurFrame());
		mc.Stop();
		assertFalse(mc.isRuning());
	}

	@Test
	public void CommandFromAnotherThreadReachesMainLooper() throws Exception {
		RectFrames(3);
		// Called off the main thread, the command is queued, so nothing fires until the main
		// looper runs it.
		Thread other = new Thread(() -> mc.GotoAndPlayTo(0, 2, false, false));
		other.start();
		other.join();
		assertTrue(events.isEmpty());
		ShadowLooper.idleMainLooper();
		// Type 4 with args 0 and 2 and obj false, run on the main looper; afterwards the first
		// command slot reads not busy.
		assertEquals(Arrays.asList("C4,0,2,falsetrue"), events);
		assertFalse(ControlTools.ExecCmdArgsList[0].isBusy);
	}

	@Test
	public void LookChangesDrawnPixels() {
		BitmapFrame();
		assertEquals(Color.RED, Pixel(32, 37));
		assertEquals(0, Pixel(32, 32));
		assertEquals(0, Pixel(42, 42));
		mc.ScaleImg(2);
		// Scaling by 2 from the top left makes the frame 20 x 20, so (47, 47) maps back to bitmap
		// pixel (8, 8), which is blue.
		assertEquals(Color.BLUE, Pixel(47, 47));
		mc.ScaleImg(1);
		mc.StretchBitX(2);
		// Stretching x by 2 widens the frame to 20 while its height stays 10, so (47, 37) maps to
		// (8, 7), blue, and y 41 lies below the frame.
		assertEquals(Color.BLUE, Pixel(47, 37));
		assertEquals(0, Pixel(47, 41));
		mc.StretchBitX(1);
		mc.Rotate(180, 5, 5);
		// A 180 degree turn about (5, 5) sends screen (37, 32) to bitmap (3, 8), red, and (37, 37)
		// to (3, 3), transparent.
		assertEquals(Color.RED, Pixel(37, 32));
		assertEquals(0, Pixel(37, 37));
		mc.Rotate(0);
		mc.ChangeImgAlpha(128);
		assertEquals(128, Color.alpha(Pixel(32, 37)), 1);
		mc.ChangeImgAlpha(255);
		mc.setVisibility(true);
		// setVisibility(true) leaves the frame undrawn, so the red pixel reads 0.
		assertEquals(0, Pixel(32, 37));
		mc.setVisibility(false);

		MovieClip follower = new MovieClip(view);
		follower.InitIt(view, 0, 255, 0, 4, 4);
		// The follower copies mc's position, rotation and current shake angle, and after two
		// renders it reads 30, 30, 30 degrees and 5.
		follower.SynImgX(mc);
		follower.SynImgY(mc);
		follower.SynRotateDegrees(mc);
		follower.SynShakeRadian(mc);
		mc.Rotate(30, 0, 0);
		mc.PlayShake(5, 50);
		Render();
		Render();
		assertTrue(follower.imgX == 30 && follower.imgY == 30 && follower.imgDegrees == 30 && follower.curShakeRadian == 5);

		mc.isFitXY = true;
		mc.MoveImg(0, 0);
		mc.ScaleImg(3);
		// In fit mode, MoveImg and ScaleImg leave imgX at 30 and the scale at 1.
		assertTrue(mc.imgX == 30 && mc.imgScale == 1);
		shadowOf(view).clearWasInvalidated();
		DrawController.IsVerticalSync = false;
		// With vertical sync off, ExecDraw invalidates the view itself, and the shadow records
		// that.
		mc.ExecDraw();
		assertTrue(shadowOf(view).wasInvalidated());
	}

	@Test
	public void MoveAlongLineEndsOnTarget() {
		RectFrames(1);
		mc.Move(0, 0, 30, 40, 10);
		List<String> path = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			Tick(20);
			path.add(mc.imgX + "," + mc.imgY);
		}
		// Each 20 ms tick advances 10 along the 3-4-5 line, which is 6 in x and 8 in y, so the
		// fifth tick lands on (30, 40) exactly.
		assertEquals(Arrays.asList("6,8", "12,16", "18,24", "24,32", "30,40"), path);
		assertFalse(events.contains("M4"));
		Tick(20);
		// The move-over tag M4 arrives one tick after the clip reaches its target.
		assertTrue(events.contains("M4") && mc.CheckMoveOver());

		mc.Move(0, 0, 30, 40, 10, 1f, 2.3f, 0, 255, null, null);
		for (int i = 0; i < 8; i++) {
			Tick(20);
		}
		assertTrue(mc.imgX == 30 && mc.imgY == 40 && mc.imgScale == 2.3f && mc.imgAlpha == 255);
		mc.Move(30, 40, 32, 40, 10, 255, 128);
		Tick(20, 20);
		assertTrue(mc.imgX == 32 && mc.imgAlpha == 128);

		ArrayList<MoveScript> loop = Path(1, 2);
		mc.Move(loop, false);
		List<Integer> xs = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			Tick(20);
			xs.add(mc.imgX);
		}
		// Looping through x 1 and 2, each pass holds the end point for one extra tick before
		// starting again.
		assertEquals(Arrays.asList(1, 2, 2, 1, 2, 2), xs);

		mc.Stop();
		// Stop leaves the caller's script list at its two entries.
		assertEquals(2, loop.size());
		mc.ScaleAnimation(1f, 2f, 3);
		for (int i = 0; i < 5; i++) {
			Tick(20);
		}
		assertEquals(2f, mc.imgScale, 0);
		mc.AlphaAnimation(255, 55, 4);
		for (int i = 0; i < 6; i++) {
			Tick(20);
		}
		assertEquals(55, mc.imgAlpha);

		mc.Stop();
		ArrayList<MovieScript> chained = new ArrayList<>();
		for (ArrayList<MoveScript> steps : Arrays.asList(Path(10, 20), Path(30, 40, 50))) {
			MovieScript ms = new MovieScript();
			ms.Type = 3;
			ms.EndType = 3;
			ms.MoveType = 1;
			ms.MoveScripts = steps;
			chained.add(ms);
		}
		mc.ExecMovieScript(chained);
		List<Integer> visited = new ArrayList<>(Arrays.asList(mc.imgX));
		for (int i = 0; i < 12; i++) {
			Tick(20);
			if (mc.imgX != visited.get(visited.size() - 1)) {
				visited.add(mc.imgX);
			}
		}
		// visited records x only when it changes, and is cut at the first 10 because the clip
		// starts wherever the last animation left it.
		assertEquals(Arrays.asList(10, 20, 30, 40, 50), visited.subList(visited.indexOf(10), visited.size()));
	}

	@Test
	public void MovieScriptStepsInOrder() {
		RectFrames(2);
		ArrayList<MovieScript> script = new ArrayList<>();
		// Rows are Type, EndType, PlayType and MoveType; only the second row, added while the list
		// holds one entry, gets MoveX 20.
		int[][] steps = {{2, 2, 1, 0}, {3, 3, 0, 3}, {1, 1, 4, 3}, {0, 0, 0, 0}};
		for (int[] s : steps) {
			MovieScript ms = new MovieScript();
			ms.Type = s[0];
			ms.EndType = s[1];
			ms.PlayType = s[2];
			ms.MoveType = s[3];
			ms.MoveX = script.size() == 1 ? 20 : 0;
			ms.Speed = 10;
			script.add(ms);
		}
		mc.ExecMovieScript(script);
		for (int i = 0; i < 40 && !events.contains("S3"); i++) {
			Tick(20);
		}
		events.removeIf(e -> e.startsWith("C"));
		// Once the C tags are dropped, play-over and move-over tags appear in step order, followed
		// by S3 when the fourth step is reached.
		assertEquals(Arrays.asList("P1", "M1", "M1", "P1", "S3"), events);
		assertEquals(0, mc.imgX);
		assertEquals(4, script.size());

		MovieScript range = new MovieScript();
		range.Type = 1;
		range.EndType = 1;
		range.PlayType = 6;
		range.MoveType = 3;
		range.MoveX = 10;
		range.Speed = 10;
		events.clear();
		mc.ExecMovieScript(new ArrayList<>(Arrays.asList(range)));
		for (int i = 0; i < 40 && !events.contains("S1"); i++) {
			Tick(20);
		}
		mc.Play(true);
		Tick(100, 100, 100);
		events.removeIf(e -> !e.startsWith("S"));
		// The clip plays on after the range script, yet S1 appears only once.
		assertEquals(Arrays.asList("S1"), events);

		events.clear();
		mc.ExecMovieScript(new ArrayList<>());
		// An empty script reports S0 at once, without any tick.
		assertEquals(Arrays.asList("S0"), events);
	}

	@Test
	public void ScrollWrapsAndStops() {
		BitmapFrame();
		mc.PlayScroll(0, 5);
		Tick(20);
		// Direction 0 shifts the image left by 5 per tick and wraps: screen x 31 shows bitmap x 6
		// (blue), and x 36 shows x 1 wrapped from 11 (red).
		assertEquals(Color.BLUE, Pixel(31, 37));
		assertEquals(Color.RED, Pixel(36, 37));
		mc.PauseScroll();
		Tick(20);
		mc.PlayScroll(0, 5);
		Tick(20);
		// The pause kept the offset at 5, so one more tick makes 10, a full wrap, and x 31 is red
		// again.
		assertEquals(Color.RED, Pixel(31, 37));
		mc.PlayScroll(0, 5);
		Tick(20);
		mc.StopScroll();
		// StopScroll puts the image back unshifted.
		assertEquals(Color.BLUE, Pixel(37, 37));
		assertEquals(Color.RED, Pixel(32, 37));
		mc.PlayScroll(1, 5);
		Tick(20);
		// Direction 1 shifts the other way, so (32, 37) shows blue and (37, 37) shows red.
		assertTrue(Pixel(32, 37) == Color.BLUE && Pixel(37, 37) == Color.RED);
		mc.StopScroll();
		mc.PlayScroll(3, 5);
		Tick(20);
		// Direction 3 shifts vertically, so (32, 32) picks up a red pixel from the lower half.
		assertEquals(Color.RED, Pixel(32, 32));
		mc.StopScroll();

		Bitmap strip = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		strip.eraseColor(Color.GREEN);
		mc.AddFrames(new GBitmap(strip));
		mc.GotoAndStop(1);
		mc.EditFramesSrcRect(1, 10, 0, 10, 10, true);
		mc.PlayScroll(0, 5);
		Tick(20);
		assertEquals(Color.GREEN, Pixel(38, 35));
	}

	@Test
	public void ShakeFlipsAndStops() {
		BitmapFrame();
		mc.PlayShake(10, 50);
		List<Float> angles = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			Tick(25);
			angles.add(mc.curShakeRadian);
		}
		// The sign flips every 50 ms, so four 25 ms ticks read 10, -10, -10, 10.
		assertEquals(Arrays.asList(10f, -10f, -10f, 10f), angles);
		mc.StopShake();
		Tick(25);
		// StopShake brings the angle back to 0 on the next tick.
		assertEquals(0f, mc.curShakeRadian, 0);
	}

	@Test
	public void HitTests() {
		BitmapFrame();
		assertTrue(mc.CheckClickImg(35, 35));
		assertFalse(mc.CheckClickImg(45, 35));
		assertTrue(mc.CheckClickImg(31, 31));
		// Without the flag only the bounds count; with true the transparent pixel at (1, 1)
		// misses.
		assertFalse(mc.CheckClickImg(31, 31, true));
		assertTrue(mc.CheckClickImg(38, 38, true));

		MovieClip other = new MovieClip(view);
		other.InitIt(view, 0, 0, 0, 10, 10);
		other.MoveImg(35, 35);
		assertTrue(mc.CheckHitImg(other));
		other.MoveImg(41, 35);
		// mc spans x 30 to 39, so the other clip at x 41 no longer overlaps.
		assertFalse(mc.CheckHitImg(other));

		mc.Rotate(90, 0, 0);
		assertTrue(Color.alpha(Pixel(25, 35)) > 0);
		// Turning 90 degrees about the top left swings the frame to the left of x 30, so (25, 35)
		// is hit and (35, 35) no longer is.
		assertTrue(mc.CheckClickImg(25, 35));
		assertFalse(mc.CheckClickImg(35, 35));
		assertArrayEquals(new int[]{15, 60}, mc.GetImgXYPoint());
		// The pivot (30, 30) maps back to itself.
		assertArrayEquals(new float[]{30, 30}, mc.RestoreXYPoint(30, 30), 0);
		mc.Rotate(0);
		assertTrue(mc.CheckClickImg(40, 40, true));

		SetDisplay();
		Bitmap strip = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int x = 30; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				strip.setPixel(x, y, Color.GREEN);
			}
		}
		mc.AddFrames(new GBitmap(strip));
		mc.GotoAndStop(1);
		mc.EditFramesSrcRect(1, 10, 0, 10, 10, true);
		assertTrue(mc.CheckClickImg(37, 35, true));
		assertFalse(mc.CheckClickImg(33, 35, true));
	}

	@Test
	public void DelayFiresOnce() throws Exception {
		RectFrames(1);
		mc.ExecDelay(100);
		Tick(60);
		assertTrue(events.isEmpty());
		Tick(40, 200);
		// The delay fires once after 60 + 40 ms, and the extra 200 ms adds no second D0.
		assertEquals(Arrays.asList("D0"), events);

		MovieClip idle = new MovieClip(view);
		idle.InitIt(view);
		idle.setOnMovieDelayEventListener((m, frame) -> events.add("idle"));
		// With the controller resumed, its own thread runs the delay, so the test polls instead of
		// ticking.
		DrawController.ResumeMe();
		idle.ExecDelay(50);
		assertTrue(Poll(() -> events.contains("idle")));
	}

	@Test
	public void CloseReleasesFramesAndDrawing() {
		BitmapFrame();
		ControlBmp frame = mc.GetMovieImg(0);
		mc.Close();
		assertNull(mc.imgs);
		assertNull(frame.GetSrcRect());
		// Close also removes the clip from the view's draw list, so the next render draws nothing.
		assertFalse(DrawController.DrawMeObjects.get(view).contains(mc));
		assertEquals(0, Pixel(37, 37));
	}
}
