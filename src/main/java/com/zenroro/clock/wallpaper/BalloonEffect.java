/*
 * Animates one floating bitmap particle that drifts right, down or left across the screen,
 * tumbling as it goes, and that may halt at a random spot to sway in place or be pushed back from
 * a touch. The constructor fixes its scale, speeds and rotations, and newPoint respawns it and
 * picks whether and where it will stop. Each frame, moving advances the state and decides when the
 * particle dies or pauses, and doDraw renders it from that same state. onDown starts a touch
 * reaction that moving then plays out through handleTouched over later frames.
 */
package com.zenroro.clock.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.util.Random;

@SuppressLint("UseSparseArrays")
public class BalloonEffect {

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	/**
	 * mDirection 0 drifts right, 1 drifts down and any other value drifts left; mRandomPos 1 makes
	 * the particle pause at mXPos or mYPos, while 0 lets it cross the screen.
	 */
	private int mX, mY, mDirection, mRotateX, mRotateY, mTumbleSpdX,
			mTumbleSpdY, mAlpha, mScreenWidth, mScreenHeight, mSpeedAlpha,
			mRandomPos;
	private float mXPos, mYPos, mFloatSpeedX, mFloatSpeedY;
	private int mMoveType = 1;
	private Random mRandom = new Random();
	/**
	 * bounceOffset is the push distance per touch step; it decays during a touch and goes back to
	 * bounceOffsetStart when the touch ends.
	 */
	private float mScale = 1.0f, scaleFactor, speedFactor, bounceOffset, bounceOffsetStart;
	private float touchX, touchY;
	private boolean IsTouch = false, isAlpha = false;
	private boolean mAlive, mPause, stopOnScreenOnOff;
	/**
	 * Sway clock, advanced only while the particle is paused.
	 */
	private double time = 0;

	public BalloonEffect(Bitmap b, int sw, int sh, int x, int y, int mspeed,
			int height, int tKind, int direction, boolean onoff) {
		mScreenHeight = sh;
		mScreenWidth = sw;
		mX = x;
		mY = y;
		mMoveType = 0;
		mDirection = direction;
		stopOnScreenOnOff = onoff;
		time = 0;

		// scaleFactor must be set here, before getRandomLittleScale reads it a few steps below.
		if (isTablet(Renderer.mContext))
			scaleFactor = 0.8f;
		else
			scaleFactor = 0.3f;

		mSpeedAlpha = mspeed;
		isAlpha = false;
		mScale = getRandomLittleScale();
		// The main-axis speed range scales with height: at 750 or more speedFactor is 6, so a
		// rightward particle gets nextInt(12)+2, which is 2 to 13 px per step; below that it gets
		// 2 to 7.
		if (height >= 750) {
			speedFactor = 6.0f;
			bounceOffset = 16.0f;
		} else {
			speedFactor = 3.0f;
			bounceOffset = 8.0f;
		}
		bounceOffsetStart = bounceOffset;
		if (mMoveType == 0) {
			mRotateX = mRandom.nextInt(180);
			mRotateY = mRandom.nextInt(180);
			mTumbleSpdX = mRandom.nextInt(3) + 1;
			mTumbleSpdY = mRandom.nextInt(3) + 1;

			// Cross-axis drift: with speedFactor 3 a downward particle gets nextInt(15)-3, which
			// is -3 to 11 px sideways, and a sideways particle gets nextInt(12)-3, which is -3 to
			// 8 px vertically.
			if ((mDirection != 0) && (mDirection != 2))
				mFloatSpeedX = 1.0f * (mRandom.nextInt((int) (5 * speedFactor)) - 3);
			else
				mFloatSpeedY = 1.0f * (mRandom.nextInt((int) (4 * speedFactor)) - 3);
		}

		if (mMoveType == 1) {
			mRotateX = 0;
			mRotateY = 0;
			mTumbleSpdX = 0;
			mTumbleSpdY = 0;
			mFloatSpeedX = 0;
		}

		if (mDirection == 0)
			mFloatSpeedX = 1.0f * (mRandom.nextInt((int) (2 * speedFactor)) + 2);
		else if (mDirection == 1)
			mFloatSpeedY = 1.0f * (mRandom.nextInt((int) (3 * speedFactor)) + 1);
		else
			mFloatSpeedX = -1.0f * (mRandom.nextInt((int) (2 * speedFactor)) + 2);

		mAlive = true;
		mPause = false;

		if (b != null) {
			mBitmap = b;
		}
		mAlpha = 255;
	}

	/**
	 * 随机缩放
	 */
	private float getRandomLittleScale() {

		// nextInt(5) gives 0..4, so the result is scaleFactor plus 0.001 to 0.401; on a non-tablet
		// that is 0.301 to 0.701.
		return (mRandom.nextInt(5) + 0.01f) / 10 + scaleFactor;
	}

	@SuppressLint("InlinedApi")
	public boolean isTablet(Context context) {
		// Before Gingerbread only the large size counts as a tablet; from Gingerbread on, large or
		// xlarge does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			return (xlarge || large);
		} else {
			return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		}
	}

	// clean up
	public void cleanUp() {
		mBitmap = null;
		mRandom = null;
		mMatrix = null;
	}

	// respawn the particle at a new position
	public void newPoint(int x, int y) {
		// Only the cross-axis drift, tumble, alpha and pause target are redrawn here; the
		// main-axis speed from the constructor stays. mScreenWidth and mScreenHeight must be
		// positive, because Random.nextInt throws on a bound of zero.
		mX = x;
		mY = y;

		mRotateX = mRandom.nextInt(180);
		mRotateY = mRandom.nextInt(180);
		mTumbleSpdX = mRandom.nextInt(3) + 1;
		mTumbleSpdY = mRandom.nextInt(3) + 1;

		// Respawn drift is nextInt(6)-3, which is -3 to 2 px, independent of speedFactor.
		if ((mDirection != 0) && (mDirection != 2))
			mFloatSpeedX = (mRandom.nextInt(6) - 3) * 1.0f;
		else
			mFloatSpeedY = (mRandom.nextInt(6) - 3) * 1.0f;

		// This 0..254 alpha lasts only until the first unpaused step of moving, which sets it back
		// to 255.
		mAlpha = mRandom.nextInt(255);
		// Only with stopOnScreenOnOff can the particle pause; otherwise mRandomPos stays 0 and the
		// particle travels until it leaves the screen.
		if (stopOnScreenOnOff)
			mRandomPos = mRandom.nextInt(2);
		else
			mRandomPos = 0;
		mXPos = mRandom.nextInt(mScreenWidth);
		mYPos = mRandom.nextInt(mScreenHeight);
		mAlive = true;
		mPause = false;
	}

	public void doDraw(Camera camera, Matrix matrix, Canvas canvas,
			Paint mPaintBitmap, int mFXRotation) {
		if (mAlive && mBitmap != null) {

			// camera testing
			mMatrix.set(matrix);
			// A moving particle is drawn translated to (mX, mY) with its tumble rotation; a paused
			// one uses the sway matrix instead.
			if (!mPause) /* particle still moving */
			{
				// enable matrix (changes)
				canvas.save();

				// put in position of the bitmaps
				canvas.translate(mX, mY);

				// 3DRotation
				if (mFXRotation == 1)
					canvas.rotate(mRotateX, mBitmap.getWidth() / 2,
							mBitmap.getHeight() / 2);

				{
					// save & rotate camera
					camera.save();

					// rotate each particle differently modify values
					if ((mFXRotation == 0) && mPause == false) {

						// The camera save and restore around these rotations keep them from
						// carrying over into later draws made with the same camera.
						camera.rotateX(mRotateX);
						camera.rotateY(mRotateY);
					}

					// retrieve current camera matrix (or copy)
					camera.getMatrix(mMatrix);

					// apply current matrix
					canvas.concat(mMatrix);

					// restore camera
					camera.restore();
				}

				// Now draw bitmap with new effects
				int cA = mPaintBitmap.getAlpha();

				// set alpha to the particles alpha
				if (mAlpha != cA) {
					// The paint belongs to the caller, so its alpha is changed only for this
					// drawBitmap and is put back after restore.
					mPaintBitmap.setAlpha(mAlpha);
				}

				canvas.drawBitmap(mBitmap, 0, 0, mPaintBitmap);
				canvas.restore();

				// reset alpha
				if (mAlpha != cA) {
					mPaintBitmap.setAlpha(cA);
				}

				// reset
				mMatrix.reset();
			} 
			else  {

				// This resets both the caller's paint and the caller's matrix, so their earlier
				// settings are gone for later draws that use them.
				mPaintBitmap.reset();
				matrix.reset();

				// Sway mutates and returns the same matrix object, so matrix2 and matrix are one
				// instance; the translation is applied after the sway and places the bitmap at
				// (mX, mY).
				Matrix matrix2 = Sway(matrix, time, mBitmap, 1.4f);
				matrix2.postTranslate(mX, mY);
				canvas.drawBitmap(mBitmap, matrix2, mPaintBitmap);
				
				// reset alpha
				int cA2 = mPaintBitmap.getAlpha();
				if (mAlpha != cA2) {
					mPaintBitmap.setAlpha(mAlpha);
				}
				if (mAlpha != cA2) {
					mPaintBitmap.setAlpha(cA2);
				}
				//reset
				mMatrix.reset();
			}
		}
	}

	/**
	 * Tilts the bitmap about its bottom centre by sway = 0.01 * angle * sin(5 * time + PI * angle)
	 * degrees, then skews it by the same amount, writing into srcMatrix and returning it. Because
	 * moving adds 0.025 to time per paused frame, the phase moves 0.125 rad a frame and one swing
	 * takes about 50 frames; with angle 1.4 the peak is 0.014.
	 */
	public Matrix Sway(Matrix srcMatrix, double time, Bitmap bitmap, float angle) {
		double phase = 5.0;// over all speed of swing
		float degrees = 0.01f;// angle of swing
		float sway = (float) (degrees * angle * Math.sin((phase) * time + Math.PI
				* angle));
		srcMatrix.preRotate(sway, bitmap.getWidth() / 2.0f,
				bitmap.getHeight());
		// preSkew keeps the rotation from preRotate above.
		srcMatrix.preSkew(sway, -0.5f * sway, bitmap.getWidth() / 2.0f,
				bitmap.getHeight());

		return srcMatrix;
	}

	// check if particle is active
	public boolean isActive() {
		return mAlive;
	}

	// check if user has touched the particle (based on certain rules)
	public boolean isTapped(float x, float y) {
		return false;
	}

	/**
	 * A non-zero x1 overrides the cross-axis drift on every step: downward particles get -x1
	 * sideways and others get -2 * x1 vertically, so x1 = 0.5 gives a rightward particle a
	 * vertical drift of -1.
	 */
	public void moving(double x1, double y1) {
		if (mAlive) // check if particle is not "dead" (below screen)
		{
			if (IsTouch) {
				handleTouched(touchX, touchY);
			} else {

				// update vars (but make changes if system not paused) use
				// the x1 value

				if (!mPause) {
					if (mDirection == 1) {
						if (x1 != 0)
							mFloatSpeedX = (float) (-x1);
					} else {
						if (x1 != 0) {
							mFloatSpeedY = (float) (2 * -x1);
						}
					}
					// The compound assignment truncates the float sum to int: mX of 10 with a
					// speed of 2.7 becomes 12.
					mX += mFloatSpeedX;
					mY += mFloatSpeedY;
					mRotateX += mTumbleSpdX;
					mRotateY += mTumbleSpdY;
					// Rotation wraps at 360 so the angle stays bounded.
					mRotateX %= 360;
					mRotateY %= 360;
					mAlpha = 255;
				} else {
					// While paused, the position is frozen and only the sway clock runs; the clock
					// wraps to 0 at 1000.
					time = time + 0.025f;
					if (time >= 1000.0)
						time = 0;

				}

				// Check if particle is still alive (on screen) or should pause
				// at its random position

				if (mDirection == 0) {
					switch (mRandomPos) {
					case 0:
						if (mX >= mScreenWidth || mY >= mScreenHeight
								|| mY <= 0)
							mAlive = false;
						break;
					case 1:
						if (mX >= mXPos) {
							mPause = true;
						}
						if (mX >= mScreenWidth || mY >= mScreenHeight
								|| mY <= 0)
							mAlive = false;
						break;
					}
				} else if (mDirection == 1) {
					switch (mRandomPos) {
					case 0:
						if (mY >= mScreenHeight || mAlpha <= 0)
							mAlive = false;
						break;
					case 1:
						if (mY >= mYPos) {
							mPause = true;
						}
						if (mX <= 0 || mY >= mScreenHeight || mX >= mScreenWidth)
							mAlive = false;
						break;
					}
				} else {
					switch (mRandomPos) {
					case 0:
						if (mX <= 0 || mY >= mScreenHeight || mY <= 0)
							mAlive = false;
						break;
					case 1:
						if (mX <= mXPos) {
							mPause = true;

						}
						if (mX <= 0 || mY >= mScreenHeight || mY <= 0)
							mAlive = false;
						break;
					}
				}
			}
		}
	}

	public void onDown(int x, int y) {
		touchX = x;
		touchY = y;
		// Hit test on the bitmap centre: both offsets must be within mScreenWidth / 12 (integer
		// division), which is 90 px on a 1080-wide screen, and the vertical limit also uses the
		// width. mBitmap must be non-null here.
		float myx = mX + (mBitmap.getWidth() / 2.0f);
		float myy = mY + (mBitmap.getHeight() / 2.0f);

		if (IsTouch || Math.abs(myx - touchX) > (mScreenWidth / 12)
				|| Math.abs(myy - touchY) > (mScreenWidth / 12) || myx == touchX)
			return;
		IsTouch = true;
		mPause = false;
		// Clearing mPause and mRandomPos makes a touched particle drift again and never pause
		// until it is respawned.
		mRandomPos = 0;

	}

	/**
	 * Pushes the particle away from the touch point: a touch at or right of the centre moves x
	 * down and a touch left of it moves x up, with y handled the same way by vertical side.
	 * Several blocks below can match in one call, so an axis can move by the offset more than once
	 * per frame.
	 */
	public void handleTouched(float touchX, float touchY) {
		float myx = mX + (mBitmap.getWidth() / 2.0f);
		float myy = mY + (mBitmap.getHeight() / 2.0f);
		if (myx <= touchX) {
			mX = (int) (mX - bounceOffset);
			if (myy <= touchY) {
				mY = (int) (mY - bounceOffset);
			}
			if (myy > touchY) {
				mY = (int) (mY + bounceOffset);
			}
		}
		// The offset decays 10% per call and the touch ends once it falls below 1, which from 8
		// takes 20 calls and from 16 takes 27.
		bounceOffset = (float) (bounceOffset * 0.9);
		if (bounceOffset < 1.0) {
			// The reset restores the distance that the constructor picked from the height.
			bounceOffset = bounceOffsetStart;
			IsTouch = false;
		} else {
			if (myy > touchY) {
				mY = (int) (mY + bounceOffset);
				if (myx > touchX) {
					mX = (int) (mX + bounceOffset);
				}
				if (myx <= touchX) {
					mX = (int) (mX - bounceOffset);
				}
			}
			if (myx > touchX) {
				mX = (int) (mX + bounceOffset);
				if (myy <= touchY) {
					mY = (int) (mY - bounceOffset);
				}
				if (myy > touchY) {
					mY = (int) (mY + bounceOffset);
				}
			}
			if (myy <= touchY) {
				mY = (int) (mY - bounceOffset);
				if (myx > touchX) {
					mX = (int) (mX + bounceOffset);
				}
				if (myx <= touchX) {
					mX = (int) (mX - bounceOffset);
				}
			}
		}
	}
}
