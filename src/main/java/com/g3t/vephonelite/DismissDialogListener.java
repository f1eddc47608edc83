/*
 * Dialog button handler that dismisses its own dialog, whichever button was pressed; it keeps the
 * dialer fragment it was built with.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener{
	
		//To allow use of DialerFragment methods:
		final DialerFragment dialpad;
		
		DismissDialogListener(DialerFragment dialpadFragment) {
			dialpad = dialpadFragment;
		}
		
		
	    @Override
	    public void onClick(final DialogInterface dialog, final int which)
	    {
	    	dialog.dismiss();
	    }

}
