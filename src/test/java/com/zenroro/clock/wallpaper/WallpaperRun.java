package com.zenroro.clock.wallpaper;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wallpaperhost.BitmapSurfaceHolder;

/** Runs the live wallpaper as Android's host does, on the surface stand-in, for the tests. */
class WallpaperRun {
	final BitmapSurfaceHolder holder;
	final wallpaper.UdaipurEngine engine;

	/** Creates the engine, then creates, sizes and shows its surface. */
	WallpaperRun(int width, int height) {
		holder = new BitmapSurfaceHolder(width, height);
		// The order follows the host: the surface creation starts the thread, the first size
		// builds the renderer, then the wallpaper is shown.
		engine = (wallpaper.UdaipurEngine) Robolectric.setupService(wallpaper.class)
				.onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, width, height);
		engine.onVisibilityChanged(true);
	}

	/** Waits until the thread has posted this many more frames. */
	WallpaperRun frames(int count) throws InterruptedException {
		// Counted from the frames already posted. The wait is up to 500 x 10 ms = 5 s.
		int target = holder.frames() + count;
		for (int i = 0; i < 500 && holder.frames() < target; i++) {
			Thread.sleep(10);
		}
		assertTrue("frames stopped", holder.frames() >= target);
		return this;
	}

	/** A copy of the last whole frame. */
	Bitmap frame() {
		// The copy is taken under the holder's monitor, the same one the engine takes around touch
		// and visibility.
		synchronized (holder) {
			return holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	void touch(int action, int x, int y) {
		// Down time and event time are 0, and the meta state is 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void stop() {
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}

	/** The colour of a one-colour placeholder drawable, decoded in 16 bits as backgrounds are. */
	static int colorOf(int drawable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				drawable, options).getPixel(0, 0);
	}

	/** Whether two colours match but for rounding. */
	static boolean near(int a, int b) {
		// Compares blue, green and red (shifts 0, 8, 16) within 4 each and ignores alpha, which
		// absorbs the rounding of 16-bit colours.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 4) {
				return false;
			}
		}
		return true;
	}
}
