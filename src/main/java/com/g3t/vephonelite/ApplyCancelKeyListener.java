/*
 * Relabels the Mobile screen's confirm button between Apply and Cancel on each key event from the
 * number field, based on how long its text currently is.
 */
package com.g3t.vephonelite;

import android.view.KeyEvent;
import android.view.View;

class ApplyCancelKeyListener implements View.OnKeyListener {

    final Mobile mobile;

    ApplyCancelKeyListener(Mobile mobile) {
        this.mobile = mobile;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete shows Cancel at five characters or fewer; any other key needs at least five
        // characters for Apply.
        if (keyCode == KeyEvent.KEYCODE_DEL)
        { if(mobile.mobileInput.getText().toString().length() <= 5)
        {
            mobile.confirmButton.setText("Cancel");
        }
        }else {
            if(mobile.mobileInput.getText().toString().length() >= 5)
            {
                mobile.confirmButton.setText("Apply");
            }
            else
            {
                mobile.confirmButton.setText("Cancel");
            }
        }
        // Returning false leaves the key unconsumed, so the field still types or deletes as usual.
        return false;
    }
}
