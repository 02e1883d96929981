package com.eltaza.android.rudramlearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in its host (mvn -q test -Dtest=AppStart): Robolectric launches the launcher
 * activity that the manifest names, a language is chosen there and MainActivity opens through it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	static Activity welcome;

	/** Opens MainActivity for the language in row {@code choice} of the launcher's list. */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> open(int choice) throws Exception {
		// Robolectric's MediaPlayer reads no audio: it is told each chapter's length, as a
		// device's decoder would.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		welcome = Robolectric.buildActivity((Class<Activity>) Class.forName(
				launch.getComponent().getClassName()), launch).setup().get();
		ListView languages = welcome.findViewById(android.R.id.list);
		languages.performItemClick(null, choice, choice);
		return Robolectric.buildActivity(MainActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup();
	}

	@Test
	public void start() throws Exception {
		MainActivity main = open(0).get();
		System.out.println(main.songTitleLabel.getText() + ": " + main.sp.getCount()
				+ " chapters, pause intervals " + main.pauseIntervel.getItemAtPosition(0) + " to "
				+ main.pauseIntervel.getItemAtPosition(20));
	}
}
