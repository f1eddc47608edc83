/*
 * Runs the in-call screen. onCreate reads the number to dial from the intent, shows it, starts a
 * once-per-second timer, places the call on a background thread through the VoIP client and binds
 * the keypad. Every keypad, toggle and hang-up button shares one click listener, and hardware
 * digit and Back keys become presses of those buttons. The package-visible helpers expose digit
 * entry, DTMF playback, panel switching and UI updates. endCall stops the timer and tone player,
 * hangs up and finishes, and onDestroy again cancels the timer and hangs up.
 */
package com.g3t.vephonelite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Timer;

import com.quatavex.android.client.VoipClient;
import com.quatavex.android.util.Logger;
import com.quatavex.android.audio.AndroidCallSession;
import com.quatavex.audio.CallSession;

public class IncallView extends Activity {

	/**
	 * Created by startCallTimer in onCreate; both endCall and onDestroy cancel it, and a cancelled
	 * Timer cannot be scheduled again.
	 */
	private Timer callTimer;
	public TextView statusView;
	public TextView numberToDialView;
	public TextView callDurationView;
	public TextView callDurationTimeView;
	public int elapsedMinutes = 0;
	public int elapsedHours = 0;
	int elapsedSeconds = 0;
	private long startTime = 0;
	public boolean timerRunning = false;
	int lastEvent;
	long startMillis = 0;
	long stopMillis = 0;
	long lastMillis = 0;
	/**
	 * Starts as an unprepared player; playDtmfTone replaces it for each tone and endCall releases
	 * it.
	 */
	MediaPlayer dtmfPlayer = new MediaPlayer();
	private String dialedNumber;
	/**
	 * startSession configures and dials this client on the background thread, while endCall and
	 * onDestroy hang it up from the UI thread.
	 */
	VoipClient phoneClient = new VoipClient();
	CallSession callSession = new AndroidCallSession();
	boolean callActive = false;
	/**
	 * Maps a button view id to its view; bindButtons fills it, and dispatchKeyEvent reads it to
	 * press the on-screen button for a hardware key.
	 */
	private SparseArray dialpadButtons;
	private EditText dialpadInput;

	/**
	 * dialpadInput is only set at the end of bindButtons, so this needs onCreate to have finished.
	 */
	final void appendDigit(String key) {

		dialpadInput.append(key);
	}

	// Run a timer to update values on the screen once per second.
	private void startCallTimer() {
		this.callTimer = new Timer();
		// Delay 0 runs the first tick at once, then every 1000 ms, on the Timer's own thread
		// rather than the UI thread.
		this.callTimer.schedule(new CallTimerTask(this), 0, 1000);
	}

	/**
	 * scheduleUiUpdate posts this runnable with runOnUiThread, which runs it at once when already
	 * on the UI thread and otherwise queues it there.
	 */
	private Runnable uiUpdater = new CallTimerRunnable(this);

	/**
	 * One instance is attached to the keypad toggle, the hang-up button, every digit, star and
	 * pound key, and the back button.
	 */
	final View.OnClickListener keypadClickListener = new IncallClickListener(
			this);
	final View.OnLongClickListener keypadLongClickListener = new IncallLongClickListener(
			this);

	final void scheduleUiUpdate() {
		runOnUiThread(uiUpdater);
	}

	final void clearInput() {
		dialpadInput.getText().clear();
	}

	private void bindButtons() {

		
		// Set up the click handler for the interactive buttons
				
		// KeyPad Right
		findViewById(R.id.imageButton_dialpad_keypad).setOnClickListener(
				keypadClickListener);
		// HangUp Right
		findViewById(R.id.imageButton_dialpad_incall).setOnClickListener(
				keypadClickListener);		
												
						
		// Digits
		findViewById(R.id.imageButton_dialpad_1).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_2).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_3).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_4).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_5).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_6).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_7).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_8).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_9).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_star).setOnClickListener(
				keypadClickListener);		
		findViewById(R.id.imageButton_dialpad_0).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(
				keypadClickListener);
		
		findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(
				keypadClickListener);
		

		
		
		
		// Back
		findViewById(R.id.imageButton_dialpad_back).setOnClickListener(
				keypadClickListener);
		findViewById(R.id.imageButton_dialpad_back).setOnLongClickListener(
				keypadLongClickListener);

		// Map button ids to buttons for hardware key handling.
		this.dialpadButtons = new SparseArray();
		// The hang-up button is in the table so the hardware Back key can press it; the keypad
		// toggle and back buttons are not mapped.
		int[] buttonIds = { R.id.imageButton_dialpad_incall,
				R.id.imageButton_dialpad_0, R.id.imageButton_dialpad_1,
				R.id.imageButton_dialpad_2, R.id.imageButton_dialpad_3,
				R.id.imageButton_dialpad_4, R.id.imageButton_dialpad_5,
				R.id.imageButton_dialpad_6, R.id.imageButton_dialpad_7,
				R.id.imageButton_dialpad_8, R.id.imageButton_dialpad_9,
				R.id.imageButton_dialpad_star, R.id.imageButton_dialpad_pound };
		for (int buttonId : buttonIds) {
			this.dialpadButtons.put(buttonId, findViewById(buttonId));
		}

		// connect dialpadInput view.
		this.dialpadInput = (EditText) findViewById(R.id.editText_dialpad);
	}

	/**
	 * Releases the previous player before creating the next one; MediaPlayer.create returns an
	 * already prepared player, so start can follow directly.
	 */
	final void playDtmfTone() {

		if (dtmfPlayer != null) {
			dtmfPlayer.release();
		}
		dtmfPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.dtmfsound);
		dtmfPlayer.start();
	}

	final void switchToNumpad() {

		showNumpadPanel();
	}

	final void switchToHangup() {
		showHangupPanel();
	}

	/**
	 * The two panels are exclusive: showing one sets the other to GONE, so the hidden panel takes
	 * no layout space.
	 */
	private void showNumpadPanel() {

		TableLayout tl = (TableLayout) findViewById(R.id.InCallNumPadView);
		tl.setVisibility(View.VISIBLE);

		TableLayout hangupLayout = (TableLayout) findViewById(R.id.InCallHangupView);
		hangupLayout.setVisibility(View.GONE);

	}

	private void showHangupPanel() {

		TableLayout tl = (TableLayout) findViewById(R.id.InCallNumPadView);
		tl.setVisibility(View.GONE);

		TableLayout hangupLayout = (TableLayout) findViewById(R.id.InCallHangupView);
		hangupLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Configures the VoIP client from saved preferences and places the call, on a background
	 * thread; a failed setup ends the call and closes the screen on the UI thread.
	 */
	private void startSession() {

		try {

			CallStateListener lstn = new CallStateListener(this);
			this.phoneClient.setCallListener(lstn);

			Context mainContext;
			mainContext = this.getApplicationContext();
			// getSharedPreferences opens a file by this exact name, so a different spelling would
			// read an empty file and fall back to the defaults.
			SharedPreferences sharedPreferences = mainContext
					.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
			// A missing preference gives an empty value, which the PBX refuses.
			String key = sharedPreferences.getString("PhoneKey", "");
			String pinStr = sharedPreferences.getString("offnet_pin", "");

			phoneClient.setServer("203.0.113.10");

			phoneClient.setPhoneKey(key);

			phoneClient.setOffnetPin(pinStr);

			this.callSession.seek(2L, AndroidCallSession.SEEK_SET);

			this.phoneClient.setAudio(this.callSession);

			/* Get Configured Codec Name */
			String codec_name = this.phoneClient.getCodecName();
			Logger.getInstance().log("Acme Codec_name : " + codec_name);

			this.phoneClient.start();

			boolean id = this.phoneClient.initAudio();
			if (!id)

				Logger.getInstance().log("Speaker or Mic has NOT initialized. Acme");

			if (id)
				Logger.getInstance().log("Speaker and Mic has been initialized. Acme");

			// The call is placed only after start and the audio check; the audio check just logs
			// and does not block the call. A screen closed meanwhile places no call.
			if (isFinishing() || isDestroyed()) {
				this.phoneClient.hangup();
				return;
			}
			// The phone key is passed as both of the last two dial arguments.
			this.phoneClient.dial(this.dialedNumber, key, key);
		} catch (Exception e) {

			e.printStackTrace();
			runOnUiThread(this::endCall);
		}

	}

	/**
	 * Counters and the tone player are reset first, then the timer stops, the client hangs up and
	 * the session is rewound. A failed rewind is only printed, so finishing still happens.
	 */
	public void endCall() {

		this.elapsedMinutes = 0;
		this.elapsedHours = 0;
		this.elapsedSeconds = 0;
		if (dtmfPlayer != null) {
			dtmfPlayer.release();
		}
		this.callTimer.cancel();
		this.timerRunning = false;
		this.callActive = false;

		this.phoneClient.hangup();
		try {
			this.callSession.seek(2L, AndroidCallSession.SEEK_SET);
		} catch (Exception erAx) {
			erAx.printStackTrace();
		}
		// Finishing leads to onDestroy, which cancels the timer again and calls hangup a second
		// time.
		super.finish();
	}

	/**
	 * Hardware digit, star, pound and Back keys become presses of the matching on-screen button,
	 * so they reach the same click listener as taps; other keys get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		final int keyCode = event.getKeyCode();
		ImageButton button;
		switch (keyCode) {

		case KeyEvent.KEYCODE_0:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_0);
			break;
		case KeyEvent.KEYCODE_1:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_1);
			break;
		case KeyEvent.KEYCODE_2:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_2);
			break;
		case KeyEvent.KEYCODE_3:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_3);
			break;
		case KeyEvent.KEYCODE_4:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_4);
			break;
		case KeyEvent.KEYCODE_5:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_5);
			break;
		case KeyEvent.KEYCODE_6:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_6);
			break;
		case KeyEvent.KEYCODE_7:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_7);
			break;
		case KeyEvent.KEYCODE_8:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_8);
			break;
		case KeyEvent.KEYCODE_9:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_9);
			break;
		case KeyEvent.KEYCODE_STAR:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_star);
			break;
		case KeyEvent.KEYCODE_POUND:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_pound);
			break;
		// Back presses the hang-up button instead of closing the screen, since the event is
		// consumed below.
		case KeyEvent.KEYCODE_BACK:
			button = (ImageButton) dialpadButtons
					.get(R.id.imageButton_dialpad_incall);
			break;

		default:
			return super.dispatchKeyEvent(event);

		}
		// The button looks pressed on key down and the click fires only on key up; other actions
		// are consumed with no effect.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			button.setPressed(true);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			button.performClick();
			button.setPressed(false);
			button.requestFocus();
		}
		return true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall_view);

		// The NTD extra must be present, since toString is called on the value read.
		dialedNumber = getIntent().getExtras().getString("NTD").toString();
		Log.e("number to dial", dialedNumber);
		this.numberToDialView = (TextView) this
				.findViewById(R.id.texViewNumberToDial);
		this.callDurationView = (TextView) this
				.findViewById(R.id.texViewCallDutarion);
		this.callDurationTimeView = (TextView) this
				.findViewById(R.id.texViewCallDutarionTime);
		this.callDurationView.setText("Calling");
		this.callDurationTimeView.setText(dialedNumber);
		this.numberToDialView.setText(dialedNumber);

		// The timer is started here, before the call thread, so it already exists for endCall even
		// when setup fails right away.
		startCallTimer();
		// Lifts StrictMode thread checks so the keypad's DTMF and the hang-up can be sent from the
		// main thread; the call itself is set up on a background thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		new Thread(this::startSession).start();
		bindButtons();
	}

	// A screen destroyed without endCall (e.g. rotated) stops its timer and its call.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.callTimer.cancel();
		this.phoneClient.hangup();
	}

}
