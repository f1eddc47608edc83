/*
 * Turns numpad button clicks into edits of a NumpadView. The keys 0 to 9, star and pound each
 * append their character as a one-character string, and the back key deletes the last character.
 * One instance can serve every key because it switches on the clicked view's id; unknown ids are
 * ignored.
 */
package com.g3t.vephonelite;

import android.view.View;

class NumpadDigitClickListener implements View.OnClickListener {

    final NumpadView numpadView;

    NumpadDigitClickListener(NumpadView numpadView) {
        this.numpadView = numpadView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // For example, a click on imageButton_dialpad_star appends * and a click on the pound key
        // appends #, so the input can hold characters other than digits.
        switch (viewId) {
            case R.id.imageButton_dialpad_1:
                numpadView.appendDigit("1");
                break;

            case R.id.imageButton_dialpad_2:
                numpadView.appendDigit("2");
                break;

            case R.id.imageButton_dialpad_3:
                numpadView.appendDigit("3");
                break;

            case R.id.imageButton_dialpad_4:
                numpadView.appendDigit("4");
                break;

            case R.id.imageButton_dialpad_5:
                numpadView.appendDigit("5");
                break;

            case R.id.imageButton_dialpad_6:
                numpadView.appendDigit("6");
                break;

            case R.id.imageButton_dialpad_7:
                numpadView.appendDigit("7");
                break;

            case R.id.imageButton_dialpad_8:
                numpadView.appendDigit("8");
                break;

            case R.id.imageButton_dialpad_9:
                numpadView.appendDigit("9");
                break;

            case R.id.imageButton_dialpad_star:
                numpadView.appendDigit("*");
                break;

            case R.id.imageButton_dialpad_0:
                numpadView.appendDigit("0");
                break;

            case R.id.imageButton_dialpad_pound:
                numpadView.appendDigit("#");
                break;

            // A short press removes one character; a long press on this same key is handled
            // elsewhere and clears everything.
            case R.id.imageButton_dialpad_back:
                numpadView.deleteLastDigit();
                break;

            default:
                break;
        }
    }
}
