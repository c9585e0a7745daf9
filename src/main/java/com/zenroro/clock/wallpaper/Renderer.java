/*
 * Draws a live wallpaper frame in three layers: a background bitmap chosen by preference, an
 * optional fog overlay the user wipes away by dragging a finger, and an optional clock panel
 * showing time, date and weekday. Preferences are read in the constructor and again on every
 * change, and each read raises the image_load and scaling flags. The next onDraw then decodes
 * bitmaps and fonts and stretches them to the screen before drawing. onTouch builds a Path that
 * onDraw strokes into the fog bitmap as transparent pixels. Most state is static, so every
 * instance shares it.
 */
package com.zenroro.clock.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Renderer implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {

	/**
	 * Name of the private preferences file that the constructor opens and listens to.
	 */
	public static final String SHARED_PREFS_NAME = "wallpaperpreference";
	static Paint pTouch;
	private Paint mTextPaintOutline = null;
	/**
	 * Static copies of the screen size, so the static onVisible can scale the fog overlay without
	 * an instance.
	 */
	static int W, H;
	private static int L_x, L_y, tx, ty;
	private static boolean image_load;
	private static boolean scaling;
	private static boolean DustOnOffPref, ClockOnOffPref;
	private static Bitmap back = null;
	private static Camera camera = new Camera();
	private static Paint dustPaint = new Paint();

	static int bgrwidth;
	private static SensorManager sensorManager;
	private static BitmapFactory.Options option;
	private static Matrix matrix = new Matrix();
	private static Random mRandom = new Random();
	private static BitmapFactory.Options options, options2;
	private static int mBackground, mDust;
	static int mFont;

	// Local reference to SharedPrefs
	private static SharedPreferences mPrefs = null;
	/**
	 * Zero-length arrays serve only as lock objects; recycleBitmaps holds SNOW__MUTEX while it
	 * empties the snow list.
	 */
	private static final byte[] FALLING_LEAF__MUTEX = new byte[0];
	public static Context mContext = null;

	/**
	 * Horizontal offset applied to the background in onDraw and subtracted from touch x in
	 * onTouch; the landscape branch of onDraw sets it to 0.
	 */
	private static float TranslatePixel = 0;
	private static double ax = 0;
	private static double ay = 0;
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Bitmap> _bitmapCache = new HashMap<Integer, Bitmap>();

	public static Bitmap overlay_dust = null;

	/**
	 * When true, onDraw fades the fog in and applies the erase stroke; onVisible sets it and
	 * zeroes main_top_alphaCount.
	 */
	static boolean main_top_alpha = false;
	private static int main_top_alphaCount = 0;
	private static Path path = new Path();

	// BALLOON Variables
	private static List<BalloonEffect> balloon_fall = new ArrayList<BalloonEffect>();
	private static final byte[] BALLOON__MUTEX = new byte[0];
	private static float[] mLastMovePointBalloon;
	private static float[] mLastMovePoint;

	private static Bitmap crystal = null;
	private static float crystalX = 0;
	private static float crystalY = 0;

	private static final Paint paintTime = new Paint();

	// TIMETEXT COLOR CONTROL
	private static int timealpha = 0;
	private static Rect bounds = new Rect();

	/**
	 * Alpha from 0 to 255 for clock text, replaced from TimeTextOpacityPref whenever preferences
	 * are read.
	 */
	static int timetextopacity = 190;
	/**
	 * The colour carries no alpha byte, but each setColor in drawTime is followed by setAlpha.
	 * With opacity 190 the text is drawn as 0xBEFFFFFF.
	 */
	public static int TimeText_COLOR = 0xFFFFFF;
	public static int TimeStroke_COLOR = 0;

	// SNOW Variables
	private static List<SnowFall> snow_fall = new ArrayList<SnowFall>();
	private static final byte[] SNOW__MUTEX = new byte[0];
	private static int mSnowSpeed = 3;
	private static int mWindSpeed = 1;

	/**
	 * Radius 15 gives the erase stroke a soft edge in the fog bitmap.
	 */
	BlurMaskFilter blurMaskFilter = new BlurMaskFilter(
			15, BlurMaskFilter.Blur.NORMAL);

	/**
	 * With SRC mode the stroke replaces fog pixels with its own colour, and the paint's alpha is
	 * set to 0, so wiped areas become fully transparent.
	 */
	PorterDuffXfermode porterDuff = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	boolean isTransRot = true;
	boolean isFlag = true;
	float timestrokeWidth = 1;
	float iconstrokewidth = 1;

	Typeface ttf = null;
	Typeface ttfIcon = null;
	Typeface ttfMed = null;
	private Paint paintIcon = null;

	/**
	 * Frame counter for the AM/PM icon blink. It runs from 0 to 50 and then starts again.
	 */
	int blinkStep = 0;

	protected Date lastRedraw = null;

	String minute = null;
	String hour = null;
	String day = null;

	/**
	 * The callbacks do no work, and onTouch ignores the detector's return value.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}
	};
	GestureDetector mGestureDetector = new GestureDetector(gestureListener);
	int screenW, screenH;

	/**
	 * Stores the size it is given, prepares RGB_565 decode options, then registers for preference
	 * changes and reads every preference once. The mode flags and selections are therefore set
	 * before the first frame. mContext is static, so each new instance replaces it for all.
	 */
	@SuppressLint("NewApi")
	public Renderer(Context Con, int width, int height, boolean flag) {

		mContext = Con;
		screenW = width;
		screenH = height;

		W = width;
		H = height;

		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		options.inPurgeable = true;

		options2 = new BitmapFactory.Options();
		options2.inPreferredConfig = Bitmap.Config.RGB_565;
		options2.inDither = true;
		options2.inPurgeable = true;
		options2.inSampleSize = 2;

		option = new BitmapFactory.Options();

		image_load = true;
		scaling = true;

		pTouch = new Paint();
		// Both fields refer to the same two-element array.
		mLastMovePointBalloon = mLastMovePoint = new float[] { -5, -5 };

		// Tablets keep sample size 1 on options and pick options2 (sample size 2) for option only
		// in landscape. Other devices set sample size 2 on options itself.
		if (isTablet(mContext)) {
			if (screenW > screenH) {
				option = options2;
			} else {
				option = options;
			}
		} else {
			options.inSampleSize = 2;
			option = options;
		}

		// Prefs
		mPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		// Store values for later use.
		onSharedPreferenceChanged(mPrefs, null);
	}

	// getting screen width height
	void getScreenWidthHeight() {
		// Replaces the constructor's size with the display metrics and copies them into the static
		// W and H.
		DisplayMetrics metrics = new DisplayMetrics();

		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		screenW = metrics.widthPixels;
		screenH = metrics.heightPixels;

		W = screenW;
		H = screenH;
	}

	/**
	 * Rereads the screen size and raises both load flags, so the next onDraw decodes and scales
	 * everything for that size.
	 */
	public void init() {
		getScreenWidthHeight();

		image_load = true;
		scaling = true;

		pTouch = new Paint();
		mLastMovePointBalloon = mLastMovePoint = new float[] { -5, -5 };

	}

	// TABLET
	@SuppressLint("InlinedApi")
	public boolean isTablet(Context context) {
		// SCREENLAYOUT_SIZE_XLARGE exists from Gingerbread on, so older versions count only the
		// large layout as a tablet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			return (xlarge || large);
		} else
			return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	/**
	 * Touches are ignored until a background bitmap exists. Each event is fed to the gesture
	 * detector first, then used to extend the erase path.
	 */
	public void onTouch(MotionEvent event) {
		if (back != null) {
			mGestureDetector.onTouchEvent(event);

			// tx and ty keep the raw position; L_x is moved into background coordinates by
			// removing TranslatePixel.
			L_x = (int) event.getX();
			L_y = (int) event.getY();
			tx = L_x;
			ty = L_y;
			L_x = (int) (L_x - TranslatePixel);
			// DOWN starts a new subpath and MOVE extends it. UP clears the path, so onDraw stops
			// stroking it, but pixels already erased in the fog bitmap stay transparent.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (Renderer.DustOnOffPref) {
					path.moveTo(L_x, L_y);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (DustOnOffPref) {
					path.reset();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (DustOnOffPref) {
					path.lineTo(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
		}
	}

	/**
	 * Reloads the fog image for the current mDust, stretches it to W by H and wraps it in a new
	 * dustCanvas. It also restarts the fade at alpha 0 and replaces the path and touch paint, so
	 * earlier strokes are gone. It does nothing when the fog preference is off.
	 */
	public static void onVisible() {
		if (DustOnOffPref) {
			dust_top_load();
			
			
			// The scaled copy replaces overlay_dust, and the decoded original is recycled.
			overlay_dust = scaleAndRecycle(overlay_dust, W, H);

			if (dustCanvas != null) {
				dustCanvas = null;
			}
			// dustCanvas draws straight into overlay_dust, so erasing strokes change that bitmap
			// itself.
			dustCanvas = new Canvas(overlay_dust);
			main_top_alphaCount = 0;

			main_top_alpha = true;

			
			path = null;
			path = new Path();
			pTouch.reset();
			pTouch = null;
			pTouch = new Paint();
		}

	}

	static Canvas dustCanvas;

	/**
	 * The old overlay is recycled first, so only one fog bitmap is held at a time. A mDust value
	 * outside 0 to 3 leaves overlay_dust null.
	 */
	private static void dust_top_load() {
		if (overlay_dust != null) {
			overlay_dust.recycle();
			overlay_dust = null;
		}
		// The decoded resource is copied to a mutable ARGB_8888 bitmap, because a Canvas can only
		// draw into a mutable bitmap and the erase stroke needs an alpha channel to leave
		// transparent pixels.
		switch (mDust) {
		case 0:
			try {
				overlay_dust = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.fog1).copy(
								Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 1:
			try {
				overlay_dust = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.fog2)
						.copy(Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 2:
			try {
				overlay_dust = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.fog3)
						.copy(Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 3:
			try {
				overlay_dust = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.fog4)
						.copy(Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		}

	}

	/**
	 * Runs once per frame. It first reloads assets if image_load is set, then scales them if
	 * scaling is set, then draws the background, the fog with the erase stroke, and finally the
	 * clock panel and text. Loading must come before scaling, because scaling replaces and
	 * recycles the freshly decoded bitmaps.
	 */
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {

		// The save and restore limit the TranslatePixel shift to the background, leaving the fog
		// and clock unshifted.
		canvas.save();

		// image_load is set by the preference listener, init and the constructor. It is cleared
		// after one attempt, unless the attempt ran out of memory.
		if (image_load) {
			try {
				background_load();

				if (crystal != null) {
					crystal.recycle();
					crystal = null;
				}

				// The panel bitmap, fonts and text paints are built only while the clock is on,
				// and drawTime depends on all of them.
				if (Renderer.ClockOnOffPref) {

					fontFile_load();

					// The panel frame is decoded at its own size here. scalePortrait stretches it
					// later, but only in portrait.
					crystal = BitmapFactory.decodeResource(
							mContext.getResources(),
							R.drawable.gl_panel_frame);

					paintTime.setStyle(Paint.Style.FILL_AND_STROKE);
					paintTime.setAntiAlias(true);
					paintTime.setTypeface(ttf);

					ttfIcon = Typeface.createFromAsset(mContext.getAssets(),
							"fonts/icons.ttf");

					ttfMed = Typeface.createFromAsset(mContext.getAssets(),
							"fonts/med.ttf");

					paintIcon = new Paint();
					paintIcon.setTypeface(ttfIcon);

					mTextPaintOutline = new Paint();
					mTextPaintOutline.setAntiAlias(true);
					mTextPaintOutline.setTypeface(ttf);
					mTextPaintOutline.setColor(Color.BLACK);
					mTextPaintOutline.setStyle(Paint.Style.STROKE);

				}

			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			} catch (OutOfMemoryError e) {
				// On running out of memory, the preferences are read again, which sets image_load
				// and scaling, and this frame is skipped so that the next one loads again.
				onSharedPreferenceChanged(mPrefs, null);

				e.printStackTrace();
				canvas.restore();
				return;
			}

			image_load = false;

		}

		// Scaling runs once after each load: portrait stretches the background, panel and fog, and
		// landscape only the background and fog.
		if (scaling) {
			try {
				if (screenW > screenH) {
					TranslatePixel = 0;

					scaleLandscape();

				} else {

					scalePortrait();
				}

				if (ClockOnOffPref) {
					// The panel is centred horizontally and set a quarter of its height from the
					// top. On a 1080 by 1920 portrait screen it is 1080 by 468, so crystalX is 0
					// and crystalY is 117.
					crystalX = (screenW / 2) - (crystal.getWidth() / 2);
					crystalY = crystal.getHeight() / 4;

				}

				if (dustCanvas != null) {
					dustCanvas = null;
				}

				// dustCanvas must wrap the current overlay_dust, because scaling has just replaced
				// that bitmap.
				if (DustOnOffPref) {
					dustCanvas = new Canvas(overlay_dust);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			scaling = false;

		}

		// Shifts the background by TranslatePixel; in landscape this is 0.
		canvas.translate(TranslatePixel, 0);

		canvas.drawBitmap(back, 0, 0, null);

		canvas.restore();

		if (DustOnOffPref) {

			dustPaint.reset();
			if (main_top_alpha) {
				// Alpha rises by 2 each frame: 0, 2, and so on to 254, then 256 is clamped to 255,
				// so the fog reaches full opacity after 128 frames.
				main_top_alphaCount = main_top_alphaCount + 2;

				if (main_top_alphaCount >= 255) {

					main_top_alphaCount = 255;
				}

				dustPaint.setAlpha(main_top_alphaCount);

				System.out.println("DUST:::::::::::::::::::::::::::::::::::::"+overlay_dust);
				canvas.drawBitmap(overlay_dust, 0, 0, dustPaint);

				dustCanvas.save();

				pTouch.reset();
				pTouch.setAntiAlias(true);
				// The erase stroke is 10% of the shorter screen side, for example 108 pixels on a
				// 1080-wide portrait screen.
				if (screenW < screenH) {
					pTouch.setStrokeWidth(screenW * 0.1f);
				} else {
					pTouch.setStrokeWidth(screenH * 0.1f); 
				}
				pTouch.setXfermode(porterDuff);
				pTouch.setAlpha(0);
				pTouch.setStyle(Paint.Style.STROKE);
				pTouch.setStrokeJoin(Paint.Join.ROUND);
				pTouch.setMaskFilter(blurMaskFilter);
				
				// The whole current path is stroked again each frame. With SRC and alpha 0,
				// repeating a stroke leaves the same transparent result.
				dustCanvas.drawPath(path, pTouch);

				dustCanvas.restore();

			}
		}

		if (Renderer.ClockOnOffPref) {

			canvas.drawBitmap(crystal, crystalX, crystalY, null);
			drawTime(canvas);

		}
	}

	/**
	 * Builds zero-padded hour, minute and day strings, the month and weekday names, and the
	 * blinking AM/PM icon. Each text is drawn first as an outline when the stroke width is above
	 * 0, then filled on top. Positions depend on crystalX, crystalY and the panel size, so crystal
	 * must have been loaded and placed by onDraw.
	 */
	@SuppressLint("DefaultLocale") private void drawTime(Canvas canvas) {

		Calendar c = Calendar.getInstance(); 

		int temp_time = c.get(Calendar.HOUR_OF_DAY);

		if (temp_time == 0 || temp_time == 1 || temp_time == 2
				|| temp_time == 3 || temp_time == 4 || temp_time == 5
				|| temp_time == 6 || temp_time == 7 || temp_time == 8
				|| temp_time == 9) {
			// Adding the int 0 to a string concatenates, so an hour of 7 becomes "07".
			hour = 0 + String.valueOf(temp_time);
		} else {
			hour = String.valueOf(temp_time);
		}

		int min = c.get(Calendar.MINUTE);

		if (min == 0 || min == 1 || min == 2 || min == 3 || min == 4
				|| min == 5 || min == 6 || min == 7 || min == 8 || min == 9) {
			minute = 0 + String.valueOf(min);
		} else {
			minute = String.valueOf(min);
		}

		// A day of the month is never 0, so padding is tested from 1 to 9 only.
		int D = c.get(Calendar.DATE);
		if (D == 1 || D == 2 || D == 3 || D == 4 || D == 5 || D == 6
				|| D == 7 || D == 8 || D == 9) {
			day = 0 + String.valueOf(D);
		} else {
			day = String.valueOf(D);
		}

		String year = String.valueOf(c.get(Calendar.YEAR));

		// The month abbreviation follows the default locale and is upper-cased. The weekday below
		// is always the full US English name.
		SimpleDateFormat month_date = new SimpleDateFormat("MMM");
		String month_name = month_date.format(c.getTime()).toUpperCase();

		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);
		String weekDay = dayFormat.format(c.getTime());

		// Blink the AM/PM icon: hidden at the start of the cycle, shown from step 40
		switch (blinkStep) {

		// Only steps 0 and 40 change the icon, and the values hold between them. The icon is
		// hidden for steps 0 to 39 and shown for steps 40 to 50, so it is visible for 11 frames of
		// every 51.
		case 0:
			timealpha = 0;
			iconstrokewidth = 0;
			break;
		case 40:
			timealpha = timetextopacity;
			iconstrokewidth = timestrokeWidth;
			break;

		}

		// The test uses the value before the increment, so blinkStep reaches 50, the test passes,
		// and blinkStep resets to 0.
		if (blinkStep++ >= 50)
			blinkStep = 0;

			paintTime.setColor(TimeText_COLOR);
			paintTime.setAlpha(timetextopacity);

			paintTime.setTextSize(screenH/10);

			// The bounds width centres the text: its left edge is moved back by half the measured
			// width from the target x.
			paintTime.getTextBounds(hour, 0, hour.length(), bounds);

			mTextPaintOutline.setStrokeWidth(timestrokeWidth);
			// The outline uses the stroke-style paint with the same size and position, so it
			// frames the fill drawn just after it.
			if(timestrokeWidth>0){
			mTextPaintOutline.setColor(TimeStroke_COLOR);
			mTextPaintOutline.setTextSize((screenH/10));
			canvas.drawText(hour, crystalX + crystal.getWidth() / 4
					- bounds.width() / 2, crystalY + crystal.getHeight()
					* 0.39f, mTextPaintOutline);
			}

			// The hour is centred a quarter of the panel width in from its left edge, with its
			// baseline at 39% of the panel height. On a 1920-high screen the text size is 192.
			canvas.drawText(hour, crystalX + crystal.getWidth() / 4
					- bounds.width() / 2, crystalY + crystal.getHeight()
					* 0.39f, paintTime);

			// Calendar.AM_PM is 1 after noon, which selects glyph "4" from the icon font; before
			// noon glyph "5" is used. Both are centred on the screen.
			if (c.get(Calendar.AM_PM) == 1) {
				paintIcon.setColor(TimeText_COLOR);
				paintIcon.setAlpha(timealpha);

				paintIcon.setTextSize((screenH/10));

				paintIcon.getTextBounds("4", 0, "4".length(), bounds);

				// The outline paint takes on the icon font here, and it is switched back to ttf
				// before the minute is drawn.
				mTextPaintOutline.setTypeface(ttfIcon);

				if( timestrokeWidth>0 && iconstrokewidth>0)	{
				mTextPaintOutline.setColor(TimeStroke_COLOR);
				mTextPaintOutline.setStrokeWidth(iconstrokewidth);
				mTextPaintOutline.setTextSize((screenH/10));

				canvas.drawText("4", screenW * 0.5f - bounds.width() / 2,
						crystalY + crystal.getHeight() * 0.39f, mTextPaintOutline);

				}
				canvas.drawText("4", screenW * 0.5f - bounds.width() / 2,
						crystalY + crystal.getHeight() * 0.39f, paintIcon);

			} else {
				paintIcon.setColor(TimeText_COLOR);
				paintIcon.setAlpha(timealpha);

				paintIcon.setTextSize((screenH/10));

				paintIcon.getTextBounds("5", 0, "5".length(), bounds);

				mTextPaintOutline.setTypeface(ttfIcon);

				if(timestrokeWidth>0)	{
					mTextPaintOutline.setColor(TimeStroke_COLOR);
					mTextPaintOutline.setStrokeWidth(iconstrokewidth);
					mTextPaintOutline.setTextSize((screenH/10));

					canvas.drawText("5", screenW * 0.5f - bounds.width() / 2,
							crystalY + crystal.getHeight() * 0.39f, mTextPaintOutline);

					}
				canvas.drawText("5", screenW * 0.5f - bounds.width() / 2,
						crystalY + crystal.getHeight() * 0.39f, paintIcon);

			}

			// Restores the clock typeface on the outline paint after the icon glyph.
			mTextPaintOutline.setTypeface(ttf);
			paintTime.setAlpha(timetextopacity);

			paintTime.setTextSize((screenH/10));

			paintTime.getTextBounds(minute, 0, minute.length(), bounds);

			mTextPaintOutline.setStrokeWidth(timestrokeWidth);
			if(timestrokeWidth>0)	{
				mTextPaintOutline.setColor(TimeStroke_COLOR);
				mTextPaintOutline.setTextSize((screenH/10));
				// The minute is centred at screenW/2 plus a quarter of the panel width, which
				// mirrors the hour when the panel spans the screen.
				canvas.drawText(minute, (screenW / 2) + crystal.getWidth() / 4
						- bounds.width() / 2, crystalY + crystal.getHeight()
						* 0.39f, mTextPaintOutline);

				}

			canvas.drawText(minute, (screenW / 2) + crystal.getWidth() / 4
					- bounds.width() / 2, crystalY + crystal.getHeight()
					* 0.39f, paintTime);

			paintTime.setColor(TimeText_COLOR);
			paintTime.setAlpha(timetextopacity);

			// The date row uses a baseline at 65% of the panel height: day on the left, month
			// centred, year on the right. The month is drawn smaller, at screenH/25.
			paintTime.setTextSize((screenH/18));

			paintTime.getTextBounds(day, 0, day.length(), bounds);

			mTextPaintOutline.setStrokeWidth(timestrokeWidth);
			if(timestrokeWidth>0)	{
				mTextPaintOutline.setColor(TimeStroke_COLOR);
				mTextPaintOutline.setTextSize((screenH/18));
				canvas.drawText(day, crystalX + crystal.getWidth() / 4
						- bounds.width() / 2, crystalY + crystal.getHeight()
						* 0.65f, mTextPaintOutline);

			}

			canvas.drawText(day, crystalX + crystal.getWidth() / 4
					- bounds.width() / 2, crystalY + crystal.getHeight()
					* 0.65f, paintTime);

			paintTime.setTextSize((screenH/25));

			paintTime.getTextBounds(month_name, 0, month_name.length(), bounds);

			if(timestrokeWidth>0)	{
				mTextPaintOutline.setColor(TimeStroke_COLOR);
				mTextPaintOutline.setTextSize((screenH/25));
				canvas.drawText(month_name, (screenW / 2) - bounds.width() / 2,
						crystalY + crystal.getHeight() * 0.65f, mTextPaintOutline);

				}

			canvas.drawText(month_name, (screenW / 2) - bounds.width() / 2,
					crystalY + crystal.getHeight() * 0.65f, paintTime);

			paintTime.setTextSize((screenH/18));

			paintTime.getTextBounds(year, 0, year.length(), bounds);

			if(timestrokeWidth>0)	{
				mTextPaintOutline.setColor(TimeStroke_COLOR);
				mTextPaintOutline.setTextSize((screenH/18));
				canvas.drawText(year, (screenW / 2) + crystal.getWidth() / 4
						- bounds.width() / 2, crystalY + crystal.getHeight()
						* 0.65f, mTextPaintOutline);

				}


			canvas.drawText(year, (screenW / 2) + crystal.getWidth() / 4
					- bounds.width() / 2, crystalY + crystal.getHeight()
					* 0.65f, paintTime);

			dustPaint.reset();

			paintTime.setColor(TimeText_COLOR);
			paintTime.setAlpha(timetextopacity);
			paintTime.setTextSize((screenH/20));

			paintTime.getTextBounds(weekDay, 0, weekDay.length(), bounds);

			mTextPaintOutline.setStrokeWidth(timestrokeWidth);
			if(timestrokeWidth>0)	{
				mTextPaintOutline.setColor(TimeStroke_COLOR);
				mTextPaintOutline.setTextSize((screenH/20));
				// The weekday is centred on the screen with its baseline at 85% of the panel
				// height.
				canvas.drawText(weekDay, (screenW * 0.5f) - bounds.width() / 2,
						crystalY + crystal.getHeight() * 0.85f,  mTextPaintOutline);

				}
			canvas.drawText(weekDay, (screenW * 0.5f) - bounds.width() / 2,
					crystalY + crystal.getHeight() * 0.85f,  paintTime);

	}

	/**
	 * Maps mFont 0 to 5 to font assets. Any other value leaves ttf null, and a failed load is only
	 * logged.
	 */
	private void fontFile_load() {
		if (ttf != null) {
			ttf = null;
		}
		switch (mFont) {
		case 0:
			try {
				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/space.ttf");

			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 1:
			try {
				ttf = Typeface
						.createFromAsset(mContext.getAssets(), "fonts/1.ttf");

			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 2:
			try {
				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/SFSportsNight.ttf");

			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 3:
			try {
				ttf = Typeface
						.createFromAsset(mContext.getAssets(), "fonts/2.ttf");

			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 4:
			try {
				ttf = Typeface
						.createFromAsset(mContext.getAssets(), "fonts/3.ttf");

			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 5:
			try {
				ttf = Typeface
						.createFromAsset(mContext.getAssets(), "fonts/4.ttf");

			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		}

	}

	/**
	 * In portrait the panel is stretched to the full screen width and 0.243902 of the screen
	 * height. Background and fog are stretched to the full screen.
	 */
	private void scalePortrait() {
		try {

			back = scaleAndRecycle(back, screenW, screenH);

			if (Renderer.ClockOnOffPref) {
				crystal = scaleAndRecycle(crystal, screenW,
						(int) (screenH * 0.243902f));
			}

			if (Renderer.DustOnOffPref) {
				overlay_dust = scaleAndRecycle(overlay_dust, screenW, screenH);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Landscape keeps the panel at its decoded size and stretches only the background and fog.
	 */
	private void scaleLandscape() {
		try {
			back = scaleAndRecycle(back, screenW, screenH);

			if (Renderer.DustOnOffPref) {
				overlay_dust = scaleAndRecycle(overlay_dust, screenW, screenH);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stretches a bitmap to the given size and recycles the original once a new copy replaces it.
	 */
	private static Bitmap scaleAndRecycle(Bitmap unscaled, int width, int height) {
		// createScaledBitmap may return the source itself when the size already matches; recycling
		// it then would destroy the result, hence the identity check.
		Bitmap scaled = Bitmap.createScaledBitmap(unscaled, width, height, false);
		if (scaled != unscaled)
			unscaled.recycle();
		return scaled;
	}

	/**
	 * Recycles the previous background, then decodes back1 to back25 for mBackground 0 to 24 with
	 * the shared options. Any other value leaves back null.
	 */
	private void background_load() {
		if (back != null) {
			back.recycle();
			back = null;
		}

		switch (mBackground) {
		case 0:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back1, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;
		case 1:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back2, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 2:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back3, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 3:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back4, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 4:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back5, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 5:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back6, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 6:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back7, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 7:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back8, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 8:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back9, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 9:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back10, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;
		case 10:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back11, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;
		case 11:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back12, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;
		case 12:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back13, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 13:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back14, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 14:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back15, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 15:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back16, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 16:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back17, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 17:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back18, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 18:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back19, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 19:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back20, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 20:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back21, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 21:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back22, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 22:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back23, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 23:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back24, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;

		case 24:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back25, options);
			} catch (Exception e) {
				Log.e("Error", "Exception loading drawable");
			}
			break;
		}

	}

	/**
	 * This releases the shared bitmaps and the sensor and preference listeners. Because the fields
	 * are static, this affects every Renderer.
	 */
	public void Destroy() {
		try {
			if (back != null) {
				back.recycle();
				back = null;
			}

			if (pTouch != null) {
				pTouch.reset();
				pTouch = null;
			}

			if (crystal != null) {
				crystal.recycle();
				crystal = null;
			}

			if (sensorManager != null)
				sensorManager.unregisterListener(this);

			mPrefs.unregisterOnSharedPreferenceChangeListener(this);

			recycleBitmaps();

			Runtime.getRuntime().gc();
			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Clean up our bitmaps
	public void recycleBitmaps() {

		// RECYCELING HASHMAP
		Iterator<Map.Entry<Integer, Bitmap>> itr = _bitmapCache.entrySet()
				.iterator();
		// Every cached bitmap is recycled before the map is cleared, so no cached entry survives
		// this call.
		while (itr.hasNext()) {
			Map.Entry<Integer, Bitmap> e = itr.next();
			e.getValue().recycle();
		}
		_bitmapCache.clear();

		// SNOW MEMORY FREE
		synchronized (SNOW__MUTEX) {
			// The snow list is emptied under its lock, after cleanUp has been called on each item.
			Iterator<SnowFall> snowIterator = snow_fall.iterator();
			while (snowIterator.hasNext()) {
				SnowFall snow = snowIterator.next();
				snow.cleanUp();
			}
			snow_fall.clear();
		}
	}

	/**
	 * The key argument is ignored: every preference is reread on each change, and both load flags
	 * are raised, so the next onDraw rebuilds everything.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		image_load = true;
		scaling = true;

		// Reset the background
		String Background = prefs.getString("BackgroundPref", "8");
		select_background(Background);

		// TOP
		boolean DustOnOff = prefs.getBoolean("DustOnOffPref", false);
		changeDustOnOffPref(DustOnOff);
		// TOP Selection
		String Dust = prefs.getString("DustPref", "0");
		select_dust(Dust);

		boolean Clock = prefs.getBoolean("ClockOnOffPref", true);
		clock_hide_show(Clock);

		String FontStyle = prefs.getString("FontPref", "1");
		select_font(FontStyle);

		int timestroke = prefs.getInt("TimeStrokePref", 1);
		set_Time_stroke(timestroke);

		int TimeTextOpacity = prefs.getInt("TimeTextOpacityPref", 190);
		set_Timetext_opacity(TimeTextOpacity);

		// The colour defaults are the current static values, so an absent key leaves the colour as
		// it was.
		int tmColorPref = prefs.getInt("tmColorPref", TimeText_COLOR);
		changeTimeTextColorPref(tmColorPref);
		int tmStrokeColorPref = prefs.getInt("tmStrokeColorPref",
				TimeStroke_COLOR);
		changeTimeStrokeColorPref(tmStrokeColorPref);

	}

	private void changeTimeStrokeColorPref(int tmStrokeColorPref) {
		TimeStroke_COLOR = tmStrokeColorPref;

	}

	private void changeTimeTextColorPref(int tmColorPref) {
		TimeText_COLOR = tmColorPref;

	}

	private void set_Timetext_opacity(int timetextopacity2) {
		timetextopacity = timetextopacity2;

	}

	private void set_Time_stroke(int timestroke) {
		timestrokeWidth = timestroke;
	}

	private void select_font(String fontStyle2) {
		mFont = Integer.parseInt(fontStyle2);

	}

	private void clock_hide_show(boolean clock) {

		ClockOnOffPref = clock;

	}

	private void select_dust(String Top) {
		mDust = Integer.parseInt(Top);
	}

	private void changeDustOnOffPref(boolean onOff) {
		DustOnOffPref = onOff;
	}

	private void select_background(String Background) {
		mBackground = Integer.parseInt(Background);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Keeps the latest x and y accelerometer readings in ax and ay and ignores every other sensor
	 * type.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			ax = event.values[0];
			ay = event.values[1];
		}
	}
}
