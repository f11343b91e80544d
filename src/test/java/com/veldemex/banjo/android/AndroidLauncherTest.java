/*
 * Checks the launcher activity's startup window and ads, and its handling of sibling apps picked
 * from the instrument box. It also checks the back key on each screen. Each test drives the app
 * through Phone and reads Robolectric's shadows, the activity state and texture handles.
 */
package com.veldemex.banjo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.badlogic.gdx.graphics.Texture;
import com.google.android.gms.ads.AdView;
import com.veldemex.banjo.MainClass;
import com.veldemex.banjo.MenuScreen;
import com.veldemex.banjo.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	@Test
	public void startShowsTheMenuWithBannerInterstitialAndLoadingDialog() throws Exception {
		Phone.start();

		// The window must carry the full-screen flag.
		assertTrue((Phone.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Child 1 of the content view's first layout is the banner; its edges meet the layout's
		// right and bottom.
		ViewGroup layout = (ViewGroup) ((ViewGroup) Phone.activity.findViewById(android.R.id.content)).getChildAt(0);
		View banner = layout.getChildAt(1);
		assertTrue(banner instanceof AdView);
		// The banner measures its ad size times the screen density, so both sides are non-zero.
		assertTrue(banner.getWidth() > 0 && banner.getHeight() > 0);
		assertEquals(layout.getWidth(), banner.getRight());
		assertEquals(layout.getHeight(), banner.getBottom());
		assertEquals("requested", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading. Please wait...", shadowOf((android.app.ProgressDialog) dialog).getMessage().toString());
		// Sleeps in real time and advances Robolectric's clock, after which the dialog is gone.
		Phone.waitFor(1600);
		assertFalse(dialog.isShowing());

		assertTrue(((MainClass) Phone.activity.getApplicationListener()).getScreen() instanceof MenuScreen);
		// Throws unless the menu shows Play.
		Phone.actor("Play");
	}

	@Test
	public void anInstalledSiblingIsLaunchedInANewTaskAndThisAppFinishes() throws Exception {
		Phone.start();
		Phone.tap(Phone.actor("Play"));
		// Registers a launcher activity for this package, so the app finds Cello installed.
		Phone.install("com.veldemex.cello.android");

		Phone.pick("Banjo", "Cello");

		Intent started = shadowOf(Phone.activity).getNextStartedActivity();
		assertEquals("com.veldemex.cello.android", started.getComponent().getPackageName());
		// The sibling is launched in a new task while this activity finishes.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(Phone.activity.isFinishing());
	}

	@Test
	public void aMissingSiblingOpensItsStorePageAndThisAppStays() throws Exception {
		Phone.start();
		Phone.tap(Phone.actor("Play"));

		// Violin is not installed, so the app opens its store page instead.
		Phone.pick("Banjo", "Violin");

		Intent started = shadowOf(Phone.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.veldemex.violin2.android",
				started.getDataString());
		// Only the store page was started.
		assertNull(shadowOf(Phone.activity).getNextStartedActivity());
		assertFalse(Phone.activity.isFinishing());
	}

	@Test
	public void backFromTheMenuDisposesItWithoutOpeningTheGame() throws Exception {
		Phone.start();
		MainClass mainClass = (MainClass) Phone.activity.getApplicationListener();
		// Taken before back, so the texture can still be checked after the screen is disposed.
		Texture instrument = (Texture) Phone.field(mainClass.menuScreen, "instrument");

		Phone.back();

		assertTrue(Phone.activity.isDestroyed());
		// A disposed texture reports handle 0.
		assertEquals(0, instrument.getTextureObjectHandle());
		// Play was never tapped, so the game screen was never shown.
		assertFalse(mainClass.gameScreenShown);
	}

	@Test
	public void backFromTheGameDisposesBothScreens() throws Exception {
		Phone.start();
		Phone.tap(Phone.actor("Play"));
		MainClass mainClass = (MainClass) Phone.activity.getApplicationListener();
		Texture menuInstrument = (Texture) Phone.field(mainClass.menuScreen, "instrument");
		Texture gameInstrument = (Texture) Phone.field(mainClass.gameScreen, "instrument");

		Phone.back();

		assertTrue(Phone.activity.isDestroyed());
		assertEquals(0, menuInstrument.getTextureObjectHandle());
		assertEquals(0, gameInstrument.getTextureObjectHandle());
	}

}
