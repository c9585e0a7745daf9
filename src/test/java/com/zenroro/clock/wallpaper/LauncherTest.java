/*
 * Drives the launcher activity under Robolectric, pressing its buttons by label as a user does and
 * checking the intent each press starts. Every button is looked up among the siblings of the
 * R.id.adView banner, so the tests depend on the buttons sharing that view's parent. The
 * back-button tests read the rate dialog's outcome from two places: the "wallpaperpreference" file
 * and the default shared preferences. The last test takes the activity through pause, stop and
 * destroy.
 */
package com.zenroro.clock.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Kept so that the lifecycle test can step this same activity through pause, stop and destroy.
	 */
	private ActivityController<Loveclocklivewallpaper> controller;
	private Loveclocklivewallpaper activity;

	@Before
	public void open() {
		// setup() runs create, start and resume. Because this is a @Before method, each test gets
		// a new activity.
		controller = Robolectric.buildActivity(Loveclocklivewallpaper.class).setup();
		activity = controller.get();
	}

	/** Presses the layout's button that carries this word, as a user does. */
	private Intent press(String word) {
		// The banner's parent is taken as the button row. If the buttons move into another group,
		// press fails with "no button".
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.adView).getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof Button && word.equals(((Button) child).getText().toString())) {
				// performClick returns true only when the button has a click listener. A button
				// without one therefore fails here instead of yielding an unrelated intent.
				assertTrue(child.performClick());
				// Takes one started intent off Robolectric's record, or null if nothing was
				// started. Each press therefore sees only its own intent.
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no button " + word);
	}

	@Test
	public void setWallpaperOpensThePreviewOfTheDeclaredService() throws Exception {
		Intent intent = press("Set wallpaper");
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", intent.getAction());
		ComponentName component = intent.getParcelableExtra(
				WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		// The component extra must name the wallpaper service class in this package.
		assertEquals(new ComponentName(activity, wallpaper.class), component);
		ServiceInfo declared = activity.getPackageManager().getServiceInfo(component, 0);
		// The manifest must declare that service with the BIND_WALLPAPER permission. This lookup
		// also fails if the service is not declared at all.
		assertEquals(Manifest.permission.BIND_WALLPAPER, declared.permission);
		// Nothing else was started, so the press opened exactly one activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void settingsOpensThePreferenceScreen() {
		Intent intent = press("Settings");
		assertEquals(new ComponentName(activity, WallpaperPreference.class), intent.getComponent());
	}

	@Test
	public void shareOffersTheTextThroughAChooser() {
		Intent chooser = press("Share");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertFalse(send.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zenroro.clock.wallpaper"));
	}

	@Test
	public void rateProAndMoreAppsOpenTheirMarketPages() {
		// Each row pairs a button label with the exact store URI it must view. Because press
		// consumes each intent, one row's intent cannot satisfy the next row.
		String[][] links = { { "Rate", "market://details?id=com.zenroro.clock.wallpaper" },
				{ "Pro", "market://details?id=com.galaxy3D.wallpaper" },
				{ "More apps", "market://search?q=pub:Example+Studio" } };
		for (String[] link : links) {
			Intent intent = press(link[0]);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link[1], intent.getDataString());
		}
	}

	private AlertDialog backShowsTheRateDialog() {
		// The first back press shows the dialog and must not finish the activity.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		return dialog;
	}

	@Test
	public void backAsksForARatingAndOkOpensTheStoreForGood() {
		backShowsTheRateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work posted by the click before the checks read its
		// results.
		shadowOf(Looper.getMainLooper()).idle();
		// The fallback value is true, so a missing key also fails the check; false means the user
		// has rated.
		assertFalse(activity.getSharedPreferences("wallpaperpreference", Context.MODE_PRIVATE)
				.getBoolean("rate", true));
		assertEquals("market://details?id=com.zenroro.clock.wallpaper",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Once the user has rated, back finishes the activity without asking again.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backNotNowStoresTheReminderAndCloses() {
		// Taken before the click, so a reminder written during the click must be at least this
		// value.
		long before = System.currentTimeMillis();
		backShowsTheRateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reminder is stored in the default preferences, not in the "wallpaperpreference" file
		// that holds the rate flag.
		long reminder = PreferenceManager.getDefaultSharedPreferences(activity)
				.getLong("PREF_REMINDER_TIME", 0);
		assertTrue(reminder >= before);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theScreenLivesThroughItsLifecycleWithTheBannerStandIn() {
		// The banner slot must inflate as AdView. The lifecycle then runs to destroy, so any
		// pause, stop or destroy handling of the banner is exercised.
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}
}
