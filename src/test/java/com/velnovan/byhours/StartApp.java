package com.velnovan.byhours;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velnovan.byhours.gui.WalkThroughActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher under Robolectric with the stand-in
 * server up, as a first launch would, through the walkthrough to the home tab. It prints each
 * screen it reaches and writes its screenshot to target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shots;

	@Test
	public void start() throws IOException {
		AppDriver.prepare(true);
		Activity screen = AppDriver.launch();
		show(screen);
		// Only a first launch starts on the walkthrough; a later one opens the tabs directly.
		if (screen instanceof WalkThroughActivity) {
			AppDriver.click(screen, R.id.WalkThroughActivity_btnClose);
			screen = AppDriver.follow(screen);
		}
		FragmentActivity tabs = (FragmentActivity) screen;
		AppDriver.waitFor("home tab", () -> AppDriver.shown(tabs) != null);
		show(tabs);
	}

	private void show(Activity activity) throws IOException {
		String name = activity.getClass().getSimpleName();
		if (activity instanceof FragmentActivity) {
			Fragment fragment = AppDriver.shown((FragmentActivity) activity);
			if (fragment != null) {
				name += "-" + fragment.getClass().getSimpleName();
			}
		}
		View root = activity.getWindow().getDecorView();
		// Measured and laid out at a fixed 480x800 so every screenshot has the same size, matching
		// the bitmap below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The counter prefixes each file name, so the files sort in the order the screens were
		// reached.
		File file = new File(dir, (++shots) + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless; the quality value is ignored for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + name + " -> " + file);
	}
}
