/*
 * Hosts the libGDX game in a fullscreen Android activity with a banner ad pinned to the bottom
 * right corner. It also answers the game screen's callback for showing interstitial ads and for
 * opening sibling instrument apps. onCreate builds the window, layout and ads, then covers
 * start-up with a spinner that a timer closes after 1.5 seconds. Interstitials are requested ahead
 * of time and requested again after each showing. Instrument names from the game screen map to
 * package names, which decide whether an installed app is launched or its store page is opened.
 */
package com.veldemex.banjo.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldemex.banjo.GameScreen;
import com.veldemex.banjo.MainClass;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidLauncher extends AndroidApplication implements
		GameScreen.LibGdxCallback {

	/**
	 * Holds the next interstitial; it is requested in onCreate and requested again after each
	 * showing.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Keys are the game screen's instrument names; values are the package names used both to
	 * launch an app and to build its store address.
	 */
	private Map<String, String> packages = new HashMap<String, String>();
	private ProgressDialog dialog;
	/**
	 * Runs the single task that closes the loading dialog.
	 */
	private Timer loadingTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The map is filled before the game view exists, because startInstrument reads it whenever
		// the game calls back.
		addElemetsToMap();
		RelativeLayout layout = new RelativeLayout(this);
		// Do stuff to make it fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Together with the title removal above, which has to come before setContentView, these
		// flags hide the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		MainClass mainClass = new MainClass();
		// The callback is wired before the game view is created, so the game screen can reach this
		// activity from its first frame.
		mainClass.gameScreen.setLibGdxCallback(this);
		// The returned view goes into a custom layout instead of being set directly, so that the
		// banner can overlay it.
		View gameView = initializeForView(mainClass, config);

		AdView adView = new AdView(this);
		// A smart banner adapts its width to the screen in the current orientation.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		layout.addView(gameView);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The banner is laid over the game view at the bottom right rather than taking space away
		// from it.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(adView, adParams);

		setContentView(layout);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
		requestNewInterstitial();
		
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("Loading. Please wait...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled with the back key or by an outside touch, so only the
		// timer task closes it.
		dialog.show();
		loadingTimer = new Timer();
		// The task fires once, after 1500 ms, on the timer's own thread.
		loadingTimer.schedule(new CloseProgresDialogTimerTask(), 1500L);
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void showInterstitial() {
		// Ad calls are posted to the UI thread, since the game code runs on libGDX's render
		// thread.
		runOnUiThread(new ShowInterstitialTask());
	}

	private class CloseProgresDialogTimerTask extends TimerTask{

		@Override
		public void run() {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}			
			// The single task has run, so the timer's thread is ended.
			loadingTimer.cancel();
		}

	}

	private class ShowInterstitialTask implements Runnable {		
		@Override
		public void run() {
			// If no ad has finished loading, this request is dropped and nothing is shown.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				// A shown interstitial is spent, so the next one is requested at once.
				requestNewInterstitial();
			}
		}
	}

	/**
	 * Returns true when the package manager finds the package and false when it throws
	 * NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void addElemetsToMap() {
		// The indices follow the order of GameScreen.instrumentsNames: twelve entries, with index
		// 0 mapped to this app's own package.
		packages.put(GameScreen.instrumentsNames[0],
				"com.veldemex.banjo.android");
		packages.put(GameScreen.instrumentsNames[1],
				"com.veldemex.bass_clarinet.android");
		packages.put(GameScreen.instrumentsNames[2],
				"com.veldemex.bassoon.android");
		packages.put(GameScreen.instrumentsNames[3],
				"com.veldemex.bells.android");
		packages.put(GameScreen.instrumentsNames[4],
				"com.veldemex.cello.android");
		packages.put(GameScreen.instrumentsNames[5],
				"com.veldemex.clarinet.android");
		packages.put(GameScreen.instrumentsNames[6],
				"com.veldemex.flute.android");
		packages.put(GameScreen.instrumentsNames[7],
				"com.veldemex.pipe_organ.android");
		packages.put(GameScreen.instrumentsNames[8],
				"com.veldemex.saxophone.android");
		packages.put(GameScreen.instrumentsNames[9],
				"com.veldemex.trumpet2.android");
		packages.put(GameScreen.instrumentsNames[10],
				"com.veldemex.violin2.android");
		packages.put(GameScreen.instrumentsNames[11],
				"com.veldemex.xylophone.android");
	}

	@Override
	public void startInstrument(String name) {
		// An installed app is launched in a new task and this activity finishes; otherwise the
		// package's store page opens in a viewer and this activity stays open.
		if (isPackageInstalled(packages.get(name), this)) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					packages.get(name));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
		} else {
			String url = "https://play.google.com/store/apps/details?id="
					+ packages.get(name);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			startActivity(browserIntent);
		}

	}

}
