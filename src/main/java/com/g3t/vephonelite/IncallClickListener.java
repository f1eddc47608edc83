/*
 * Routes taps on the in-call keypad to the in-call view and its phone client. Digit, star and
 * pound keys echo the key on screen and send it as DTMF into the live call. Three control buttons
 * switch to the hangup panel, switch to the keypad panel, or end the call. Ids that are not listed
 * are ignored. All work goes through the IncallView passed in, so that view must already hold its
 * phoneClient when a key is pressed.
 */
package com.g3t.vephonelite;

import android.view.View;

/**
 * Holds only the IncallView reference, so the same instance can be attached to every in-call
 * button.
 */
class IncallClickListener implements View.OnClickListener {
	
	//To allow use of IncallView methods:
	final IncallView incallView;
	
	IncallClickListener(IncallView incall) {
		incallView = incall;
	}
	
	//Used for the Dialpad buttons which require single click action.
		@Override
		public void onClick(View v) {
		    // The branch is chosen by the tapped view's resource id, so each case matches one
		    // button in the in-call layout.
		    switch(v.getId()) {
		        // Order for each key: local tone, append to the display, then send the digit
		        // through the client's sendDtmf(String).
		        case R.id.imageButton_dialpad_1:  
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("1");
		        	// The DTMF string is the same single character shown on screen, so display and
		        	// call stay in step key by key.
		        	incallView.phoneClient.sendDtmf("1");
		            break;            
		                   
		        case R.id.imageButton_dialpad_2:  
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("2");
		        	incallView.phoneClient.sendDtmf("2");
		            break;
		            
		        case R.id.imageButton_dialpad_3:  
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("3");
		        	incallView.phoneClient.sendDtmf("3");
		            break;    
		            
		        case R.id.imageButton_dialpad_4:
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("4");
		        	incallView.phoneClient.sendDtmf("4");
		            break;
		            
		        case R.id.imageButton_dialpad_5:  
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("5");
		        	incallView.phoneClient.sendDtmf("5");
		            break;        
		            
		        case R.id.imageButton_dialpad_6:  
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("6");
		        	incallView.phoneClient.sendDtmf("6");
		            break;
		            
		        case R.id.imageButton_dialpad_7:  
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("7");
		        	incallView.phoneClient.sendDtmf("7");
		            break;        
		                   
		        case R.id.imageButton_dialpad_8:  
		        	incallView.playDtmfTone();
		        	incallView.appendDigit("8");
		        	incallView.phoneClient.sendDtmf("8");
		            break;       
		            
		         case R.id.imageButton_dialpad_9:  
		        	 incallView.playDtmfTone();
		        	 incallView.appendDigit("9");
		        	 incallView.phoneClient.sendDtmf("9");
		             break;       
		             
		         case R.id.imageButton_dialpad_star:  
		        	 incallView.playDtmfTone();
		        	 incallView.appendDigit("*");
		        	 incallView.phoneClient.sendDtmf("*");
		             break;       
		             
		         case R.id.imageButton_dialpad_0:  
		        	 incallView.playDtmfTone();
		        	 incallView.appendDigit("0");
		        	 incallView.phoneClient.sendDtmf("0");
		             break;      
		             
		         case R.id.imageButton_dialpad_pound:  
		        	 incallView.playDtmfTone();
		        	 incallView.appendDigit("#");
		        	 incallView.phoneClient.sendDtmf("#");
		             break;    
		             
		         // The back button only changes which panel is shown; it sends nothing into the
		         // call.
		         case R.id.imageButton_dialpad_back:
		        	 incallView.switchToHangup();
		        	 break;
		        	 
		         case R.id.imageButton_dialpad_incall:
		        	 // Ending the call from this button goes through the same endCall path that
		        	 // the call-state listener uses when the far end hangs up.
		        	 incallView.endCall();
		        	 break;
		        	 
		         case R.id.imageButton_dialpad_keypad:
		        	 // Switching to the numpad is the counterpart of the back case and also leaves
		        	 // the call untouched.
		        	 incallView.switchToNumpad();
		        	 break;
	                
		         // Views with any other id are ignored, so adding a button to the layout needs its
		         // own case here.
		         default: break;
		                   
		    }
		}
	}
