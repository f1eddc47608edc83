/*
 * Keeps the two call-forward-off option boxes and the action button label in step: checking an
 * option sets the label to Apply, and unchecking any box clears both boxes and sets it to Cancel.
 */
package com.g3t.vephonelite;

import android.widget.CompoundButton;

class CallForwardOffCheckListener implements CompoundButton.OnCheckedChangeListener {

    final Callforwardoff activity;

    CallForwardOffCheckListener(Callforwardoff cfoffActivity) {
        activity = cfoffActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                // Turn-on alone unchecks change. Checking change also checks turn-on, and the
                // click handler reads that pair as the change path.
                case R.id.chkCFoffTurnon:
                    activity.changeCheckBox.setChecked(false);
                    activity.turnOnCheckBox.setChecked(true);
                    activity.activateButton.setText("Apply");
                    break;
                case R.id.chkCFoffChange:
                    activity.turnOnCheckBox.setChecked(true);
                    activity.changeCheckBox.setChecked(true);
                    activity.activateButton.setText("Apply");
                    break;
            }
        } else {
            activity.changeCheckBox.setChecked(false);
            activity.turnOnCheckBox.setChecked(false);
            activity.activateButton.setText("Cancel");
        }

    }
}
