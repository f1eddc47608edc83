/*
 * Keeps the turn-off and change boxes on the call-forward-on screen exclusive, and sets the
 * confirm button to Apply whenever one of them is checked.
 */
package com.g3t.vephonelite;

import android.widget.CompoundButton;

class CallForwardOnCheckListener implements CompoundButton.OnCheckedChangeListener {

    final Callforwardon activity;

    CallForwardOnCheckListener(Callforwardon cfonActivity) {
        activity = cfonActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isOn) {
        if (isOn) {
            switch (arg0.getId()) {
                case R.id.chkCFonTurnoff:
                    activity.changeCheckBox.setChecked(false);
                    activity.turnOffCheckBox.setChecked(true);
                    activity.confirmButton.setText("Apply");
                    break;
                case R.id.chkCFonChange:
                    activity.turnOffCheckBox.setChecked(false);
                    activity.changeCheckBox.setChecked(true);
                    activity.confirmButton.setText("Apply");
                    break;
            }
        } else {
            // Unchecking either box leaves both boxes as they are and only sets the label to
            // Cancel, which the click handler treats as a request to quit.
            activity.confirmButton.setText("Cancel");
        }

    }
}
