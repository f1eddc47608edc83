package com.g3t.vephonelite;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.TextView;

/**
 * Runs once per timer tick. It starts ringback while the call is not yet answered, and it advances
 * the duration display once the call is answered.
 */
class CallTimerRunnable implements Runnable {
	
	final IncallView incallView;
	
	CallTimerRunnable(IncallView incall) {
		incallView = incall;
	}
	
	public void run() {
		Log.e("TIMER ", "TIMER Start");
		
		if (incallView.phoneClient.isRinging())
			Log.e("callIsRinging:", "callIsRinging");
		if (incallView.phoneClient.isAnswered())
			Log.e("callIsAnswered:", "callIsAnswered");
		
		//Play ringback while in call and not yet answered.
		if (incallView.phoneClient.isInCall() && !incallView.phoneClient.isAnswered()) {
			Log.e("inCall:", "inCall Ringing");
			
			//Need to check if tone playing, prevent starting second instance of Player.
			if (!incallView.dtmfPlayer.isPlaying()) {
				Log.e("isPlaying:", "isPlaying True");
				try {
					if(incallView.dtmfPlayer != null) {   //May already be playing tone
						incallView.dtmfPlayer.release();   //This stops and releases the player
					}
					
					// A new player is created on every start, so the previous one is released
					// first.
					incallView.dtmfPlayer = MediaPlayer.create(incallView.getApplicationContext(), R.raw.ringback);
	                incallView.dtmfPlayer.start();
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		
		//Only want to update timer display if call is answered...
		if (incallView.phoneClient.isAnswered()) {
			incallView.statusView = (TextView) incallView.findViewById(R.id.texViewCallDutarionTime);
			// elapsedSeconds is the fastest counter and rolls over at 60 into elapsedMinutes, which
			// rolls into elapsedHours. For example, elapsedMinutes 3 and elapsedSeconds 59 becomes
			// "04:00" on the next tick.
			incallView.elapsedSeconds++;
			if (incallView.elapsedSeconds > 59){
				incallView.elapsedSeconds = 0;
				incallView.elapsedMinutes++;
			}
			if (incallView.elapsedMinutes > 59){
				incallView.elapsedMinutes = 0;
				incallView.elapsedHours++;
			}
			
			// Under one hour only two fields are shown; from then on there are three.
			if (incallView.elapsedHours < 1) {
				incallView.statusView.setText(String.format("%02d", incallView.elapsedMinutes)+":"+String.format("%02d", incallView.elapsedSeconds));
			}
			else {
				incallView.statusView.setText(String.format("%02d", incallView.elapsedHours)+":"+String.format("%02d", incallView.elapsedMinutes)+":"+String.format("%02d", incallView.elapsedSeconds));
			}
		}
	}
}
