/*
 * Long-press handler for the numpad: a long press on the back key clears the whole input through
 * clearInput, and every other key does nothing.
 */
package com.g3t.vephonelite;

import android.view.View;

class NumpadArrowLongClickListener implements View.OnLongClickListener {

    final NumpadView numpadView;

    NumpadArrowLongClickListener(NumpadView numpadView) {
        this.numpadView = numpadView;
    }

    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.imageButton_dialpad_back:
                numpadView.clearInput();
                break;

            default:
                break;
        }

        // Returning true consumes the long press for every view, so no click is delivered after
        // it.
        return true;
    }
}
