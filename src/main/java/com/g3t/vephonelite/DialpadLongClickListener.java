/*
 * Handles long presses on the dialpad: holding the arrow clears the whole number, and every other
 * button does nothing.
 */
package com.g3t.vephonelite;

import android.view.View;

class DialpadLongClickListener implements View.OnLongClickListener {
	
	//To allow use of DialerFragment methods:
	final DialerFragment dialpad;
	
	DialpadLongClickListener(DialerFragment dialerFragment) {
		dialpad = dialerFragment;
	}
	 
	/*************************************************
	 * Buttons require long click action
	 *************************************************/
	@Override
	public boolean onLongClick(View v) {
		    switch(v.getId()) {
		    	case R.id.imageButton_dialpad_arrow:
		    		dialpad.clearDialNumber();
		    		break;
		                        
		         default: break;
		                   
		    }
		// Returning true marks the long press as handled for every id, so lifting the finger after
		// it fires no click as well.
		return true;
	}

	
}
