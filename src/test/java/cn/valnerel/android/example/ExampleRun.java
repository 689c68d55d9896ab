/*
 * Builds ExampleActivity in Robolectric and lets real time pass while running the main looper, so
 * the clip advances. It then prints the clip's frame and position and the score, saves a
 * screenshot of the view as target/example.png, and closes DrawController.
 */
package cn.valnerel.android.example;

import android.graphics.Bitmap;

import cn.valnerel.android.controls.DrawController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/** Runs the example in Robolectric: mvn -q test -Dtest=ExampleRun */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void Run() throws Exception {
		// setup runs onCreate, which starts the clip playing and moving.
		ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// about a second, and on until the looping clip is past its first frame
		for (int i = 0; i < 100 || (app.clip.GetCurFrame() == 0 && i < 300); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("clip frame " + app.clip.GetCurFrame() + " at " + app.clip.imgX + "," + app.clip.imgY
				+ "; number shown " + app.score);
		Bitmap shot = DrawController.Screenshots(app.view, "example.jpg");
		// The returned bitmap is written out as PNG, whatever name was given to Screenshots.
		try (FileOutputStream out = new FileOutputStream("target/example.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/example.png, " + shot.getWidth() + " x " + shot.getHeight());
		DrawController.Close();
	}
}
