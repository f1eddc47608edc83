/*
 * Another dialog button handler for a Changeon screen; clicking it cancels the dialog it belongs
 * to.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ChangeonDialogCancelListener implements DialogInterface.OnClickListener {
	final Changeon owner;
	ChangeonDialogCancelListener(Changeon owner) {
		this.owner = owner;
	}
	public void onClick(DialogInterface dialog, int id) {
	 	
		dialog.cancel();
		   
	}
}
