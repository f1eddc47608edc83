/*
 * Turns taps on the pre-call dialpad into calls on the DialerFragment it was built with. The call
 * button places the call, the arrow sounds a tone and removes one digit, and each of the twelve
 * keys sounds a tone and adds its character to the number. Any other view id falls through and
 * does nothing. The listener holds no state of its own, so one instance can serve every button.
 */
package com.g3t.vephonelite;

import android.view.View;

class DialpadClickListener implements View.OnClickListener {
	
	//To allow use of DialerFragment methods:
	final DialerFragment dialpad;
	
	
	DialpadClickListener(DialerFragment dialerFragment) {
		dialpad = dialerFragment;
	}

	//Used for the Dialpad buttons which require single click action.
		@Override
		public void onClick(View v) {
		    // The branch is chosen by the tapped view's resource id, so the same listener must be
		    // registered on each dialpad button for it to respond.
		    switch(v.getId()) {
		    	case R.id.imageButton_dialpad_call:  		
		    		// Placing the call is the only action here that plays no tone first.
		    		dialpad.placeCall();		    	
		    		break;  
		    		
		    	case R.id.imageButton_dialpad_arrow:
		    		// The tone comes before the delete, so a tap sounds even when there is no
		    		// digit left to remove.
		    		dialpad.playDtmfTone();
		    		dialpad.deleteLastDigit();
		    		break;
		    		
		        // Each digit case passes its key as a one-character string, so a tap on 1 followed
		        // by 2 builds "12" in the dialer.
		        case R.id.imageButton_dialpad_1:  
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("1");
		            break;            
		                   
		        case R.id.imageButton_dialpad_2:  
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("2");
		            break;
		            
		        case R.id.imageButton_dialpad_3:  
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("3");
		            break;    
		            
		        case R.id.imageButton_dialpad_4:
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("4");
		            break;
		            
		        case R.id.imageButton_dialpad_5:  
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("5");
		            break;        
		            
		        case R.id.imageButton_dialpad_6:  
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("6");
		            break;
		            
		        case R.id.imageButton_dialpad_7:  
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("7");
		            break;        
		                   
		        case R.id.imageButton_dialpad_8:  
		        	dialpad.playDtmfTone();
		        	dialpad.appendDigits("8");
		            break;       
		            
		         case R.id.imageButton_dialpad_9:  
		        	 dialpad.playDtmfTone();
		        	 dialpad.appendDigits("9");
		             break;       
		             
		         case R.id.imageButton_dialpad_star:  
		        	 dialpad.playDtmfTone();
		        	 dialpad.appendDigits("*");
		             break;       
		             
		         case R.id.imageButton_dialpad_0:  
		        	 dialpad.playDtmfTone();
		        	 dialpad.appendDigits("0");
		             break;      
		             
		         case R.id.imageButton_dialpad_pound:  
		        	 dialpad.playDtmfTone();
		        	 dialpad.appendDigits("#");
		             break;    
	                
		         // Views with other ids, or a listener attached to some other view, are ignored
		         // here rather than raising an error.
		         default: break;
		                   
		    }
		}
}
