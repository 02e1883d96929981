package com.eltaza.android.rudramlearning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Waits 2 s off the UI thread, then asks the activity to load and play the chapter at the
	 * already advanced position.
	 */
	private static class WaitForSomeTime extends AsyncTask<Void, Void, Void> {

		private WeakReference<MainActivity> activityReference;
		private int position;

		// only retain a weak reference to the activity
		WaitForSomeTime(MainActivity context, int position) {
			// The task outlives this call by at least two seconds, so it holds the activity only
			// weakly.
			activityReference = new WeakReference<MainActivity>(context);
			this.position = position;
		}

		/**
		 * Starts the next chapter.
		 */
		@Override
		protected void onPostExecute(final Void unused) {
			MainActivity activity = activityReference.get();
			// The user may have left during the wait, and the player is released then.
			if (activity == null || activity.isFinishing())
				return;
			activity.continueProcessing();
		}

		/**
		 * Tells the user that the next chapter is about to start.
		 */
		@Override
		protected void onPreExecute() {
			MainActivity activity = activityReference.get();
			// display a toast message to indicate the start of processing
			Toast.makeText(activity, "Chapter " + (position + 1)
					+ " will start in 2 seconds", Toast.LENGTH_SHORT).show();

		}

		/**
		 * Waits two seconds before the next chapter starts.
		 */
		@Override
		protected Void doInBackground(Void... unused) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	Context context = null;
	static MediaPlayer mp;
	String[] pagesList = null;
	int position = 0;
	Spinner pauseIntervel;
	String language = "telugu";
	boolean isPlaying = false;
	boolean mediaPrepared = false;
	boolean mediaComplete = false;
	boolean chaptersComplete = false;
	private ImageButton btnPlay;
	private ImageButton btnRepeat;
	int prevSecond = 1;
	int nextSecond = 1;
	int lineNo = 1;
	private SeekBar songProgressBar;
	private SeekBar pageProgressBar;
	TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;

	private int seekForwardTime = 5000;
	private int seekBackwardTime = 5000;
	private boolean isRepeat = false;

	/**
	 * mHandler drives the 100 ms progress ticks and handler drives the delayed resume after a
	 * pause interval. Every manual stop removes both, or a pending startAudio would restart
	 * playback.
	 */
	private Handler mHandler = new Handler();
	private Handler handler = new Handler();
	private Utilities utils;
	CustomWebView webView;
	Spinner sp;
	private boolean firstTime = true;
	private int pauseTime = 0;
	int repeatSec;
	DBHelper myDbHelper;
	InterstitialAd mInterstitialAd;
	PhoneStateListener phoneStateListener;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MobileAds.initialize(this, getString(R.string.adsappid));

		myDbHelper = DBHelper.getInstance(context);

		// Keeps the screen on while chapters are read along with the audio.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// initialize button
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		ImageButton btnForward = (ImageButton) findViewById(R.id.btnForward);
		ImageButton btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		ImageButton btnPrevTrack = (ImageButton) findViewById(R.id.btnPrevTrack);
		ImageButton btnNextTrack = (ImageButton) findViewById(R.id.btnNextTrack);

		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		pageProgressBar = (SeekBar) findViewById(R.id.pageProgressBar);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		pauseIntervel = (Spinner) findViewById(R.id.stopSec);
		pauseIntervel.setEnabled(true);
		String[] array_spinner = new String[21];
		array_spinner[0] = "0 Seconds";
		array_spinner[1] = "1 Seconds";
		array_spinner[2] = "2 Seconds";
		array_spinner[3] = "3 Seconds";
		array_spinner[4] = "4 Seconds";
		array_spinner[5] = "5 Seconds";
		array_spinner[6] = "6 Seconds";
		array_spinner[7] = "7 Seconds";
		array_spinner[8] = "8 Seconds";
		array_spinner[9] = "9 Seconds";
		array_spinner[10] = "10 Seconds";
		array_spinner[11] = "11 Seconds";
		array_spinner[12] = "12 Seconds";
		array_spinner[13] = "13 Seconds";
		array_spinner[14] = "14 Seconds";
		array_spinner[15] = "15 Seconds";
		array_spinner[16] = "16 Seconds";
		array_spinner[17] = "17 Seconds";
		array_spinner[18] = "18 Seconds";
		array_spinner[19] = "19 Seconds";
		array_spinner[20] = "20 Seconds";

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, array_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pauseIntervel.setAdapter(adapter);
		pauseIntervel.setSelection(0);

		PauseIntervalSelectedListener piListener = new PauseIntervalSelectedListener(
				this);
		pauseIntervel.setOnItemSelectedListener(piListener);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("language") != null) {
				language = extras.getString("language");
				if (language != null)
					language = language.trim();
				else
					language = "telugu";
			}
		}

		// initialize intersitial advert
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId(this.getString(R.string.interstitialadid));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		mInterstitialAd.loadAd(adRequest);

		utils = new Utilities();

		try {
			// get all pages
			pagesList = getAssets().list("pages/" + language);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] array_spinner_pageList = new String[pagesList.length];

		for (int i = 0; i < pagesList.length; i++) {
			// Chapters 1 to 3 get their own suffixes. Every later one uses "th", e.g. index 3
			// becomes "4th Chapter".
			if (i == 0)
				array_spinner_pageList[i] = "1st Chapter";
			else if (i == 1)
				array_spinner_pageList[i] = "2nd Chapter";
			else if (i == 2)
				array_spinner_pageList[i] = "3rd Chapter";
			else
				array_spinner_pageList[i] = (i + 1) + "th Chapter";
		}

		sp = (Spinner) findViewById(R.id.pageList);
		ArrayAdapter<String> sa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, array_spinner_pageList);
		sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(sa);
		sp.setSelection(0);

		PagesListSelectedListener plListener = new PagesListSelectedListener(
				this);
		sp.setOnItemSelectedListener(plListener);

		// initialize webview
		webView = (CustomWebView) findViewById(R.id.songThumbnailView);
		webView.setInitialScale(85);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		// Enable pinch zoom without showing the zoom controls
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		// Gets the banner ad view defined in the layout.
		AdView adView = (AdView) findViewById(R.id.adView);

		// Create an ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest1);

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Phone is ringing
					if (mp != null && mp.isPlaying()) {
						// Here isPlaying means "paused because of a call". It is set only if audio
						// was actually playing, so the idle state resumes only playback that a
						// call interrupted.
						isPlaying = true;
						mp.pause();
						btnPlay.setImageResource(R.drawable.btn_play);
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Phone is idle
					if (isPlaying) {
						// The next pause point lies after the position the call interrupted, as
						// the play button realigns it.
						repeatSec = pauseTime;
						if (pauseTime > 0)
							repeatSec = pauseTime * (mp.getCurrentPosition() / 1000 / pauseTime + 1);
						mp.start();
						isPlaying = false;
						pauseIntervel.setEnabled(false);
						updateProgressBar();
						btnPlay.setImageResource(R.drawable.btn_pause);
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// Phone is busy
					if (mp != null && mp.isPlaying()) {
						isPlaying = true;
						mp.pause();
						pauseIntervel.setEnabled(true);
						btnPlay.setImageResource(R.drawable.btn_play);
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Register the PhoneStateListener with the TelephonyManager
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call handling is skipped on devices without telephony service.
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);

		songTitleLabel.setText("");

		// mp is static and shared by every instance of this activity. onDestroy releases it and
		// sets it to null.
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

		songProgressBar.setOnSeekBarChangeListener(this);

		// set a listener which will be called when end of a page
		mp.setOnCompletionListener(this);
		pageProgressBar.setOnSeekBarChangeListener(new pageChangeListener());
		pageProgressBar.setProgress(0);
		// The bar runs 0..pagesList.length - 1, one step per chapter.
		pageProgressBar.setMax(pagesList.length - 1);
		// Clicking on play button
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mp != null && mp.isPlaying()) {
					// check for already playing
					mp.pause();
					pauseIntervel.setEnabled(true);
					mHandler.removeCallbacks(mUpdateTimeTask);
					handler.removeCallbacks(startAudio);
					btnPlay.setImageResource(R.drawable.btn_play);
				} else {
					if (!chaptersComplete) {

						// initially repeatSec is pausetime
						repeatSec = pauseTime;
						// Resume song
						if (firstTime) {
							firstTime = false;
							playSong();
						} else if (mp != null
								&& position <= pagesList.length - 1) {

							mp.start();
							pauseIntervel.setEnabled(false);
							// check for pause interval
							if (pauseTime > 0) {
								long currentDuration = mp.getCurrentPosition();

								int secs = (int) (currentDuration / 1000);
								if (repeatSec > 0 && secs != repeatSec) {
									// Resets the pause point to the next multiple of pauseTime
									// strictly after secs. For pauseTime 4 and secs 9 that is
									// 4 * (9 / 4 + 1) = 12. repeatSec is always a multiple of
									// pauseTime, so repeatSec > 0 also means pauseTime > 0 and
									// the division cannot hit zero.
									repeatSec = pauseTime * (secs / pauseTime + 1);
								}
							}
							mHandler.postDelayed(mUpdateTimeTask, 100);
							btnPlay.setImageResource(R.drawable.btn_pause);
						}
					} else {
						new AlertDialog.Builder(context)
								.setMessage(
										"You have reached end of the chapters. Are you sure to go back to main page to start again?")
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// Finishing happens either right away or once the
												// interstitial is closed.
												if (mInterstitialAd.isLoaded()) {
													mInterstitialAd.show();
												} else {
													// back to Welcome
													// Activity
													finish();
												}
												mInterstitialAd
														.setAdListener(new AdListener() {
															@Override
															public void onAdClosed() {
																// back to
																// Welcome
																// Activity
																finish();
															}
														});
											}

										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}
			}
		});

		/**
		 * Forward button click event Forwards song specified seconds
		 * */
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// get current song position
				if (mp != null && mediaPrepared) {
					int currentPosition = mp.getCurrentPosition();
					// move the next pause point past the new position
					int secs = (currentPosition + seekForwardTime) / 1000;
					// Same realignment as the play button, but based on the position after the
					// seek, so that a stop jumped over is not left pending.
					if (repeatSec > 0 && secs != repeatSec) {
						repeatSec = pauseTime * (secs / pauseTime + 1);
					}
					// check if seekForward time is lesser than song duration
					if ((currentPosition + seekForwardTime) <= mp.getDuration()) {
						// forward song
						mp.seekTo(currentPosition + seekForwardTime);
					} else {
						// forward to end position
						mp.seekTo(mp.getDuration());
					}
				}
			}
		});

		/**
		 * Back button click event Backward song to specified seconds
		 * */
		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// get current song position
				if (mp != null && mediaPrepared) {
					int currentPosition = mp.getCurrentPosition();
					// move the next pause point past the new position
					int secs = (currentPosition - seekBackwardTime) / 1000;
					if (repeatSec > 0 && secs != repeatSec) {
						repeatSec = pauseTime * (secs / pauseTime + 1);
					}
					// check if seekBackward time is greater than 0 sec
					if ((currentPosition - seekBackwardTime) >= 0) {
						// backward song
						mp.seekTo(currentPosition - seekBackwardTime);
					} else {
						// backward to starting position
						mp.seekTo(0);
					}
				}
			}
		});

		/**
		 * Button Click event for Repeat button toggles the repeat flag
		 * */
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "Repeat is OFF",
							Toast.LENGTH_SHORT).show();
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				} else {
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "Repeat is ON",
							Toast.LENGTH_SHORT).show();
					btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
				}
			}
		});

		/**
		 * Button Click event for Previous button Navigates to previous chapter
		 * */
		btnPrevTrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// check if previous chapter is there or not
				if (position != 0) {
					position = position - 1;
					sp.setSelection(position);
				}
			}
		});

		/**
		 * Button Click event for Next button Goes to next chapter
		 * */
		btnNextTrack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// check if next chapter is there or not
				if (position < (pagesList.length - 1)) {
					position = position + 1;
					sp.setSelection(position);
				}
			}
		});

		// initially focus on play button
		btnPlay.setFocusableInTouchMode(true);
		btnPlay.requestFocus();

	}

	private void updateData() {
		if (mp != null && mp.isPlaying()) {
			// check for already playing
			mp.pause();
			mp.reset();
			mediaPrepared = false;
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		// A resume pending from a pause interval must not start the new chapter.
		handler.removeCallbacks(startAudio);
		chaptersComplete = false;
		// Set only on the automatic advance after a chapter completes. onCompletion has already
		// cleared mediaPrepared, so playSong loads the new file.
		if (mediaComplete) {
			// continue with the next chapter
			firstTime = true;
			// initially repeatSec is pausetime
			repeatSec = pauseTime;
			playSong();
		} else {
			// A manual chapter change only prepares the audio and leaves the play button idle.
			// firstTime is cleared so the next press resumes with mp.start().
			try {
				// get file descriptor
				firstTime = false;
				mediaComplete = false;
				// Asset names are 1-based: chapter index 0 plays audio/1.mp3 and shows
				// pages/<language>/1.html.
				AssetFileDescriptor afd = getAssets().openFd(
						"audio/" + (position + 1) + ".mp3");
				mp.reset();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				mp.prepare();
				mediaPrepared = true;
				pauseIntervel.setEnabled(true);
				// Changing Button Image to play image
				btnPlay.setImageResource(R.drawable.btn_play);
				// set Progress bar values
				songProgressBar.setProgress(0);
				songProgressBar.setMax(100);
				songTotalDurationLabel.setText("");
				songCurrentDurationLabel.setText("");
				updateProgressBar();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void playSong() {
		// Play song
		try {
			// If already prepared, just resume. Otherwise load the chapter's file first.
			if (!mediaPrepared) {
				mediaComplete = false;
				AssetFileDescriptor afd = getAssets().openFd(
						"audio/" + (position + 1) + ".mp3");
				mp.reset();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				mp.prepare();
				mediaPrepared = true;
				mp.start();
				pauseIntervel.setEnabled(false);
				// Changing Button Image to pause image
				btnPlay.setImageResource(R.drawable.btn_pause);
				// set Progress bar values
				songProgressBar.setProgress(0);
				songProgressBar.setMax(100);
				updateProgressBar();
			} else {
				mp.start();
				updateProgressBar();
			}
		} catch (IllegalArgumentException e) {
			Toast.makeText(getApplicationContext(),
					"You might not set the URI correctly!", Toast.LENGTH_LONG)
					.show();
		} catch (IllegalStateException e) {
			Toast.makeText(getApplicationContext(),
					"You might not set the URI correctly!", Toast.LENGTH_LONG)
					.show();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(),
					"You might not set the URI correctly!", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Resumes playback after a pause interval
	 * */
	private Runnable startAudio = new Runnable() {
		public void run() {
			mp.start();
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}
	};

	/**
	 * Background Runnable thread
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();

			// Displaying Total Duration time
			songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration,
					totalDuration);
			songProgressBar.setProgress(progress);

			// check for pause time

			int secs = (int) (currentDuration / 1000);
			// A pause fires only when the whole second is a multiple of pauseTime and equals the
			// scheduled pause point repeatSec. With pauseTime 5 playback stops at 5 s, 10 s, 15 s
			// and so on, for 5 s each time.
			if (pauseTime > 0
					&& mp.isPlaying()
					&& ((secs % pauseTime) == 0 && secs == repeatSec)) {

				// pause and move to the next pause point
				repeatSec += pauseTime;
				mp.pause();
				// mp is no longer playing, so this task stops reposting itself below. startAudio
				// resumes playback and restarts the ticks after pauseTime seconds.
				handler.postDelayed(startAudio, (pauseTime * 1000));
			}

			// Second 0 is treated as second 1, so the opening moments of a chapter take the secs
			// == 1 branch and highlight the first line.
			secs = (secs == 0) ? 1 : secs;
			// Only query the database when playback leaves the current line's window [prevSecond,
			// nextSecond). Inside the window the highlight is already correct.
			if (mp != null && mp.isPlaying()) {
				// highlight the current line once playback leaves its range
				if ((secs > 1) && (secs <= prevSecond)) {
					// Playback has moved back to or before the start of the current line, for
					// example after a backward seek.
					Cursor rs = myDbHelper.getIndex(position + 1, secs);
					if (rs.getCount() > 0) {
						// Column 0 is split on "_" and its third part is the line number. If
						// parsing fails, lineNo keeps the previous line.
						String changeRow = rs.getString(0);

						String[] rowPlaces = changeRow.split("_");
						try {
							lineNo = Integer.parseInt(rowPlaces[2]);
						} catch (NumberFormatException nfe) {

						}
						// Columns 1 and 2 bound the new line's window. They are truncated to whole
						// seconds to match secs.
						prevSecond = (int) (rs.getDouble(1));
						nextSecond = (int) rs.getDouble(2);

						// Calls a page script by name, which relies on JavaScript being enabled on
						// the web view in onCreate.
						webView.loadUrl("javascript:setBackground(\"" + lineNo
								+ "\")");

					}
					rs.close();

				} else if ((secs > 1) && (secs >= nextSecond)) {
					// Playback has reached the end of the current line's window.
					Cursor rs = myDbHelper.getIndex(position + 1, secs);
					if (rs.getCount() > 0) {
						String changeRow = rs.getString(0);

						String[] rowPlaces = changeRow.split("_");
						try {
							lineNo = Integer.parseInt(rowPlaces[2]);
						} catch (NumberFormatException nfe) {

						}
						prevSecond = (int) (rs.getDouble(1));
						nextSecond = (int) rs.getDouble(2);

						webView.loadUrl("javascript:setBackground(\"" + lineNo
								+ "\")");

					}
					rs.close();
				} else if (secs == 1) {
					Cursor rs = myDbHelper.getIndex(position + 1, secs);
					String changeRow = rs.getString(0);
					String[] rowPlaces = changeRow.split("_");
					try {
						lineNo = Integer.parseInt(rowPlaces[2]);
					} catch (NumberFormatException nfe) {

					}
					prevSecond = (int) (rs.getDouble(1));
					nextSecond = (int) rs.getDouble(2);

					webView.loadUrl("javascript:setBackground(\"" + lineNo
							+ "\")");
					rs.close();
				}
				// Running this thread after 100 milliseconds
				mHandler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
		handler.removeCallbacks(startAudio);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mp != null && mp.isPlaying()) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			handler.removeCallbacks(startAudio);
		}
		// progressToTimer turns the bar's 0..100 progress back into milliseconds of the current
		// chapter.
		int totalDuration = mp.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),
				totalDuration);
		chaptersComplete = false;
		// forward or backward to certain seconds
		mp.seekTo(currentPosition);
		int secs = currentPosition / 1000;
		// Realign the pause point to the first multiple of pauseTime after the second sought to,
		// as the seek buttons do.
		if (repeatSec > 0 && secs != repeatSec) {
			repeatSec = pauseTime * (secs / pauseTime + 1);
		}
		// update timer progress again
		updateProgressBar();
	}

	/**
	 * On chapter playing completed: if repeat is ON play the same chapter
	 * again, otherwise continue with the next chapter
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0) {

		// check for repeat is ON or OFF
		if (isRepeat) {
			// repeat is on play same song again, pausing again from the first interval
			mediaComplete = false;
			repeatSec = pauseTime;
			playSong();
		} else {
			// repeat is off - play next chapter
			position = position + 1;
			mp.pause();
			mediaPrepared = false;
			// position is 0-based, so it is valid up to pagesList.length - 1. The next chapter is
			// started after a 2 s delay rather than immediately.
			if (position <= pagesList.length - 1) {
				new WaitForSomeTime(this, position).execute();
			} else {
				// Past the last chapter: clamp position back and set chaptersComplete, so the play
				// button shows the end dialog instead of playing.
				position = pagesList.length - 1;
				mediaComplete = false;
				chaptersComplete = true;
				pauseIntervel.setEnabled(true);
				mHandler.removeCallbacks(mUpdateTimeTask);
				handler.removeCallbacks(startAudio);
				btnPlay.setImageResource(R.drawable.btn_play);
			}
		}

	}

	public void continueProcessing() {
		// Makes the selection handler below play the chapter straight away instead of only
		// preparing it.
		mediaComplete = true;
		sp.setSelection(position);
	}

	private class pageChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (pagesList != null)
				sp.setSelection(position);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// The page bar's progress is the 0-based chapter index. Dragging it only changes the
			// displayed page. The audio follows when tracking stops, through the spinner
			// selection.
			position = progress;
			updateWebView();
			pauseIntervel.setEnabled(true);
		}
	}

	private void updateWebView() {
		if (mp != null && mp.isPlaying()) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			handler.removeCallbacks(startAudio);
		}
		songTitleLabel.setText("Learn Rudram" + " - Chapter " + (position + 1));
		// The "telugu images" language shows a .jpg wrapped in a minimal HTML page with zoom
		// enabled. Other languages load an .html page with zoom disabled.
		if (language.equalsIgnoreCase("telugu images")) {
			String htmlPage = "<html><head><meta name=\"viewport\" content=\"width=device-width, height=device-height\" /></head><body style=\"margin: 0; padding: 0\"><img src=\"file:///android_asset/pages/"
					+ language
					+ "/"
					+ (position + 1)
					+ ".jpg\"></body></html>";
			webView.loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8",
					null);
			// Allow zooming on images
			WebSettings webSettings = webView.getSettings();
			webSettings.setSupportZoom(true);
		} else {
			webView.loadUrl("file:///android_asset/pages/" + language + "/"
					+ (position + 1) + ".html");
			// Disable zooming on html pages
			WebSettings webSettings = webView.getSettings();
			webSettings.setSupportZoom(false);
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			handler.removeCallbacks(startAudio);
			mp.release();
			mp = null;
		}
		// A call that ends after leaving must not reach the released player.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	public class PauseIntervalSelectedListener implements AdapterView.OnItemSelectedListener {

		Context mContext;

		public PauseIntervalSelectedListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// The spinner entries are "0 Seconds" to "20 Seconds", so the index is the interval in
			// seconds, and 0 disables pausing. The first pause point is one interval in.
			pauseTime = pos;
			repeatSec = pauseTime;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	public class PagesListSelectedListener implements AdapterView.OnItemSelectedListener {

		Context mContext;

		public PagesListSelectedListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// Whenever the chapter spinner changes, the page bar is synced and the audio is
			// reloaded through updateData.
			position = pos;
			pageProgressBar.setProgress(position);
			pauseIntervel.setEnabled(true);
			updateData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the Back key was pressed...
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed here. Leaving goes through the confirmation dialog.
			exitByBackKey();
			// Consume the event
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitByBackKey() {

		if (mp != null && mp.isPlaying()) {
			// check for already playing
			mp.pause();
			pauseIntervel.setEnabled(true);
			mHandler.removeCallbacks(mUpdateTimeTask);
			handler.removeCallbacks(startAudio);
			btnPlay.setImageResource(R.drawable.btn_play);
		}

		new AlertDialog.Builder(context)
				.setMessage("Are you sure you want to go back to main page?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
						} else {
							// back to Welcome Activity
							Intent intent = new Intent(getApplicationContext(),
									WelcomeActivity.class);
							// Finishes this activity and opens WelcomeActivity when no
							// interstitial is loaded. Otherwise the same happens when the shown ad
							// is closed.
							finish();
							startActivity(intent);
						}
						mInterstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								// back to Welcome Activity
								Intent intent = new Intent(
										getApplicationContext(),
										WelcomeActivity.class);
								finish();
								startActivity(intent);
							}
						});
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}
}
