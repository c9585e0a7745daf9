package com.zenroro.clock.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the launcher screen, presses its Settings button and opens the screen that it
 * started, then runs the wallpaper engine on the surface stand-in for about a second, saving each
 * as a PNG under target/screens/. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Loveclocklivewallpaper launcher = Robolectric.buildActivity(Loveclocklivewallpaper.class)
				.setup().get();
		save(launcher, "launcher.png");

		LinearLayout buttons = (LinearLayout) launcher.findViewById(R.id.adView).getParent();
		((Button) buttons.getChildAt(1)).performClick();
		Intent settings = shadowOf(launcher).getNextStartedActivity();
		// The started intent is reused so the screen opens as the launcher opened it.
		Activity preference = Robolectric.buildActivity(WallpaperPreference.class, settings)
				.setup().get();
		save(preference, "settings.png");

		WallpaperRun run = new WallpaperRun(480, 800);
		Thread.sleep(1000);
		// stop joins the drawing thread, so the saved bitmap is not drawn on while it is
		// compressed.
		run.stop();
		save(run.holder.bitmap, "wallpaper.png");
	}

	private static void save(Activity activity, String name) throws IOException {
		// The looper runs first so that pending layout is done and the decor view has its size.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		save(bitmap, name);
	}

	private static void save(Bitmap bitmap, String name) throws IOException {
		File file = new File("target/screens", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
