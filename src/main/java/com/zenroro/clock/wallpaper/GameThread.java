/*
 * Runs the wallpaper's draw loop on its own thread. Each pass locks the surface canvas, has the
 * engine's renderer draw into it while holding the holder's monitor, and posts it. When the engine
 * is visible, it then sleeps out the rest of a 25 fps frame budget. Calling setRunning(false) from
 * another thread ends the loop after the current pass.
 */
package com.zenroro.clock.wallpaper;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

@SuppressLint("WrongCall")
class GameThread extends Thread {
	private SurfaceHolder surfaceHolder;
	/**
	 * volatile so the loop sees a setRunning call made from another thread.
	 */
	private volatile boolean run = false;
	public static SurfaceHolder surfaceHolderFire;
	long timePrev = 0, timeNow, timeDelta, timePrevFrame = 0;
	int i;
	// desired fps
	private final static int DESIRED_FPS = 25;
	wallpaper.UdaipurEngine engine;

	// maximum time per frame for the desired fps
	private final static int DESIRED_PERIOD_BETWEEN_FRAMES_MS = 1000 / DESIRED_FPS;

	public GameThread(SurfaceHolder surfaceHolder, wallpaper.UdaipurEngine engine) {
		this.surfaceHolder = surfaceHolder;
		surfaceHolderFire = surfaceHolder;
		this.engine = engine;
	}

	public void setRunning(boolean run) {
		this.run = run;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	@Override
	public void run() {

		while (run) {
			Canvas c = null;
			long renderStartMs, afterRenderMs, renderLengthMs, sleepLengthMs;
			// currentThreadTimeMillis counts this thread's running time rather than wall time, so
			// time spent waiting inside lockCanvas does not shorten the sleep.
			renderStartMs = SystemClock.currentThreadTimeMillis();
			try {
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {

					if (c != null && engine.renderer != null) {
						engine.renderer.onDraw(c);
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (c != null) {
					try {
						surfaceHolder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					// With no canvas, or while the engine is hidden, no sleep is taken and the
					// loop goes straight to the next pass.
					if (engine.visible) {
						afterRenderMs = SystemClock.currentThreadTimeMillis();
						renderLengthMs = afterRenderMs - renderStartMs;
						// We then calculate the sleep time based on the desired
						// FPS and how long the previous render took.
						sleepLengthMs = DESIRED_PERIOD_BETWEEN_FRAMES_MS
								- renderLengthMs;
						// A 15 ms render sleeps 25 ms; a 50 ms render gives -10, which is clamped
						// to 0 so the next frame starts at once.
						try {
							sleep(Math.max(sleepLengthMs, 0));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	}
};
