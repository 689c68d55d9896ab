package cn.valnerel.android.example;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import cn.valnerel.android.controls.ControlTools;
import cn.valnerel.android.controls.DrawController;
import cn.valnerel.android.controls.MovieClip;
import cn.valnerel.android.controls.NumberClip;
import cn.valnerel.android.controls.TextDrawer;

/**
 * The app's part: a View whose onDraw hands its canvas to DrawController, with a clip that plays and
 * moves, a number and a line of text on it.
 */
public class ExampleActivity extends Activity {
	public View view;
	public MovieClip clip;
	public int score = 2026;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				DrawController.DrawMe(this, canvas);
			}
		};
		setContentView(view);
		ControlTools.setSysDisplay(getWindowManager().getDefaultDisplay(), 320, 470);
		// the art is in assets/gif: strip/strip.png, four 64 x 64 frames side by side, and num.png
		DrawController.defExt = ".png";

		clip = new MovieClip(view);
		clip.InitIt(view, "strip", 4, 300);
		clip.Play(false);
		clip.Move(0, 20, 200, 20, 2);

		NumberClip number = new NumberClip(view);
		number.InitIt(view, "num");
		number.imgY = 80;
		number.SetNum(score);

		TextDrawer text = new TextDrawer(view);
		text.imgY = 120;
		text.SetText("Hello from DrawController");
	}
}
