/*
 * Models one falling snow flake drawn from a shared bitmap. The constructor picks a random size,
 * speed and opacity scaled by screen size, each moving call advances it one step until it passes
 * the bottom, and doDraw paints it at its current spot through a camera transform. A touch near
 * the flake, reported through onDown, switches moving over to handleTouched, which pushes the
 * flake away from the touch point in shrinking steps until the push dies out. newPoint reuses a
 * dead flake at a new position, and cleanUp drops its bitmap, random source and matrix.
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

public class SnowFall {
    private Matrix mMatrix;
    /**
     * Top-left corner in pixels; adding or subtracting float amounts with compound operators
     * narrows the result back to int and drops the fraction.
     */
    private int mX, mY;
    private int mMoveType = 1;
    private int mScreenHeight;
    private Bitmap mBitmap;
    private Random mRandom;
    private float mScale = 1;
    private float mFloatSpeedX;
    private float mFloatSpeedY;
    private boolean mAlive;
    private int mAlpha;
   
    /**
     * Base scale: 0.8 on large or extra-large screens, 0.3 otherwise.
     */
    private float scaleFactor;
    private float touchX;
    private float touchY;
    private boolean IsTouch = false;
    private int speedFactor;
    private int speedFactorX;
    /**
     * Step size of the touch push; it shrinks during a push and returns to bounceOffsetStart when
     * the push ends.
     */
    private float bounceOffset;
    private float bounceOffsetStart;
    public SnowFall(Bitmap bitmap, int screenHeight, int x, int y,
            int screenWidth, int offset, int maxSpeed, int meanSpeed) {
        mScreenHeight = screenHeight;
        mRandom = new Random();
        mMatrix = new Matrix();
        mX = x;
        mY = y;
        mMoveType = 0;

        // Renderer.mContext must be set before any flake is built, because its screen layout picks
        // the base scale.
        if (isTablet(Renderer.mContext)) {

            scaleFactor = 0.8f;
        } else {

            scaleFactor = 0.3f;
        }
        mScale = getRandomLittleScale();
        // Screens at least 750 pixels wide double both speed ranges and the push distance.
        if (screenWidth >= 750) {

            speedFactor = 2 * maxSpeed;
            speedFactorX = 2 * meanSpeed;
            bounceOffset = 16;
        } else {
            speedFactor = 1 * maxSpeed;
            speedFactorX = 1 * meanSpeed;
            bounceOffset = 8;
        }// can control the snow's speed
        bounceOffsetStart = bounceOffset;
        if (mMoveType == 0) {
            // nextInt needs a positive bound, so meanSpeed must be at least 1. With speedFactorX 1
            // the horizontal speed is in -3..2, and with 2 it is in -6..5.
            mFloatSpeedX = 1 * (mRandom.nextInt(speedFactorX * 6) - speedFactorX * 3); // horizontal
                                                       // move
        }
        if (mMoveType == 1) {
            mFloatSpeedX = 0;
        }
        // can control the snow's speed
        mFloatSpeedY = 1 * (2 + mRandom.nextInt(speedFactor * 3));// vertical
                                                       // move
        mAlive = true;
        // With a null bitmap the flake stays invisible, since doDraw draws only with a bitmap;
        // onDown and handleTouched read the bitmap's size, so they need one.
        if (bitmap != null) {
            mBitmap = bitmap;
        }
        // nextInt(255) gives 0..254 and values under 150 are raised to 150, so opacity stays in
        // 150..254.
        mAlpha = mRandom.nextInt(255);
        mAlpha = mAlpha < 150 ? 150 : mAlpha;// can control the transparency of
                                // snow
    }

    private float getRandomLittleScale() {
        // Adds (0.01 + 0..4)/10; on a phone a draw of 2 gives 0.3 + 0.201 = 0.501.
        return scaleFactor + (0.01f + mRandom.nextInt(5)) / 10f;
    }

    @SuppressLint("InlinedApi") public boolean isTablet(Context context) {
        boolean xlarge;
        boolean large;
        // From API 9 both large and extra-large layouts count as tablets; before that only large
        // does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            
             xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
             large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            return (xlarge || large);
        }
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Afterwards doDraw draws nothing because the bitmap is gone, and newPoint must not be called
     * because it needs the random source.
     */
    public void cleanUp() {
        mBitmap = null;
        mRandom = null;
        mMatrix = null;
    }

    /**
     * Keeps the flake's scale and vertical speed; only position, horizontal drift and opacity are
     * chosen again.
     */
    public void newPoint(int x, int y) {
        // resets the snow
        mX = x;
        mY = y;
       mFloatSpeedX = 1 * (mRandom.nextInt(speedFactorX * 6) - speedFactorX * 3); // horizontal
                                             // move
        mAlpha = mRandom.nextInt(255);
        mAlpha = mAlpha < 150 ? 150 : mAlpha;
        mAlive = true;
    }

    public void doDraw(Camera canvasCamera, Matrix canvasMatrix,
            Canvas canvas, Paint paint) {
        if (mAlive) {
            if (mBitmap != null) {
                mMatrix.set(canvasMatrix);
                // save and restore keep the translate, scale and camera transform local to this
                // flake, so the next flake starts from the canvas's own state.
                canvas.save();
                canvas.translate(mX, mY);
                canvas.scale(mScale, mScale);

                canvasCamera.save();
                // The camera writes its own matrix into mMatrix, which is concatenated after the
                // translate and scale so the camera effect applies with the flake's corner as
                // origin.
                canvasCamera.getMatrix(mMatrix);
                canvas.concat(mMatrix);
                canvasCamera.restore();
                int bgalpha = paint.getAlpha();
                if (mAlpha != bgalpha) // remember the paint's alpha to
                                       // restore it after drawing
                    paint.setAlpha(mAlpha);

                canvas.drawBitmap(mBitmap, 0, 0, paint);
                canvas.restore();
                if (mAlpha != bgalpha)
                    paint.setAlpha(bgalpha);
                mMatrix.reset();
            }
        }
    }
    

    public boolean isActive() {
        return mAlive;
    }

    /**
     * Always reports false, whatever the point.
     */
    public boolean isTapped(float x, float y) {

        return false;
    }

    public void moving() {
        // this is the moving process of flake
        if (mAlive) {
            // While a push is running, normal falling is paused and only handleTouched moves the
            // flake.
            if (IsTouch) {
                handleTouched(touchX, touchY);
            } else {
                // next position of this flake
                mX += mFloatSpeedX;
                mY += mFloatSpeedY;

                // Only the vertical position is checked, so a flake drifting off a side stays
                // alive until it falls below the bottom.
                if ((mY >= mScreenHeight || mAlpha <= 0)) {
                    mAlive = false; // if the flake arrive at the bottom, it
                                    // will be marked and conform there is no
                                    // need to draw.
                }

            }
        }

    }

    /**
     * Starts a push only when the touch lies within 80 pixels of the flake's centre on both axes
     * and not at exactly the same x; for example, a centre at (100, 100) and a touch at (150, 130)
     * qualify. The touch point is stored even when no push starts, and a push already running then
     * uses the updated point.
     */
    public void onDown(int x, int y) {
        touchX = x;
        touchY = y;
        float xcenter = mX + mBitmap.getWidth() / 2f;
        float ycenter = mY + mBitmap.getHeight() / 2f;
        if (!IsTouch) {
            if (!(Math.abs(xcenter - touchX) > 80)) {
                if (!(Math.abs(ycenter - touchY) > 80)) {
                    if (!(xcenter == touchX)) {

                        IsTouch = true;
                    }
                }
            }

        }

    }

    /**
     * Pushes the flake away from (x, y), using centres taken before any move. Example with
     * bounceOffset 8, a corner at (90, 90), a 20-pixel bitmap and a touch at (120, 130): the first
     * block moves the corner to (82, 82), then the step becomes 7.2 and the last block truncates
     * the corner to (74, 74).
     */
    public void handleTouched(float x, float y) {
        float xcenter = mX + mBitmap.getWidth() / 2f;
        float ycenter = mY + mBitmap.getHeight() / 2f;
        if (xcenter <= x) {
            mX -= bounceOffset;

            if (ycenter <= y) {

                mY -= bounceOffset;
            }
            if (ycenter > y) {
                mY += bounceOffset;
            }
        }
        
        // The step shrinks by a factor of 0.9 per call, so a push starting at 8 ends on its 20th
        // call and one starting at 16 ends on its 27th.
        bounceOffset = (float) (0.9*bounceOffset);
        if (bounceOffset < 1) {
            // The reset restores the distance that the constructor picked from the screen width.
            bounceOffset = bounceOffsetStart;
            IsTouch = false;
        } else {
            if (ycenter > y) {
                mY += bounceOffset;
                if (xcenter > x) {
                    mX += bounceOffset;
                }

                if (xcenter <= x) {
                    mX -= bounceOffset;
                }
            }
            if (xcenter > x) {
                mX += bounceOffset;

                if (ycenter <= y) {

                    mY -= bounceOffset;
                }
                if (ycenter > y) {

                    mY += bounceOffset;
                }
            }
            if (ycenter <= y) {
                mY -= bounceOffset;

                if (xcenter > x) {
                    mX += bounceOffset;
                }

                if (xcenter <= x) {
                    mX -= bounceOffset;
                }
            }

        }
    }

}
