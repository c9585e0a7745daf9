/*
 * Runs the main screen of the Love Clock live wallpaper app. onCreate builds the layout and custom
 * title, starts a banner ad and preloads an interstitial. The public methods that take a View act
 * as button handlers: they open store pages, the share sheet, the settings screen or the live
 * wallpaper picker. Pressing back shows a rate dialog until the user accepts it, and that choice
 * is stored as the boolean "rate" in the private preferences file. Choosing "Not now" instead
 * records the current time under PREF_REMINDER_TIME in the default preferences and closes the
 * activity, so the dialog comes back on the next back press.
 */
package com.zenroro.clock.wallpaper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class Loveclocklivewallpaper extends Activity {
	 
		private SharedPreferences sharedPref;
	 	/**
	 	 * Name of the private preferences file that holds the "rate" flag; the reminder time is
	 	 * written to the default preferences file, not this one.
	 	 */
	 	public static final String SHARED_PREFS_NAME="wallpaperpreference";
		/**
		 * One instance serves both dialog buttons, and onClick tells them apart by its which
		 * argument.
		 */
		private AlertDialogButtonListener listener;
		private static final String TAG = "DialogActivity";
		Drawable icon;
		 /**
		  * Set true in onStart and onResume and false in onPause, onStop and onDestroy, so it
		  * follows whether the activity is started and in front.
		  */
		 Boolean ad= true;
		
		@Override
		protected void onDestroy() {
		    ad = false;
		    // Releases the banner before the activity is torn down; mAdView is assigned in
		    // onCreate, so this relies on onCreate having run.
		    mAdView.destroy();
		    super.onDestroy();
		}
		@Override
		 protected void onResume() {
		   ad = true;
		    super.onResume();
		 }

		 @Override
		 protected void onPause() {
		  ad = false;
		  super.onPause();
		 }

		 @Override
		 protected void onStart() {
		   ad = true;
		  super.onStart();
		 }

		 @Override
		 protected void onStop() {
			  ad = false;
		   super.onStop();
		 }
		private AdView mAdView;
		 InterstitialAd interstitialAds;
		 ProgressDialog mProgress;	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The custom title feature must be requested before setContentView, and the header
			// layout can only be put on the window after the content is set.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.snowfall_winter_lwp);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
			sharedPref = this.getSharedPreferences(SHARED_PREFS_NAME,
	                Context.MODE_PRIVATE);

			mAdView = findViewById(R.id.adView);
			mAdView.setAdListener(new ToastAdListener(this));
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			mAdView.loadAd(adRequest);
		//interstitial
		
		 // Prepare the Interstitial Ad
	        interstitialAds = new InterstitialAd(Loveclocklivewallpaper.this);
	        // Insert the Ad Unit ID
	        interstitialAds.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

	        // Request for Ads
	        AdRequest adRequest1 = new AdRequest.Builder()
	          .build();

	        // The interstitial is loaded once, here; setwallpaper shows it only if this load has
	        // finished, and nothing in this class loads it again after it is shown.
	        interstitialAds.loadAd(adRequest1);
	     // Prepare an Interstitial Ad Listener
	        interstitialAds.setAdListener(new ToastAdListener(this){
	          @Override
	          public void onAdLoaded() {
	        	    super.onAdLoaded();
	          }
	          
	          @Override
	          public void onAdFailedToLoad(int errorCode) {
	        	        // Initial Ad is not loaded.
	        	     super.onAdFailedToLoad(errorCode);
	        	      }
	        });
			
	    // listener for the rate dialog buttons
			listener = new  AlertDialogButtonListener();
	}
	 public void pro(View view) {
			Uri uri = Uri.parse("market://details?id=com.galaxy3D.wallpaper");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
	         
		}
	 public void moreapp(View view) {
			Uri uri = Uri.parse("market://search?q=pub:Example+Studio");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
	         
		}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setwallpaper(View view) {
			// The package name and full class name of the wallpaper class form the ComponentName
			// that the preview intent points at.
			String p = wallpaper.class.getPackage().getName();
			String c = wallpaper.class.getCanonicalName();
			


		Intent i = new Intent();
		// Above API 15 the system preview for this one wallpaper opens directly; older releases
		// only offer the general chooser, so a toast tells the user which entry to pick.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		i.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
	
	    i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(p, c));
		startActivityForResult(i, 0);

		// The interstitial appears only when the earlier load has completed; otherwise the user
		// sees none.
		if (interstitialAds.isLoaded()) {
            interstitialAds.show();
        }
		
		}
		else {
		  i.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		  Toast.makeText(getApplicationContext(),"Choose Love Clock live Wallpaper",Toast.LENGTH_LONG).show();
		  startActivityForResult(i, 0);
		 
		
		}
	}

	public void setting(View view) {
	Intent i =new Intent(this,WallpaperPreference.class);
	this.startActivity(i);

		
	}

	public void share(View view) {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "The  most customizable and realistic Love Clock live Wallpaper.Enjoy different views of  backgrounds hd and clock i.e. . Customize the wallpaper according to setting given in wallpaper preferences.Get app https://play.google.com/store/apps/details?id=com.zenroro.clock.wallpaper";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Love Clock live Wallpaper");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));

		
	}

	public void rate(View view) {

		Uri uri = Uri.parse("market://details?id=com.zenroro.clock.wallpaper");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		
	}
	
	
	
	@Override
	public void onBackPressed() {
	      // The flag defaults to true, so the dialog appears on every back press until the OK
	      // button stores false.
	      if(sharedPref.getBoolean("rate", true)) 
	       {
	            //To call function rate us dialog
	    	  showDialog();
	       }
	       else  {
	    	   super.onBackPressed();
	    	 
	       }
	  }
	     private void showDialog() {

	            AlertDialog.Builder builder =new AlertDialog.Builder(this);
	            builder.setIcon(R.drawable.icon);
	            builder.setTitle("Rate this app");
	            builder.setMessage(Html.fromHtml("If you like our wallpaper please rate us!", null, null));
	            builder.setPositiveButton("OK", listener);
	            builder.setNegativeButton("Not now", listener);
	           
	            // Cancelling with back or an outside tap dismisses the dialog without calling the
	            // listener, so the flag stays true and the activity stays open.
	            builder.setCancelable(true);
	            AlertDialog dialog = builder.create();

	            // Skips the dialog when the activity is already finishing, since showing a dialog
	            // on a window that is going away can fail.
	            if (!isFinishing())
	                dialog.show();
	        }
	 public Drawable getIcon(){
	        // Falls back to the application's own icon while icon is null.
	        return icon != null ? icon : 
	            getDefaultAppIcon();
	  }     
	private Drawable getDefaultAppIcon()
	    {
	        return getApplicationInfo().loadIcon(getPackageManager());
	       
	    }
	/**
	 * Treats reminderTimer as minutes, narrowed to int, and stores now plus that delay in
	 * milliseconds; for example 30 stores the time half an hour from now, and 0 stores the current
	 * time.
	 */
	public void remindMeLater(long reminderTimer){
        Calendar c = Calendar.getInstance();
        //increase current time by the delay
        c.add(Calendar.MINUTE, (int)reminderTimer);
        //convert time to long
        long reminderTimeStamp = c.getTimeInMillis();
        //set shared preferences to hold start timestamp
        setReminderTime(reminderTimeStamp);
        
    }
	
	 /**
	  * commit writes synchronously, so a getReminderTime call right after it sees the new value.
	  */
	 private void setReminderTime(long reminderTimeStamp){
	        PreferenceManager.getDefaultSharedPreferences(Loveclocklivewallpaper.this)
	        .edit()
	        .putLong("PREF_REMINDER_TIME", reminderTimeStamp)
	        .commit();
	        
	    }
	 /**
	  * Returns 0 when nothing has been stored yet.
	  */
	 public long getReminderTime(){
	        return PreferenceManager
	                .getDefaultSharedPreferences(Loveclocklivewallpaper.this)
	                .getLong("PREF_REMINDER_TIME", 0);
	    }
	 private class AlertDialogButtonListener implements
		DialogInterface.OnClickListener{
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 switch (which)
	        {
	            case DialogInterface.BUTTON_POSITIVE:
	            	 // Clearing the flag stops onBackPressed from showing the dialog again; the
	            	 // store page opens afterwards.
	            	 SharedPreferences.Editor editor = sharedPref.edit();
		             editor.putBoolean("rate", false);
		             editor.commit();
	            	 Uri uri = Uri.parse("market://details?id=com.zenroro.clock.wallpaper");
	         		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	            	 // Resetting to 0 first makes remindMeLater read a delay of 0 minutes, so the
	            	 // stored reminder is the current time; the "rate" flag is left true.
	            	 setReminderTime(0);
	               remindMeLater(getReminderTime());
	                // Finishes the activity, completing the back press that opened the dialog.
	                finish();
	                break;
	            case DialogInterface.BUTTON_NEUTRAL:
	                finish();
	                break;
	        }
		
	}
	 }
	 
	}
