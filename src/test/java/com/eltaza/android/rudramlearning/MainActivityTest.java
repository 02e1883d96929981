/*
 * Drives MainActivity with Robolectric as a user would, after AppStart has opened it from the
 * launcher list, and checks the page, title, player state, icons, toasts and dialogs that follow.
 * Before each test, start() labels each media source by its offset in the asset file and holds the
 * background executor paused. The main looper's fake clock moves only through idle, so each timed
 * effect (highlighting, pause intervals, chapter ends) falls at exact millisecond counts against
 * the 120 000 ms chapter length that AppStart sets. The click, drag and answer helpers each idle
 * afterwards so that posted work runs before the next assertion, and leave() destroys the activity
 * unless a test already has.
 */
package com.eltaza.android.rudramlearning;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** What the app does, each part driven as a user drives it from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The images-language test swaps this for a second controller, so leave() always destroys
	 * whichever activity is current.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;
	/**
	 * Work handed to this executor waits until a test calls runAll, so the delay before the next
	 * chapter stays pending unless a test releases it.
	 */
	PausedExecutorService background = new PausedExecutorService();

	@Before
	public void start() throws Exception {
		// The chapter files all lie in one resource file: tell them apart by their offset in it.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		// The wait before the next chapter runs only when a test lets it.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Row 0 of the sorted list is "telugu", as the first test checks.
		controller = AppStart.open(0);
		main = controller.get();
	}

	@After
	public void leave() {
		// Some tests destroy the activity themselves, and this skips a second destroy.
		if (!main.isDestroyed())
			controller.destroy();
	}

	void idle(long millis) {
		// Runs every main-looper message that falls due within millis of fake time, so playback
		// position and scheduled updates advance together; idle(0) runs only what is already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void click(int id) {
		main.findViewById(id).performClick();
		// performClick runs the listener at once, and idling then drains whatever the listener
		// posted.
		idle(0);
	}

	/** Drags a bar to {@code fraction} of its width and lets go, as a finger does. */
	void drag(int id, float fraction) {
		SeekBar bar = main.findViewById(id);
		// Maps the fraction onto the track between the paddings: 0.5 lands midway and 1 at the
		// right end.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same x set the progress and end the touch, so the bar reports
		// both the start and the end of tracking.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		idle(0);
	}

	int icon(int id) {
		// Returns the resource the drawable was made from, which tells play from pause and repeat
		// on from off.
		return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	String page() {
		// Highlights load javascript: URLs into the same view, so this returns either the chapter
		// page or the latest highlight call.
		return shadowOf(main.webView).getLastLoadedUrl();
	}

	String title() {
		return main.songTitleLabel.getText().toString();
	}

	DataSource audio(int chapter) throws Exception {
		// With the transform from start(), this source equals the player's source only when the
		// asset offsets match.
		AssetFileDescriptor afd = main.getAssets().openFd("audio/" + chapter + ".mp3");
		return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	ShadowMediaPlayer player() {
		return shadowOf(MainActivity.mp);
	}

	AlertDialog answer(int button) {
		// Takes the most recent dialog, so each call must follow the action that shows it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle(0);
		return dialog;
	}

	@Test
	public void welcomeListsTheLanguagesAndOpensTheChosenOne() throws Exception {
		ListAdapter languages = ((ListView) AppStart.welcome.findViewById(android.R.id.list)).getAdapter();
		assertEquals(2, languages.getCount());
		assertEquals("telugu", languages.getItem(0));
		assertEquals("telugu images", languages.getItem(1));
		assertEquals("telugu", main.getIntent().getStringExtra("language"));
	}

	@Test
	public void firstChapterPageShowsAtStartWithZoomOff() {
		assertEquals("file:///android_asset/pages/telugu/1.html", page());
		assertEquals("Learn Rudram - Chapter 1", title());
		assertFalse(main.webView.getSettings().supportZoom());
	}

	@Test
	public void imagesLanguageWrapsTheChapterImageWithZoomOn() throws Exception {
		controller.destroy();
		controller = AppStart.open(1);
		main = controller.get();
		// The images language loads markup built around the chapter's jpg rather than loading a
		// page URL.
		assertTrue(shadowOf(main.webView).getLastLoadDataWithBaseURL().data
				.contains("src=\"file:///android_asset/pages/telugu images/1.jpg\""));
		assertTrue(main.webView.getSettings().supportZoom());
		assertEquals(20, main.sp.getCount());
	}

	@Test
	public void chapterListHasOneEntryPerPage() {
		assertEquals(20, main.sp.getCount());
		assertEquals("1st Chapter", main.sp.getItemAtPosition(0));
		assertEquals("2nd Chapter", main.sp.getItemAtPosition(1));
		assertEquals("3rd Chapter", main.sp.getItemAtPosition(2));
		assertEquals("4th Chapter", main.sp.getItemAtPosition(3));
		assertEquals("20th Chapter", main.sp.getItemAtPosition(19));
		// There are 20 chapters and the bar has one step per chapter, so the steps run from 0 to
		// 19.
		assertEquals(19, ((SeekBar) main.findViewById(R.id.pageProgressBar)).getMax());
	}

	@Test
	public void playPausesAndResumesTheSelectedChapter() throws Exception {
		click(R.id.btnPlay);
		assertTrue(MainActivity.mp.isPlaying());
		assertEquals(audio(1), player().getDataSource());
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
		idle(2000);
		click(R.id.btnPlay);
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
		// Five seconds paused must not move the position, so playback resumes 2 s in.
		idle(5000);
		click(R.id.btnPlay);
		assertTrue(MainActivity.mp.isPlaying());
		assertEquals(2, MainActivity.mp.getCurrentPosition() / 1000);
	}

	@Test
	public void progressShowsElapsedTotalAndPercent() {
		click(R.id.btnPlay);
		idle(30_000);
		assertEquals("0:30", ((TextView) main.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
		assertEquals("2:00", ((TextView) main.findViewById(R.id.songTotalDurationLabel)).getText().toString());
		// 30 s of a 120 s chapter is 25 percent.
		assertEquals(25, ((SeekBar) main.findViewById(R.id.songProgressBar)).getProgress());
	}

	@Test
	public void recitedLineIsHighlighted() {
		click(R.id.btnPlay);
		idle(1000);
		assertEquals("javascript:setBackground(\"1\")", page());
		// page 1's second line runs from 8.13 s to 14.25 s
		idle(9000);
		assertEquals("javascript:setBackground(\"2\")", page());
	}

	@Test
	public void seekButtonsMoveFiveSecondsWithinTheChapter() {
		click(R.id.btnPlay);
		idle(3000);
		click(R.id.btnForward);
		// 3 s plus 5 gives 8, minus 5 gives 3, and a further 5 back stops at 0.
		assertEquals(8, MainActivity.mp.getCurrentPosition() / 1000);
		click(R.id.btnBackward);
		assertEquals(3, MainActivity.mp.getCurrentPosition() / 1000);
		click(R.id.btnBackward);
		assertEquals(0, MainActivity.mp.getCurrentPosition());
		idle(117_000);
		click(R.id.btnForward);
		// From 117 s a 5 s jump stops at the 120 000 ms end.
		assertEquals(120_000, MainActivity.mp.getCurrentPosition());
	}

	@Test
	public void seekMovesTheNextPausePointPastTheNewPosition() {
		// Row n of the interval list means n seconds, so this is a 4 s interval.
		main.pauseIntervel.setSelection(4);
		idle(0);
		click(R.id.btnPlay);
		click(R.id.btnForward);
		// from 5 s the next pause point is 8 s, not the 4 s jumped over
		idle(3100);
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals(8, MainActivity.mp.getCurrentPosition() / 1000);
	}

	@Test
	public void draggingTheProgressBarSeeksToThatPercent() {
		click(R.id.btnPlay);
		drag(R.id.songProgressBar, 0.5f);
		// Half of 120 000 ms.
		assertEquals(60_000, MainActivity.mp.getCurrentPosition());
	}

	@Test
	public void repeatTogglesAndReplaysTheChapter() throws Exception {
		click(R.id.btnRepeat);
		assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_repeat_focused, icon(R.id.btnRepeat));
		click(R.id.btnPlay);
		idle(121_000);
		assertTrue(MainActivity.mp.isPlaying());
		assertEquals(audio(1), player().getDataSource());
		// At 121 s the chapter has passed its 120 s end and, with repeat on, has restarted, so it
		// is under 2 s into chapter 1 again.
		assertTrue(MainActivity.mp.getCurrentPosition() < 2000);
		click(R.id.btnRepeat);
		assertEquals("Repeat is OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_repeat, icon(R.id.btnRepeat));
	}

	@Test
	public void replayedChapterPausesAgainFromTheFirstInterval() {
		main.pauseIntervel.setSelection(5);
		idle(0);
		click(R.id.btnRepeat);
		click(R.id.btnPlay);
		// Dragging to the end finishes the chapter; the replay must pause at its first 5 s point,
		// not at a later one carried over.
		drag(R.id.songProgressBar, 1f);
		idle(5100);
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals(5, MainActivity.mp.getCurrentPosition() / 1000);
	}

	@Test
	public void chapterChangesFromButtonsSpinnerAndPageBar() throws Exception {
		click(R.id.btnNextTrack);
		assertEquals("file:///android_asset/pages/telugu/2.html", page());
		assertEquals("Learn Rudram - Chapter 2", title());
		assertEquals(audio(2), player().getDataSource());
		// Changing chapter loads the new audio but does not start it.
		assertFalse(MainActivity.mp.isPlaying());
		main.sp.setSelection(5);
		idle(0);
		assertEquals("file:///android_asset/pages/telugu/6.html", page());
		assertEquals(audio(6), player().getDataSource());
		// The far end of the page bar is chapter 20.
		drag(R.id.pageProgressBar, 1f);
		assertEquals("file:///android_asset/pages/telugu/20.html", page());
		assertEquals(audio(20), player().getDataSource());
		click(R.id.btnPrevTrack);
		assertEquals(audio(19), player().getDataSource());
	}

	@Test
	public void chapterChangedDuringAPauseIntervalStaysStopped() {
		main.pauseIntervel.setSelection(3);
		idle(0);
		click(R.id.btnPlay);
		idle(3100);
		// This lands inside the 3 s pause; the resume that was due afterwards must not start the
		// new chapter.
		click(R.id.btnNextTrack);
		idle(3000);
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
	}

	@Test
	public void previousAndNextStopAtTheFirstAndLastChapter() throws Exception {
		click(R.id.btnPrevTrack);
		// position is the zero-based chapter, so it stays 0 at the first chapter and 19 at the
		// last.
		assertEquals(0, main.position);
		assertEquals(audio(1), player().getDataSource());
		main.sp.setSelection(19);
		idle(0);
		click(R.id.btnNextTrack);
		assertEquals(19, main.position);
		assertEquals("file:///android_asset/pages/telugu/20.html", page());
	}

	@Test
	public void nextChapterStartsTwoSecondsAfterTheEnd() throws Exception {
		click(R.id.btnPlay);
		idle(121_000);
		assertEquals("Chapter 2 will start in 2 seconds", ShadowToast.getTextOfLatestToast());
		// The toast shows when chapter 1 ends; runAll releases the delayed task that starts
		// chapter 2.
		background.runAll();
		idle(0);
		assertTrue(MainActivity.mp.isPlaying());
		assertEquals(audio(2), player().getDataSource());
		assertEquals("file:///android_asset/pages/telugu/2.html", page());
	}

	@Test
	public void afterTheLastChapterPlayOffersTheMainPage() {
		main.sp.setSelection(19);
		idle(0);
		click(R.id.btnPlay);
		idle(121_000);
		// The last chapter has no next one, so nothing plays after it ends.
		assertFalse(MainActivity.mp.isPlaying());
		click(R.id.btnPlay);
		assertEquals("You have reached end of the chapters. Are you sure to go back to main page to start again?",
				shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getMessage());
		// No leaves the activity open and the player stopped.
		assertFalse(main.isFinishing());
		assertFalse(MainActivity.mp.isPlaying());
		click(R.id.btnPlay);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void pauseIntervalStopsEveryNSecondsForNSeconds() {
		main.pauseIntervel.setSelection(3);
		idle(0);
		assertEquals("3 Seconds", main.pauseIntervel.getSelectedItem());
		click(R.id.btnPlay);
		idle(3100);
		assertFalse(MainActivity.mp.isPlaying());
		idle(3000);
		assertTrue(MainActivity.mp.isPlaying());
		idle(3000);
		assertFalse(MainActivity.mp.isPlaying());
		// The sequence is 3 s played, 3 s paused, 3 s played and then a pause again, which leaves
		// the audio at 6 s.
		assertEquals(6, MainActivity.mp.getCurrentPosition() / 1000);
	}

	@Test
	public void callPausesAndIdleResumesOnlyWhatTheCallPaused() {
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		click(R.id.btnPlay);
		// Call-state changes reach the activity without idling; both ringing and off-hook pause
		// playback, and idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
		assertTrue(MainActivity.mp.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "1");
		assertFalse(MainActivity.mp.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
		assertTrue(MainActivity.mp.isPlaying());
		click(R.id.btnPlay);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
		// Playback the user paused stays paused when a call ends.
		assertFalse(MainActivity.mp.isPlaying());
	}

	@Test
	public void callKeepsThePausePointsAndEndsQuietlyAfterLeaving() {
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		main.pauseIntervel.setSelection(3);
		idle(0);
		click(R.id.btnPlay);
		// By 7.1 s the audio has played 3 s, paused 3 s and run about 1 s more, so it is just over
		// 4 s in.
		idle(7100);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
		idle(2000);
		// The call did not reset the pause points, so playback still stops at 6 s.
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals(6, MainActivity.mp.getCurrentPosition() / 1000);
		idle(4000);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		controller.pause().stop().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
		// A call that ends after the activity is gone finds the player already released and its
		// field null.
		assertNull(MainActivity.mp);
	}

	@Test
	public void backAsksAndYesOpensTheMainPage() {
		click(R.id.btnPlay);
		// Back pauses playback and asks for confirmation before leaving.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(MainActivity.mp.isPlaying());
		assertEquals("Are you sure you want to go back to main page?",
				shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getMessage());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// Yes finishes this activity and starts the language list.
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dragOnThePageIsNotTakenByItsParent() {
		// An array so that the anonymous subclass can write the flag.
		boolean[] disallowed = {false};
		FrameLayout parent = new FrameLayout(main) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed[0] = disallow;
			}
		};
		CustomWebView page = new CustomWebView(main);
		parent.addView(page);
		// A move on the page asks its parent not to intercept the touch, so the page keeps the
		// drag.
		page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
		assertTrue(disallowed[0]);
	}

	@Test
	public void leavingReleasesThePlayer() {
		// Kept before destroy, because the static field is null afterwards.
		MediaPlayer player = MainActivity.mp;
		controller.pause().stop().destroy();
		assertNull(MainActivity.mp);
		// END is the state Robolectric's player reaches once it is released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
