/*
 * A long press on the keypad back button clears the entered digits. Returning true consumes the
 * press on every view, so the short click does not also fire.
 */
package com.g3t.vephonelite;

import android.view.View;

class VoicemailKeypadLongClickListener implements View.OnLongClickListener {

    final voicemailCallView view;

    VoicemailKeypadLongClickListener(voicemailCallView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_dialpad_back:
                view.clearNumber();
                break;
        }
        return true;
    }

}
