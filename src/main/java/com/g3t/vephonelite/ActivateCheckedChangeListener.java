/*
 * Keeps the Activate screen's feature checkbox and confirm button label in step with a compound
 * button's checked state: checking the call-forward switch ticks the box and labels the button for
 * activation, and unchecking reverts both.
 */
package com.g3t.vephonelite;

import android.widget.CompoundButton;

class ActivateCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final Activate activity;

    ActivateCheckedChangeListener(Activate activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking only acts on the call-forward feature id, but unchecking any watched
                // button clears the box and restores Cancel.
                if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.tvcheActivatCFFeature:
                    activity.featureCheckBox.setChecked(true);
                    activity.confirmButton.setText("Activate Call Forward");
                    break;

            }
        } else {
            activity.featureCheckBox.setChecked(false);
            activity.confirmButton.setText("Cancel");
        }
    }
}
