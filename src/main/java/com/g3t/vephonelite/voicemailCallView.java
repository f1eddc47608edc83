/*
 * Runs an in-call screen that dials a voicemail number passed as the NTD extra, then keys in the
 * stored voicemail PIN as DTMF tones. onCreate sets the labels, starts initCall on a background
 * thread and binds the keypad. initCall configures and registers the VoIP client and dials;
 * sendDigits then waits, marks the call connected and starts a one-second timer whose ticks post
 * updateRunnable to the UI thread. Hardware digit and back keys are routed to the matching
 * on-screen buttons. endCall resets the counters, releases the tone player, stops the timer, hangs
 * up and closes the screen; onDestroy also hangs up.
 */
package com.g3t.vephonelite;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Timer;

import com.quatavex.android.audio.AndroidCallSession;

public class voicemailCallView extends android.support.v4.app.FragmentActivity{
	int lastEvent;
	/**
	 * Call duration parts; endCall resets these and elapsedSeconds to zero.
	 */
	public int elapsedMinutes = 0;
	public int elapsedHours = 0;
	public TextView statusText;
	public TextView numberToDial;
	public TextView callDurationLabel;
	public TextView callDurationTime;
	private String destinationNumber;
	int elapsedSeconds = 0;
	
	/**
	 * Maps a dialpad view id to its button, so dispatchKeyEvent can press the on-screen button for
	 * a hardware key; filled by bindKeypadListeners.
	 */
	private SparseArray buttonViews;
	private Timer timer;
	private long lastEventTime = 0;	
	private EditText numberField;
	/**
	 * Written by the call thread in sendDigits and read on timer ticks; it is cleared by endCall
	 * and onDestroy.
	 */
	public boolean connected = false;
	
    long lastTickTime = 0;
    long startTimeMillis = 0;
    long endTimeMillis = 0;
    /**
     * Replaced on each tone by playDtmfTone; endCall releases the current one.
     */
    MediaPlayer dtmfPlayer = new MediaPlayer();
    com.quatavex.android.client.VoipClient voipClient =
    												  new com.quatavex.android.client.VoipClient();

	/**
	 * Audio source handed to the client in initCall; it is positioned with the same seek there and
	 * in endCall.
	 */
	com.quatavex.audio.CallSession callSession =
		  new com.quatavex.android.audio.AndroidCallSession(); 

    private Runnable updateRunnable = new CallDurationUpdater(this);   	
    final View.OnClickListener keypadClickListener = new VoicemailKeypadClickListener(this);
    final View.OnLongClickListener keypadLongClickListener = new VoicemailKeypadLongClickListener(this);

	/**
	 * numberField is assigned in bindKeypadListeners, so this and clearNumber need that method to
	 * have run.
	 */
	final void appendDigits(String digits) {
		numberField.append(digits);
	}

	/**
	 * The timer exists only if this runs while connected, and it ticks every 1000 ms starting at
	 * once. onTimerTick calls cancel on it, so it relies on this having run first; endCall checks
	 * for null.
	 */
	private void startTimer(){
		if (connected) {
			timer = new Timer();
			timer.schedule(new VoicemailTimerTask(this), 0, 1000);
		} 
	}	

	/**
	 * Runs on the timer thread each second. While connected it posts the duration update to the UI
	 * thread; after the call ends, the next tick cancels the timer.
	 */
	final void onTimerTick(){
		if (connected)
			runOnUiThread(updateRunnable);
		else
			timer.cancel();
	}
	
	final void clearNumber() {
		numberField.getText().clear();
	}

	private void bindKeypadListeners() {
		findViewById(R.id.imageButton_dialpad_keypad).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_incall).setOnClickListener(keypadClickListener);

		findViewById(R.id.imageButton_dialpad_1).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_2).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_3).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_4).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_5).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_6).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_7).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_8).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_9).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_star).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_0).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(keypadClickListener);

		findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(keypadClickListener);
		findViewById(R.id.imageButton_dialpad_back).setOnClickListener(keypadClickListener);
		// Only the back button also gets the long-click listener.
		findViewById(R.id.imageButton_dialpad_back).setOnLongClickListener(keypadLongClickListener);

		numberField = (EditText) findViewById(R.id.editText_dialpad);

		// Buttons pressed through hardware keys in dispatchKeyEvent
		int[] keyButtonIds = { R.id.imageButton_dialpad_incall, R.id.imageButton_dialpad_0,
				R.id.imageButton_dialpad_1, R.id.imageButton_dialpad_2, R.id.imageButton_dialpad_3,
				R.id.imageButton_dialpad_4, R.id.imageButton_dialpad_5, R.id.imageButton_dialpad_6,
				R.id.imageButton_dialpad_7, R.id.imageButton_dialpad_8, R.id.imageButton_dialpad_9,
				R.id.imageButton_dialpad_star, R.id.imageButton_dialpad_pound };
		buttonViews = new SparseArray();
		for (int id : keyButtonIds)
			buttonViews.put(id, findViewById(id));
	}

	/**
	 * Releases the previous player before creating a new one, so only the latest tone's player is
	 * held.
	 */
	final void playDtmfTone(){
	    if(dtmfPlayer != null){
	    	dtmfPlayer.release();
	    }
	    dtmfPlayer = MediaPlayer.create(getApplicationContext(), R.raw.dtmfsound);
	    dtmfPlayer.start();
	}
	
	final void showDialpad() { showDialpadView(); }
	final void showHangup() { showHangupView(); }

	/**
	 * Shows the number pad and hides the hang-up table; showHangupView does the reverse.
	 */
	private void showDialpadView(){	
		findViewById(R.id.InCallNumPadView).setVisibility(View.VISIBLE);

		TableLayout hv = (TableLayout) findViewById(R.id.InCallHangupView);
		hv.setVisibility(View.GONE);
	}
	private void showHangupView(){
			findViewById(R.id.InCallNumPadView).setVisibility(View.GONE);

			TableLayout hv = (TableLayout) findViewById(R.id.InCallHangupView);
			hv.setVisibility(View.VISIBLE);

	}
	/**
	 * Order matters: the listener, server, key, PIN and audio are set before start, registration
	 * comes before dial, and the PIN is sent only after dialing. Runs on a background thread; any
	 * exception skips the remaining steps, ends the call and closes the screen on the UI thread.
	 */
	private void initCall() {
		

		 // The PhoneKey, PINs and server key all come from this private preferences file.
		 SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppPrefrences", android.content.Context.MODE_PRIVATE);
		 // A missing preference falls back to an empty value, not to null.
		 String pKey = prefs.getString("PhoneKey", "");

		 String offNetPin = prefs.getString("offnet_pin", "");
		 String vmPin = prefs.getString("voicemail_pin", "");
		 com.quatavex.android.util.Logger.getInstance().log("mSettings : PhoneKey loaded");
		 try {
			VoicemailCallStateListener callStateListener = new VoicemailCallStateListener(this);
			voipClient.setCallListener(callStateListener);	
			voipClient.setServer("203.0.113.10");
			voipClient.setPhoneKey(pKey);
		 	voipClient.setOffnetPin(offNetPin);
		 	// Positions the session at offset 2 from the start (SEEK_SET) before it is handed to
		 	// the client; endCall repeats this seek.
		 	callSession.seek(2L, AndroidCallSession.SEEK_SET);
			voipClient.setAudio(callSession);     
			voipClient.start();
			voipClient.register();
			// The result is only logged, and the call proceeds whether or not audio initialized.
			boolean speakerResponse = voipClient.initAudio();
			if (!speakerResponse)
				com.quatavex.android.util.Logger.getInstance().log("Speaker or Mic has NOT initialized. Acme");
			if (speakerResponse)
				com.quatavex.android.util.Logger.getInstance().log("Speaker and Mic has been initialized. Acme");
			// A screen closed meanwhile places no call.
			if (isFinishing() || isDestroyed()) {
				voipClient.hangup();
				return;
			}
			// The phone key is passed for both of the last two arguments.
			voipClient.dial(destinationNumber,pKey,pKey);
			sendDigits(vmPin);
			
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(this::endCall);
			}
	}
	/**
	 * Blocks the calling thread for 2000 ms before marking the call connected (unless the screen
	 * was closed meanwhile) and starting the timer. Each character then goes out as its own DTMF
	 * tone; an empty string sends none.
	 */
	public void sendDigits(String digits) {
		
		try {
			Thread.sleep(2000);
			connected = !isFinishing() && !isDestroyed();
			startTimer();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, a PIN of 1234 sends four tones, 1, 2, 3 and 4, after the 2 s wait.
		for (char key : digits.toCharArray())
	         voipClient.sendDtmf(String.valueOf(key));
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // The Back key maps to the in-call button instead of closing the screen; every mapped key
	    // is consumed by returning true, and other keys go to the default handling.
	    int buttonKey = event.getKeyCode();

		ImageButton button;

		switch(buttonKey) {
			  	case KeyEvent.KEYCODE_BACK:			button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_incall);		break;
			  case KeyEvent.KEYCODE_0:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_0);		break;
			  case KeyEvent.KEYCODE_1:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_1);		break;
			  case KeyEvent.KEYCODE_2:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_2);		break;
			  case KeyEvent.KEYCODE_3:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_3);		break;
			  case KeyEvent.KEYCODE_4:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_4);		break;
			  case KeyEvent.KEYCODE_5:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_5);		break;
			  case KeyEvent.KEYCODE_6:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_6);		break;
			  case KeyEvent.KEYCODE_7:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_7);		break;
			  case KeyEvent.KEYCODE_8:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_8);		break;
			  case KeyEvent.KEYCODE_9:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_9);		break;
			  case KeyEvent.KEYCODE_POUND:		button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_pound);	break;
			  case KeyEvent.KEYCODE_STAR: button = (ImageButton) buttonViews.get(R.id.imageButton_dialpad_star);		break;
			default: return super.dispatchKeyEvent(event); // Dispatch not relevant and recognized event
		}

		// Key down shows the pressed state; key up fires one click, clears the state and focuses
		// the button, so a held key clicks only on release.
		if (event.getAction() == android.view.KeyEvent.ACTION_DOWN ) {
			button.setPressed(true);
		} else if (event.getAction() == android.view.KeyEvent.ACTION_UP ) {
			button.performClick();
			button.setPressed(false);
			button.requestFocus();
		}

	    return true;
	}

	/**
	 * Also reached on the UI thread from initCall's error path, possibly before sendDigits has
	 * created the timer, hence the null check.
	 */
	public void endCall() {
		elapsedMinutes = 0; elapsedHours = 0; elapsedSeconds = 0;
		if(dtmfPlayer != null)
			dtmfPlayer.release();
		if (timer != null)
			timer.cancel();
		connected = false;
		voipClient.hangup();
		try {
			// seek declares AudioException, which is only printed so the screen still closes.
			callSession.seek(2L, AndroidCallSession.SEEK_SET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.incall_view);
		// getString throws if the intent has no extras or no NTD entry.
		destinationNumber = getIntent().getExtras().getString("NTD").toString();
		
		numberToDial = (TextView) findViewById(R.id.texViewNumberToDial);
		callDurationLabel = (TextView) findViewById(R.id.texViewCallDutarion);
		callDurationTime = (TextView) findViewById(R.id.texViewCallDutarionTime);
		
		callDurationLabel.setText("Calling");
		callDurationTime.setText("VePhone Voicemail");
		numberToDial.setText("Voice Mail");

		/* Special code, but allows internet access (DTMF, hang-up) on the main thread */
		 if (android.os.Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		  }
		// The call, including the 2 s wait, runs on a background thread, so the keypad listeners
		// are bound at once.
		new Thread(this::initCall).start();
		bindKeypadListeners();

	}

	// A screen destroyed without endCall (e.g. rotated) stops its timer and its call.
	@Override
	protected void onDestroy() {
		// Clearing the flag makes the next timer tick cancel the timer.
		super.onDestroy();
		connected = false;
		voipClient.hangup();
	}
}
