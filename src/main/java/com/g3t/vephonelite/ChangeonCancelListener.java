/*
 * Dialog button handler tied to a Changeon screen; any click cancels the dialog.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class ChangeonCancelListener implements DialogInterface.OnClickListener {
	final Changeon owner;
	ChangeonCancelListener(Changeon owner) {
		this.owner = owner;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
