/*
 * Checks the motion of single snowflakes and balloons frame by frame without a screen. Each
 * particle draws into Spot, a Canvas subclass that records where the drawn bitmap's top-left
 * corner lands after the canvas matrix and the draw's own offset or matrix. A test reads that
 * corner as whole pixels and subtracts successive corners to get a per-frame step. Before each
 * test, the static Renderer.mContext is pointed at the test application.
 */
package com.zenroro.clock.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleTest {
	/**
	 * 10 x 10 px, so a particle's centre lies 5 px right of and below the recorded corner.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

	/** A canvas that records where a particle draws its bitmap's corner. */
	private static class Spot extends Canvas {
		/**
		 * Each drawBitmap call overwrites these, so only the last bitmap drawn in one doDraw
		 * counts.
		 */
		int x, y;

		Spot() {
			// A 1 x 1 backing bitmap is enough because both drawBitmap overloads are overridden
			// and never call super.
			super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		}

		private void at(Matrix matrix) {
			// Mapping the origin through the full matrix gives the bitmap's corner in canvas
			// pixels. Rounding turns, for example, 12.6 into 13, so steps compare as integers.
			float[] point = { 0, 0 };
			matrix.mapPoints(point);
			x = Math.round(point[0]);
			y = Math.round(point[1]);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			Matrix matrix = getMatrix();
			// The offset is applied before the canvas transform, matching the order a real draw
			// uses.
			matrix.preTranslate(left, top);
			at(matrix);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix local, Paint paint) {
			Matrix matrix = getMatrix();
			// preConcat applies the particle's own matrix first and the canvas matrix after it.
			matrix.preConcat(local);
			at(matrix);
		}
	}

	@Before
	public void context() {
		Renderer.mContext = RuntimeEnvironment.getApplication();
	}

	private static int[] where(SnowFall flake) {
		// A new Spot, Camera and Matrix are used for each read, so no state carries over between
		// reads. Drawing does not move the particle.
		Spot spot = new Spot();
		flake.doDraw(new Camera(), new Matrix(), spot, new Paint());
		return new int[] { spot.x, spot.y };
	}

	private static int[] where(BalloonEffect balloon) {
		Spot spot = new Spot();
		balloon.doDraw(new Camera(), new Matrix(), spot, new Paint(), 0);
		return new int[] { spot.x, spot.y };
	}

	private static int[] step(int[] from, int[] to) {
		return new int[] { to[0] - from[0], to[1] - from[1] };
	}

	@Test
	public void aFlakeFallsByItsSpeedsUntilTheBottomEdge() {
		SnowFall flake = new SnowFall(bitmap, 800, 240, 0, 480, 0, 1, 1);
		int[] start = where(flake);
		flake.moving();
		int[] speed = step(start, where(flake));
		// The first frame's step sets the expected speed and must go down by at least 2 px.
		assertTrue(speed[1] >= 2);
		int[] last = where(flake);
		// Every frame while the flake is active must repeat that exact step. The 400-frame cap
		// stops the loop if the flake never retires.
		for (int i = 0; i < 400 && flake.isActive(); i++) {
			int[] before = where(flake);
			flake.moving();
			if (flake.isActive()) {
				last = where(flake);
				assertEquals(speed[0], step(before, last)[0]);
				assertEquals(speed[1], step(before, last)[1]);
			}
		}
		assertFalse(flake.isActive());
		// The last active corner sits above y 800, and one more step would reach it. The flake
		// therefore retires on the frame it would cross that line.
		assertTrue(last[1] < 800 && last[1] + speed[1] >= 800);
	}

	@Test
	public void aTouchNearAFlakeBouncesItAwayForAWhile() {
		SnowFall flake = new SnowFall(bitmap, 800, 200, 200, 480, 0, 1, 1);
		int[] before = where(flake);
		flake.moving();
		int[] speed = step(before, where(flake));

		// A touch far from the flake leaves its vertical step unchanged.
		flake.onDown(500, 500);
		before = where(flake);
		flake.moving();
		assertEquals(speed[1], step(before, where(flake))[1]);

		// The flake's centre is 5 px into its bitmap; this touch is right of it and below.
		int[] corner = where(flake);
		// This is 15 px right of and below the flake's centre.
		flake.onDown(corner[0] + 20, corner[1] + 20);
		flake.moving();
		int[] away = step(corner, where(flake));
		// The flake moves up and to the left, away from the touch.
		assertTrue(away[0] < 0 && away[1] < 0);

		// Within 41 frames the bounce wears off, and the flake moves by its original step again.
		for (int i = 0; i < 40; i++) {
			flake.moving();
		}
		before = where(flake);
		flake.moving();
		int[] after = step(before, where(flake));
		assertEquals(speed[0], after[0]);
		assertEquals(speed[1], after[1]);
	}

	@Test
	public void aBalloonPausesAtItsStopUntilTouchedAndIsRetiredOffScreen() {
		// Not every balloon pauses, so up to 60 new balloons are tried. The test fails only if
		// none of them pauses.
		for (int attempt = 0; attempt < 60; attempt++) {
			BalloonEffect balloon = new BalloonEffect(bitmap, 200, 2000, 0, 1000, 0, 500, 0, 0, true);
			balloon.newPoint(0, 1000);
			int[] previous = where(balloon);
			boolean paused = false;
			for (int i = 0; i < 200 && balloon.isActive() && !paused; i++) {
				balloon.moving(0, 0);
				int[] now = where(balloon);
				// Paused means the balloon is still active and its corner's x did not change since
				// the previous frame.
				paused = balloon.isActive() && now[0] == previous[0];
				previous = now;
			}
			if (!paused) {
				continue;
			}
			balloon.moving(0, 0);
			assertEquals(previous[0], where(balloon)[0]);

			// A touch 8 px inside the corner releases the paused balloon, so the next frame moves
			// it.
			balloon.onDown(previous[0] + 8, previous[1] + 8);
			balloon.moving(0, 0);
			assertTrue(where(balloon)[0] != previous[0]);
			for (int i = 0; i < 400 && balloon.isActive(); i++) {
				balloon.moving(0, 0);
			}
			assertFalse(balloon.isActive());
			return;
		}
		throw new AssertionError("no balloon stopped");
	}

	@Test
	public void balloonsDriftTheirWayAndAreRetiredAtTheEdge() {
		// Each start lies where its direction begins: direction 0 must move right on the first
		// frame, 1 down and 2 left.
		int[][] starts = { { 0, 1000 }, { 100, 0 }, { 199, 1000 } };
		for (int direction = 0; direction < 3; direction++) {
			BalloonEffect balloon = new BalloonEffect(bitmap, 200, 2000, starts[direction][0],
					starts[direction][1], 0, 500, 0, direction, false);
			int[] before = where(balloon);
			balloon.moving(0, 0);
			int[] moved = step(before, where(balloon));
			assertTrue(direction == 0 ? moved[0] > 0 : direction == 1 ? moved[1] > 0 : moved[0] < 0);
			// Up to 3000 frames for the balloon to reach the edge and be retired.
			for (int i = 0; i < 3000 && balloon.isActive(); i++) {
				balloon.moving(0, 0);
			}
			assertFalse(balloon.isActive());
		}
	}
}
