/*
 * A preference screen for a live wallpaper that stores its settings in the named file
 * "wallpaperpreference", lets the user pick one of 25 background drawables from a grid, and opens
 * store pages or a share sheet from several entries. onCreate also loads a banner ad and an
 * interstitial ad. The interstitial is shown from onSharedPreferenceChanged, but only while the
 * ad1 flag is set. A rate prompt is shown when the "rate" flag is still true and the current time
 * has passed a reminder timestamp kept in the default preferences. The rate dialog's buttons
 * either clear that flag or push the reminder forward.
 */
package com.zenroro.clock.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WallpaperPreference extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String SHARED_PREFS_NAME = "wallpaperpreference";

    boolean seasonONOFF;
    boolean rainONOFF;
    ProgressDialog mProgress;
    Drawable icon;
    private static final String TAG = "DialogActivity";
    private SharedPreferences sharedPref;
    private AdView mAdView;
    Dialog dialog;
    Context context;
    Button button;
    /**
     * Gate for the interstitial: set true in onStart and onResume, and false in onStop and
     * onDestroy, so a preference change only shows the ad while the activity is started.
     */
    Boolean ad1=true;
    /**
     * Filled in onCreate in order iback1..iback25, so a grid position maps to a drawable by index:
     * position 0 is iback1 and position 24 is iback25.
     */
    ArrayList<Integer> resourceIds = new ArrayList<Integer>();
    ArrayList<HashMap<String, String>> live = new ArrayList<HashMap<String, String>>();


    InterstitialAd interstitialAds;

    /**
     * Accepts only a fragment name equal to this activity's own class name and rejects every other
     * fragment class name.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return WallpaperPreference.class.getName().equals(fragmentName);
    }

    /**
     * Clears the ad gate first so no interstitial is shown during teardown, then releases the
     * banner before the activity itself is destroyed.
     */
    @Override
    protected void onDestroy() {
        ad1=false;
        mAdView.destroy();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        ad1=true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        ad1=true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        ad1=false;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference);
        PreferenceManager prefMgr = getPreferenceManager();
        // The file name must be set before addPreferencesFromResource so the inflated preferences
        // read and write "wallpaperpreference" rather than the default file.
        prefMgr.setSharedPreferencesName(SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);
        // Every change in the named file reaches onSharedPreferenceChanged, including writes made
        // through sharedPref, such as the background choice or the "rate" flag.
        prefMgr.getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // This file holds "rate" and "BackgroundPref", but the reminder time lives in the default
        // preferences file.
        sharedPref = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

        live = new ArrayList<HashMap<String, String>>();
        // Order matters because the stored background value is a grid position, not a resource id;
        // reordering these lines changes what an already saved position means.
        resourceIds.add(R.drawable.iback1);
        resourceIds.add(R.drawable.iback2);
        resourceIds.add(R.drawable.iback3);
        resourceIds.add(R.drawable.iback4);
        resourceIds.add(R.drawable.iback5);
        resourceIds.add(R.drawable.iback6);
        resourceIds.add(R.drawable.iback7);
        resourceIds.add(R.drawable.iback8);
        resourceIds.add(R.drawable.iback9);
        resourceIds.add(R.drawable.iback10);
        resourceIds.add(R.drawable.iback11);
        resourceIds.add(R.drawable.iback12);
        resourceIds.add(R.drawable.iback13);
        resourceIds.add(R.drawable.iback14);
        resourceIds.add(R.drawable.iback15);
        resourceIds.add(R.drawable.iback16);
        resourceIds.add(R.drawable.iback17);
        resourceIds.add(R.drawable.iback18);
        resourceIds.add(R.drawable.iback19);
        resourceIds.add(R.drawable.iback20);
        resourceIds.add(R.drawable.iback21);
        resourceIds.add(R.drawable.iback22);
        resourceIds.add(R.drawable.iback23);
        resourceIds.add(R.drawable.iback24);
        resourceIds.add(R.drawable.iback25);


        // The banner view comes from R.layout.preference, so setContentView must run before this
        // lookup.
        mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));

// Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

// Start loading the ad.
        mAdView.loadAd(adRequest);


        // The interstitial is requested once here; onSharedPreferenceChanged only shows it after
        // isLoaded reports true.
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequests = new AdRequest.Builder()
                .build();
        interstitialAds.loadAd(adRequests);
        interstitialAds.setAdListener(new ToastAdListener(this) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });


        // Must be assigned before showDialog runs below, because the builder takes the listener
        // reference at the time the buttons are set.
        listener = new AlertDialogButtonListener();

        // Read the current time and the time to show the next reminder.
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        long reminderTimeStamp = getReminderTime();


        // On first launch "rate" defaults to true and the reminder time defaults to 0, so any real
        // clock value is greater and the prompt appears; it stops once "rate" is false or while
        // the reminder lies in the future.
        if (sharedPref.getBoolean("rate", true) && currentTimeStamp > reminderTimeStamp) {
            // Show dialog.
            showDialog();
        }

        Preference BackgroundPref = findPreference("BackgroundPref");
        BackgroundPref
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Each click builds a new dialog with its own grid and adapter over
                        // resourceIds, and the item listener dismisses the dialog it belongs to.
                        final Dialog dialog = new Dialog(WallpaperPreference.this);
                        dialog.setContentView(R.layout.prefrence_gridview);
                        GridView gridView = dialog
                                .findViewById(R.id.myGrid);
                        ImageArrayAdapter iconItems = new ImageArrayAdapter(
                                WallpaperPreference.this, R.layout.listitem,
                                resourceIds);
                        gridView.setAdapter(iconItems);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                // Saves the zero-based position as a string, for example "3" for
                                // iback4; commit writes synchronously, and the change can trigger
                                // the interstitial through onSharedPreferenceChanged.
                                sharedPref.edit().putString("BackgroundPref", String.valueOf(position)).commit();
                                System.out.println("value of background" + position);
                                dialog.dismiss();
                            }

                        });
                        dialog.setTitle("Select Background");

                        dialog.show();
                        return true;
                    }
                });

        Preference rateus = findPreference("rating");
        rateus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://details?id="
                        + "com.zenroro.clock.wallpaper");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }

        });


        Preference share = findPreference("sharetheapp");
        share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                share();
                return true;
            }

        });

        // Opens a store search for a publisher instead of a single app page.
        Preference moreapp = findPreference("moreapp");
        moreapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://search?q=pub:"
                        + "Sample+Studio");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        });


        Preference hearts = findPreference("hearts");
        hearts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://details?id="
                        + "com.galaxy3D.wallpaper");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        });

        Preference cs = findPreference("cs");
        cs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://details?id="
                        + "com.livewallpaper.halloweenfree");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        });


        Preference snow = findPreference("snow");
        snow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://details?id="
                        + "com.livewallpaper.christmassnowfall");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        });


        Preference pro = findPreference("pro");
        pro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("market://details?id="
                        + "com.livewallpaper.Christmas");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        });

    }

    /**
     * Handles the button clicks of the rating dialog.
     */
    private AlertDialogButtonListener listener;

    /**
     * Implementation of android.content.DialogInterface.OnClickListener that
     * checks which button the user clicked on the rating dialog.
     */
    private class AlertDialogButtonListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which holds the clicked button constant; other values fall through without changing
            // the rate flag or the reminder time.
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // Rate now button was clicked.
                    // Clear reminder.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Once false, the check in onCreate fails for good and the prompt is no longer
                    // shown.
                    editor.putBoolean("rate", false);
                    editor.commit();

                    // Show market app.
                    Uri uri = Uri.parse("market://details?id="
                            + "com.zenroro.clock.wallpaper");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;

                case Dialog.BUTTON_NEGATIVE:
                    // Reminder was clicked.
                    // Clear previous reminder time stamp and set new.
                    setReminderTime(0);
                    // Because the reminder was just reset to 0, getReminderTime returns 0 here, so
                    // remindMeLater adds 0 minutes and stores the current time as the reminder.
                    remindMeLater(getReminderTime());
                    break;


            }
        }
    }

    /**
     * Builds the rate prompt with listener on both buttons. The dialog is cancelable, so
     * dismissing it with back leaves "rate" and the reminder unchanged, and the prompt shows again
     * on the next onCreate.
     */
    private void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the icon of the dialog.
        builder.setIcon(R.drawable.icon);

        // Set the title.
        builder.setTitle("Rate this app");

        // Set the message of the AlertDialog.
        String message = "If you like our wallpaper please rate us!!";
        // The message has no markup, so fromHtml yields the same text as a styled sequence.
        builder.setMessage(Html.fromHtml(message, null, null));

        // Set the positive button to the dialog.
        builder.setPositiveButton("OK", listener);

        // Set the negative button to the dialog.
        builder.setNegativeButton("Not now", listener);

        // Set the cancelable flag of the dialog.
        builder.setCancelable(true);

        // Get the AlertDialog instance.
        AlertDialog dialog = builder.create();

        // Display the dialog to the user.
        if (!isFinishing()) {
            // The isFinishing check skips showing a dialog whose activity is already being
            // finished.
            dialog.show();
        }

    }

    /**
     * Uses the icon field when it has been set and falls back to the application's own icon
     * otherwise.
     */
    public Drawable getIcon() {
        return icon != null ? icon : getDefaultAppIcon();
    }

    /**
     * Gets the default application icon.
     *
     * @return Returns the default application icon.
     */
    private Drawable getDefaultAppIcon() {
        return getApplicationInfo().loadIcon(getPackageManager());
    }

    /**
     * Sets the reminder time to now plus the given number of minutes.
     */
    public void remindMeLater(long reminderTimer) {

        // Example: with reminderTimer 60 and a current time of 10:00, the stored timestamp is
        // 11:00 in milliseconds. The long argument is narrowed to int minutes before it is added.
        Calendar c = Calendar.getInstance();
        // The new reminder time is counted from now plus the reminder timer.
        c.add(Calendar.MINUTE, (int) reminderTimer);
        long reminderTimeStamp = c.getTimeInMillis();
        // Write new reminder timer to disk
        setReminderTime(reminderTimeStamp);
    }

    /**
     * Set the reminder time stamp so the dialog can check when the next
     * reminder shall be triggered.
     */
    private void setReminderTime(long reminderTimeStamp) {
        // Writes to the default preferences, not to "wallpaperpreference", so this change does not
        // reach onSharedPreferenceChanged and cannot trigger the interstitial.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong("PREF_REMINDER_TIME", reminderTimeStamp).commit();
    }

    /**
     * Get the reminder time stamp used by the dialog to decide when the dialog
     * shall be triggered.
     */
    public long getReminderTime() {
        // Returns 0 when no reminder has been stored, which makes the onCreate check pass as soon
        // as "rate" is true.
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(
                "PREF_REMINDER_TIME", 0);
    }

    /**
     * Sends a plain-text subject and body through ACTION_SEND so any app that accepts text can
     * receive it.
     */
    public void share() {
        String shareBody = "The  most customizable and realistic Love Clock live Wallpaper.Enjoy different views of  backgrounds hd and clock i.e. . Customize the wallpaper according to setting given in wallpaper preferences.Get app https://play.google.com/store/apps/details?id=com.zenroro.clock.wallpaper";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Love Clock live Wallpaper");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser shows the list of target apps each time instead of reusing a default
        // handler.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {


        // Both conditions are needed: show is only attempted after the ad has finished loading,
        // and only while ad1 marks the activity as started; the changed key itself is ignored.
        if (interstitialAds.isLoaded() && ad1) {
            interstitialAds.show();
        }

    }

}
