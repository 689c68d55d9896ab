/*
 * Base for the Robolectric control tests: before each test it stops two DrawController threads,
 * restores the non-final static fields of ControlTools and DrawController to a snapshot taken on
 * the first run, and builds a new view inside a new activity. That view draws through
 * DrawController, and the helpers read private fields, set the display, render the view into a
 * bitmap, and poll a condition.
 */
package cn.valnerel.android.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a View drawn through DrawController, and the library's static state put back
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	/**
	 * Static, so the snapshot is taken once and every later test restores the same values.
	 */
	private static Map<Field, Object> savedStatics;
	protected Context context;
	protected View view;
	protected Activity activity;

	@Before
	public void ResetStatics() throws Exception {
		// The threads are stopped before the restore so they cannot write statics afterwards; each
		// gets up to 2 s to finish.
		for (String name : new String[]{"ctlThread", "psThread"}) {
			Thread t = (Thread) Get(DrawController.class, name);
			if (t != null) {
				t.interrupt();
				t.join(2000);
			}
		}
		if (savedStatics == null) {
			savedStatics = new HashMap<>();
			for (Class<?> c : new Class<?>[]{ControlTools.class, DrawController.class}) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						savedStatics.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : savedStatics.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		context = RuntimeEnvironment.getApplication();
		view = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				DrawController.DrawMe(this, canvas);
			}
		};
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// At 100 x 100 the view matches the bitmaps Render draws into, and idling the looper runs
		// the pending setup work.
		activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
		ShadowLooper.idleMainLooper();
	}

	/** A private field's value: a static one when target is a class. */
	static Object Get(Object target, String name) {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// A static field is read with a null target.
			return f.get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void SetDisplay() {
		ControlTools.setSysDisplay(context.getSystemService(WindowManager.class).getDefaultDisplay(), 320, 470);
	}

	Bitmap Render() {
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	/** Waits up to 5 s for the condition, running the main looper's messages meanwhile. */
	static boolean Poll(BooleanSupplier cond) throws InterruptedException {
		// 500 tries with a 10 ms sleep between them give the 5 s limit.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			try {
				if (cond.getAsBoolean()) {
					return true;
				}
			} catch (RuntimeException e) {
				// read while the library's threads change it: try again
			}
			Thread.sleep(10);
		}
		return false;
	}
}
