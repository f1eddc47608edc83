/*
 * Switches the confirm button between Apply and Cancel from the length of the typed forward number
 * as keys arrive.
 */
package com.g3t.vephonelite;

import android.view.KeyEvent;
import android.view.View;

class ChangeOffKeyListener implements View.OnKeyListener {

    final Changeoff activity;

    ChangeOffKeyListener(Changeoff changeoffActivity) {
        activity = changeoffActivity;
    }

    @Override
    public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

        // The key action is not checked, so both press and release run this. Delete with 5 or
        // fewer characters sets Cancel; any other key sets Apply at 5 or more characters and
        // Cancel below that.
        if (arg1 == KeyEvent.KEYCODE_DEL) {
            if (activity.mobileEdit.getText().toString().length() <= 5) {
                activity.confirmButton.setText("Cancel");
            }
        } else {
            if (activity.mobileEdit.getText().toString().length() >= 5) {
                activity.confirmButton.setText("Apply");
            } else {
                activity.confirmButton.setText("Cancel");
            }
        }
        // Returning false lets the edit box still handle the key.
        return false;
    }
}
