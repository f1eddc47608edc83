package com.g3t.vephonelite;

import android.view.KeyEvent;
import android.view.View;

/**
 * Switches the confirm label between Apply and Cancel as the number is typed.
 */
class ChangeonKeyListener implements View.OnKeyListener {
	final Changeon owner;
	ChangeonKeyListener(Changeon owner) {
		this.owner = owner;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Deleting at 5 characters or fewer shows Cancel; other keys show Apply
		// at 5 or more.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (owner.mobileEdit.getText().toString().length() <= 5) {
				owner.confirmButton.setText("Cancel");
			}
		} else {
			
			if (owner.mobileEdit.getText().toString().length() >= 5) {
				owner.confirmButton.setText("Apply");
			} else {
				owner.confirmButton.setText("Cancel");
			}
		}

		// Returning false lets the field still handle the key itself.
		return false;
	}
}
