package com.g3t.vephonelite;

import android.view.View;

/**
 * In-call long press. Only the Back button acts: it clears the typed input.
 */
class IncallLongClickListener implements View.OnLongClickListener {
		
	//To allow use of IncallView methods:
	final IncallView incallView;
	
	IncallLongClickListener(IncallView incall) {
		incallView = incall;
	}
	
	@Override
	public boolean onLongClick(View v) {
	    switch(v.getId()) {
	    	case R.id.imageButton_dialpad_back:
	    		incallView.clearInput();
	    		break;
	                        
	         default: break;
	                   
	        }
	    // Consumes every long press so no short click follows.
	    return true;
	}
}
