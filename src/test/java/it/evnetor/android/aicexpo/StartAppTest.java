/*
 * Launches Home the way the README's start does. It runs the looper for about a second so
 * background work can post back, including the update check when the local server is up. The test
 * gathers the visible texts of the screen and of the "Warning" dialog and prints them. It draws
 * both into target/home.png, or into the buildDir property's folder, with the dialog centred.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches Home (with the AicMobileApp of the manifest), prints what the screen
 * shows and writes target/home.png. With the stand-in server running, the start's update check
 * reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void start() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// 50 rounds of idle and a 20 ms sleep give background threads about a second to post their
		// results to the main looper.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View screen = home.getWindow().getDecorView();
		// The warning dialog has its own window, so its decor view is drawn and collected
		// separately from the screen.
		View warnings = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Warning")).getDialog().getWindow().getDecorView();

		StringBuilder shown = new StringBuilder();
		collect(screen, shown);
		collect(warnings, shown);
		System.out.println("Home shows:" + shown);

		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		screen.draw(canvas);
		// The dialog is centred on the screen: a 480 px wide screen and a 320 px dialog give an x
		// offset of 80.
		canvas.translate((screen.getWidth() - warnings.getWidth()) / 2f, (screen.getHeight() - warnings.getHeight()) / 2f);
		warnings.draw(canvas);
		File png = new File(System.getProperty("buildDir", "target"), "home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// For PNG the quality argument is ignored, since the format is lossless.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
		assertTrue(shown.toString().contains(home.getText(R.string.home_map)));
		assertTrue(png.length() > 0);
	}

	private static void collect(View v, StringBuilder out) {
		// GONE or INVISIBLE views are skipped with all their children. Visible non-empty texts are
		// appended depth-first, each on its own bracketed line.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
