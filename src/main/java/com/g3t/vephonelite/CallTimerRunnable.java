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
		
		if (incallView.phoneClient.e())
			Log.e("callIsRinging:", "callIsRinging");
		if (incallView.phoneClient.f())
			Log.e("callIsAnswered:", "callIsAnswered");
		
		//Play ringback while in call and not yet answered.
		if (incallView.phoneClient.d() && !incallView.phoneClient.f()) {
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
		if (incallView.phoneClient.f()) {
			incallView.statusView = (TextView) incallView.findViewById(R.id.texViewCallDutarionTime);
			// elapsedHours is the fastest counter and rolls over at 60 into elapsedSeconds, which
			// rolls into elapsedMinutes. For example, elapsedSeconds 3 and elapsedHours 59 becomes
			// "04:00" on the next tick.
			incallView.elapsedHours++;
			if (incallView.elapsedHours > 59){
				incallView.elapsedHours = 0;
				incallView.elapsedSeconds++;
			}
			if (incallView.elapsedSeconds > 59){
				incallView.elapsedSeconds = 0;
				incallView.elapsedMinutes++;
			}
			
			// Under one minute only two fields are shown; from then on there are three.
			if (incallView.elapsedMinutes < 1) {
				incallView.statusView.setText(String.format("%02d", incallView.elapsedSeconds)+":"+String.format("%02d", incallView.elapsedHours));
			}
			else {
				incallView.statusView.setText(String.format("%02d", incallView.elapsedMinutes)+":"+String.format("%02d", incallView.elapsedSeconds)+":"+String.format("%02d", incallView.elapsedHours));
			}
		}
	}
}
