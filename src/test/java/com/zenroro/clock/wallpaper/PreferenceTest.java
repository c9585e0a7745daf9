/*
 * Opens the settings activity under Robolectric and works through its list rows, dialogs and rate
 * prompt. It checks what lands in the "wallpaperpreference" file and which pages are started. The
 * prompt appears on open unless "rate" is false or the reminder time in the default preferences
 * lies ahead. Most tests therefore write rate=false first, so that only the list is in front. The
 * background test then runs the engine through WallpaperRun to check that the stored pick is what
 * gets drawn.
 */
package com.zenroro.clock.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferenceTest {
	private WallpaperPreference activity;

	private static SharedPreferences file() {
		// Mode 0 is MODE_PRIVATE. The file name must match the one the activity's
		// PreferenceManager uses, which the first test checks.
		return RuntimeEnvironment.getApplication().getSharedPreferences("wallpaperpreference", 0);
	}

	private WallpaperPreference open() {
		// Stored in the field so that click and the assertions see the screen opened last.
		activity = Robolectric.buildActivity(WallpaperPreference.class).setup().get();
		return activity;
	}

	/** Opens the screen with the rate prompt already answered, so only the list is in front. */
	private void openAnswered() {
		// commit writes synchronously, so the flag is in place before the activity reads it during
		// create.
		file().edit().putBoolean("rate", false).commit();
		open();
	}

	/** Clicks the row of the preference with this key in the screen's list, as a user does. */
	private Intent click(String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// Clicking through the ListView runs the preference's own click handling. Idling
				// the looper lets any posted work finish before the started intent is read.
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void opensWithTheSettingsOnTheWallpapersFile() {
		openAnswered();
		assertEquals("wallpaperpreference",
				activity.getPreferenceManager().getSharedPreferencesName());
		// Every key the list must contain; a missing one is named in the failure.
		for (String key : new String[] { "BackgroundPref", "DustOnOffPref", "DustPref",
				"ClockOnOffPref", "FontPref", "rating", "sharetheapp", "moreapp", "hearts", "cs",
				"snow", "pro" }) {
			assertNotNull(key, activity.findPreference(key));
		}
		// These are the defaults written on first open: fog off, fog style "0", clock on, font
		// "1". Each fallback is the opposite value, so a missing key fails.
		assertFalse(file().getBoolean("DustOnOffPref", true));
		assertEquals("0", file().getString("DustPref", null));
		assertTrue(file().getBoolean("ClockOnOffPref", false));
		assertEquals("1", file().getString("FontPref", null));
	}

	@Test
	public void ratePromptOkOpensTheStoreAndNotNowSetsAReminder() {
		open();
		// With no rate flag stored, the prompt shows as soon as the screen opens.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file().getBoolean("rate", true));
		assertEquals("market://details?id=com.zenroro.clock.wallpaper",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// The flag is reset so that the next open asks again.
		file().edit().putBoolean("rate", true).commit();
		long before = System.currentTimeMillis();
		open();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "Not now" stores a reminder no earlier than the click.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getLong("PREF_REMINDER_TIME", 0) >= before);
		// Unlike the launcher, "Not now" leaves the settings screen open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void ratePromptStaysAwayOnceRatedOrBeforeTheReminder() {
		openAnswered();
		// Robolectric clears recorded dialogs between tests, so null here means the prompt was
		// never built.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		file().edit().putBoolean("rate", true).commit();
		// A reminder one hour (3600000 ms) ahead keeps the prompt away even though "rate" is true
		// again.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("PREF_REMINDER_TIME", System.currentTimeMillis() + 3600000).commit();
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backgroundGridStoresThePickAndTheWallpaperDrawsIt() throws Exception {
		openAnswered();
		click("BackgroundPref");
		// The background row opens a plain Dialog holding a grid, not a list dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Select Background", shadowOf(dialog).getTitle());
		GridView grid = (GridView) dialog.findViewById(R.id.myGrid);
		assertEquals(25, grid.getAdapter().getCount());
		// Picking the last of the 25 cells stores its position as the string "24" and closes the
		// dialog.
		grid.performItemClick(null, 24, 0);
		assertEquals("24", file().getString("BackgroundPref", null));
		assertFalse(dialog.isShowing());

		WallpaperRun run = new WallpaperRun(240, 400);
		try {
			run.frames(2);
			// Stored pick "24" draws back25, so the drawable's number is one above the stored
			// position. Two frames are enough for the change to show.
			assertTrue(WallpaperRun.near(WallpaperRun.colorOf(R.drawable.back25),
					run.frame().getPixel(120, 390)));
		} finally {
			// Stopping in finally ends the drawing thread even when the colour check fails.
			run.stop();
		}
	}

	@Test
	public void linksStartTheirPages() {
		openAnswered();
		// Each row pairs a preference key with the exact store URI it must view.
		String[][] links = { { "rating", "market://details?id=com.zenroro.clock.wallpaper" },
				{ "moreapp", "market://search?q=pub:Sample+Studio" },
				{ "hearts", "market://details?id=com.galaxy3D.wallpaper" },
				{ "cs", "market://details?id=com.livewallpaper.halloweenfree" },
				{ "snow", "market://details?id=com.livewallpaper.christmassnowfall" },
				{ "pro", "market://details?id=com.livewallpaper.Christmas" } };
		for (String[] link : links) {
			Intent intent = click(link[0]);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link[1], intent.getDataString());
		}
		Intent chooser = click("sharetheapp");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
	}

	/** Picks an entry in the list dialog that a ListPreference opens. */
	private void pick(String key, int index) {
		click(key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The index is also passed as the row id. Picking an entry closes the dialog.
		dialog.getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fogClockAndFontStoreWhatTheRendererReads() {
		openAnswered();
		// Clicking a checkbox row toggles it: fog goes from off to on, and the clock from on to
		// off.
		click("DustOnOffPref");
		click("ClockOnOffPref");
		// Positions 2 and 4 store "2" and "4", so these entries' values equal their positions.
		pick("DustPref", 2);
		pick("FontPref", 4);
		assertTrue(file().getBoolean("DustOnOffPref", false));
		assertFalse(file().getBoolean("ClockOnOffPref", true));
		assertEquals("2", file().getString("DustPref", null));
		assertEquals("4", file().getString("FontPref", null));
		// No interstitial or other screen follows a change while the stand-in has none loaded.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Any fragment name other than the activity's own is rejected while the activity is set up,
	 * and PreferenceActivity throws IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void anotherFragmentIsRefused() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperPreference.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.example.Other");
		Robolectric.buildActivity(WallpaperPreference.class, intent).setup();
	}
}
