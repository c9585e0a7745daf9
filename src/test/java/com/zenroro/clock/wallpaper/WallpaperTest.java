/*
 * Runs the engine, renderer and drawing thread through WallpaperRun on a bitmap-backed holder,
 * then checks pixels of finished frames. Tests write settings into "wallpaperpreference" before or
 * during a run and wait for frames. Sampled pixels are compared with a placeholder drawable's
 * colour, decoded the way backgrounds are, allowing for rounding. The @After hook stops any run so
 * no drawing thread outlives its test. The last test calls Renderer directly to check recovery
 * from an out-of-memory error while loading.
 */
package com.zenroro.clock.wallpaper;

import static com.zenroro.clock.wallpaper.WallpaperRun.colorOf;
import static com.zenroro.clock.wallpaper.WallpaperRun.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	// On a 480 x 800 surface the panel is 195 high, drawn from y 48; its text rows end near y 124
	// (hour, minute), 175 (day, month, year) and 214 (weekday).
	private WallpaperRun run;

	/**
	 * Returns an editor on the file the renderer reads; callers must commit.
	 */
	private static SharedPreferences.Editor edit() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wallpaperpreference", 0)
				.edit();
	}

	@After
	public void stop() {
		// run stays null in tests that never start an engine.
		if (run != null) {
			run.stop();
		}
	}

	/** How many light text pixels a region of the frame holds. */
	private static int light(Bitmap frame, int x0, int y0, int x1, int y1) {
		// Counts pixels in [x0, x1) x [y0, y1) whose red, green and blue all exceed 150. This
		// finds clock text against the dark panel.
		int count = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int c = frame.getPixel(x, y);
				if (Color.red(c) > 150 && Color.green(c) > 150 && Color.blue(c) > 150) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void theThreadDrawsFramesWhileTheSurfaceLives() throws Exception {
		// The default background is back9. Three frames make sure the thread is drawing.
		run = new WallpaperRun(480, 800).frames(3);
		assertTrue(run.engine.visible);
		assertTrue(near(colorOf(R.drawable.back9), run.frame().getPixel(240, 700)));
		run.engine.onVisibilityChanged(false);
		assertFalse(run.engine.visible);

		// This joins the drawing thread, so the frame count must stay unchanged for the next 200
		// ms.
		run.engine.onSurfaceDestroyed(run.holder);
		int frames = run.holder.frames();
		Thread.sleep(200);
		assertEquals(frames, run.holder.frames());
	}

	@Test
	public void theChosenBackgroundFillsTheSurface() throws Exception {
		// "4" selects back5, one below the drawable's number.
		edit().putString("BackgroundPref", "4").commit();
		run = new WallpaperRun(480, 800).frames(2);
		Bitmap frame = run.frame();
		int back5 = colorOf(R.drawable.back5);
		// Four corners and one middle point show that the background covers the whole surface.
		for (int[] p : new int[][] { { 0, 0 }, { 479, 0 }, { 0, 799 }, { 479, 799 }, { 240, 500 } }) {
			assertTrue(near(back5, frame.getPixel(p[0], p[1])));
		}
	}

	@Test
	public void theClockPanelShowsTheTimeInTheChosenFont() throws Exception {
		run = new WallpaperRun(480, 800).frames(2);
		Bitmap frame = run.frame();
		// y 52 lies inside the dark panel, which starts at y 48; y 44 just above it must be
		// background.
		int panel = frame.getPixel(4, 52);
		assertTrue(Color.red(panel) < 80 && Color.green(panel) < 80 && Color.blue(panel) < 80);
		assertTrue(near(colorOf(R.drawable.back9), frame.getPixel(4, 44)));
		// Each box is x0, y0, x1, y1 around one text field: hour and minute; day, month and year;
		// weekday. Each box must hold more than 20 light pixels.
		int[][] slots = { { 60, 60, 180, 124 }, { 300, 60, 420, 124 }, { 60, 140, 180, 176 },
				{ 200, 140, 280, 176 }, { 300, 140, 420, 176 }, { 140, 184, 340, 216 } };
		for (int[] s : slots) {
			assertTrue(light(frame, s[0], s[1], s[2], s[3]) > 20);
		}

		// The earlier frame was copied, so some pixel in the weekday row must differ once the font
		// changes.
		edit().putString("FontPref", "0").commit();
		Bitmap other = run.frames(2).frame();
		boolean differs = false;
		for (int y = 184; y < 216 && !differs; y++) {
			for (int x = 100; x < 380 && !differs; x++) {
				differs = frame.getPixel(x, y) != other.getPixel(x, y);
			}
		}
		assertTrue(differs);
	}

	/** How far a colour has moved from the background toward the fog, or -1 if off that line. */
	private static float fogShare(int back, int fog, int pixel) {
		// Picks the channel where fog and background differ most, so that the division uses the
		// widest gap.
		int widest = 0;
		for (int shift = 8; shift <= 16; shift += 8) {
			if (Math.abs((fog >> shift & 0xff) - (back >> shift & 0xff))
					> Math.abs((fog >> widest & 0xff) - (back >> widest & 0xff))) {
				widest = shift;
			}
		}
		// The fraction along that channel. For example, back 40, fog 240 and pixel 90 gives t = 50
		// / 200 = 0.25.
		float t = (float) ((pixel >> widest & 0xff) - (back >> widest & 0xff))
				/ ((fog >> widest & 0xff) - (back >> widest & 0xff));
		// Every channel must lie within 4 of back + t x (fog - back); otherwise the pixel is not a
		// blend and -1 is returned.
		for (int shift = 0; shift <= 16; shift += 8) {
			float expected = (back >> shift & 0xff) + t * ((fog >> shift & 0xff) - (back >> shift & 0xff));
			if (Math.abs(expected - (pixel >> shift & 0xff)) > 4) {
				return -1;
			}
		}
		return t;
	}

	@Test
	public void fogFadesInIsWipedByADragAndReturnsWhenShown() throws Exception {
		// Fog style "1" draws fog2, again one below the drawable's number.
		edit().putBoolean("DustOnOffPref", true).putString("DustPref", "1").commit();
		run = new WallpaperRun(480, 800).frames(5);
		int back = colorOf(R.drawable.back9);
		int fog = colorOf(R.drawable.fog2);
		float early = fogShare(back, fog, run.frame().getPixel(240, 600));
		float later = fogShare(back, fog, run.frames(25).frame().getPixel(240, 600));
		// The fog fades in: its share grows over the next 25 frames.
		assertTrue(early >= 0 && later > early);

		// A drag from x 60 to x 420 along y 600 clears the fog there. A row off the drag keeps
		// fog, which keeps thickening.
		run.touch(MotionEvent.ACTION_DOWN, 60, 600);
		run.touch(MotionEvent.ACTION_MOVE, 420, 600);
		Bitmap wiped = run.frames(2).frame();
		assertTrue(near(back, wiped.getPixel(240, 600)));
		assertTrue(fogShare(back, fog, wiped.getPixel(240, 700)) > later);

		// Showing the wallpaper again reloads the fog, so after ten frames the wiped row matches
		// the untouched one.
		run.engine.onVisibilityChanged(false);
		run.engine.onVisibilityChanged(true);
		Bitmap shown = run.frames(10).frame();
		assertEquals(shown.getPixel(240, 700), shown.getPixel(240, 600));
		assertTrue(fogShare(back, fog, shown.getPixel(240, 600)) > 0);
	}

	@Test
	public void aChangedPreferenceIsDrawnFromTheNextFrame() throws Exception {
		run = new WallpaperRun(480, 800).frames(2);
		// Both changes arrive in one commit while the engine runs. With the clock off, the panel
		// area shows back13.
		edit().putString("BackgroundPref", "12").putBoolean("ClockOnOffPref", false).commit();
		Bitmap frame = run.frames(2).frame();
		int back13 = colorOf(R.drawable.back13);
		assertTrue(near(back13, frame.getPixel(4, 52)));
		assertTrue(near(back13, frame.getPixel(240, 100)));
	}

	@Test
	public void inLandscapeThePanelKeepsItsSizeInTheMiddle() throws Exception {
		// On an 800 x 480 surface, background shows left of the panel and below it, while y 24 at
		// x 284 is dark panel.
		run = new WallpaperRun(800, 480).frames(2);
		Bitmap frame = run.frame();
		int back = colorOf(R.drawable.back9);
		assertTrue(near(back, frame.getPixel(100, 50)));
		assertTrue(near(back, frame.getPixel(799, 479)));
		assertTrue(Color.red(frame.getPixel(284, 24)) < 80);
		assertTrue(near(back, frame.getPixel(284, 110)));
	}

	@Test
	public void aFrameThatRunsOutOfMemoryLoadingIsSkippedAndTheNextLoadsAgain() {
		final boolean[] outOfMemory = { false };
		// The first getResources call after the flag is set throws OutOfMemoryError and clears the
		// flag, so the next call succeeds. The flag is set only after construction, so
		// construction loads normally.
		Renderer renderer = new Renderer(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				if (outOfMemory[0]) {
					outOfMemory[0] = false;
					throw new OutOfMemoryError();
				}
				return super.getResources();
			}
		}, 480, 800, true);
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		outOfMemory[0] = true;
		// The first draw hits the error; it must not escape onDraw. The second draw loads again
		// and paints back9.
		renderer.onDraw(new Canvas(frame));
		renderer.onDraw(new Canvas(frame));
		assertTrue(near(colorOf(R.drawable.back9), frame.getPixel(240, 700)));
		renderer.Destroy();
	}
}
