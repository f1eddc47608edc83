package com.g3t.vephonelite;

import android.util.Log;

import com.quatavex.android.client.VoipClient;

/**
 * Receives call-state codes and changes IncallView from them. Code 1 ends the call; code 2 starts
 * the timer and marks the call active.
 */
class CallStateListener implements com.quatavex.audio.CallEventListener{
		
	//To allow use of IncallView methods:
	final IncallView incallView;
		
	CallStateListener(IncallView incall) {
		incallView = incall;
	}
	
	@Override
	public void onEvent(int whatChanged, String detail) {
		Log.e("whatChanged:", whatChanged+", "+detail);
		// Every code is stored in lastEvent, including codes with no branch below.
		incallView.lastEvent=whatChanged;
		          
        if (whatChanged == VoipClient.EVENT_ENDED) {
        	// Ringback is stopped before endCall in both branches, so the tone does not keep
        	// playing after an end or an answer.
        	if(incallView.dtmfPlayer != null){
        		incallView.dtmfPlayer.release();   //This stops and releases the player
        	}        		
        	incallView.endCall();
        }
        if (whatChanged == VoipClient.EVENT_ANSWERED) {
        	incallView.timerRunning = true;
        	incallView.callActive = true;		
			if(incallView.dtmfPlayer != null){
        		incallView.dtmfPlayer.release();   //This stops and releases the player
        	}
		}
	    
	}

	@Override
	public void onMessage(String message) {
		//Need to override when implementing, but not used at present
	}

	@Override
	public void onError(String errorMessage) {
		//Need to override when implementing, but not used at present
	}
}
