package com.zenroro.clock.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper service. Its engine joins the parts: it creates the Renderer when the surface
 * first gets its size and runs a GameThread that draws frames while the surface exists.
 */
public class wallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new UdaipurEngine();
	}

	class UdaipurEngine extends Engine {
		Renderer renderer;
		boolean visible;
		private GameThread thread;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			thread = new GameThread(holder, this);
			thread.setRunning(true);
			thread.start();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The renderer is built only on the first size. Later size changes just re-init it,
			// and until this first call the touch and visibility handlers do nothing.
			if (renderer == null) {
				renderer = new Renderer(wallpaper.this, width, height, true);
			} else {
				renderer.init();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible && renderer != null) {
				// The fog is reloaded under the holder's lock, so no frame draws it meanwhile.
				synchronized (thread.getSurfaceHolder()) {
					Renderer.onVisible();
				}
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (renderer != null) {
				synchronized (thread.getSurfaceHolder()) {
					renderer.onTouch(event);
				}
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// setRunning(false) ends the loop, then join waits for it. An interrupt is swallowed
			// and the join retried, so this never returns while the thread can still draw on the
			// destroyed surface.
			thread.setRunning(false);
			boolean retry = true;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (renderer != null) {
				renderer.Destroy();
			}
		}
	}
}
