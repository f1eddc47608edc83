/*
 * Routes taps on the voicemail call keypad to the call view. Each digit, star or pound key plays a
 * local tone, adds the symbol to the shown digits, and sends it as DTMF over the active call. The
 * back, in-call and keypad buttons switch panels or hang up, and taps from any other view are
 * ignored.
 */
package com.g3t.vephonelite;

import android.view.View;

class VoicemailKeypadClickListener implements View.OnClickListener {

    final voicemailCallView view;

    VoicemailKeypadClickListener(voicemailCallView view) {
        this.view = view;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_dialpad_1:
                // The tone and the shown digit are local feedback, while sendDtmf is what goes
                // over the call. For example, pressing 1 then 2 sends "1" and "2" as two separate
                // tones.
                view.playDtmfTone();
                view.appendDigits("1");
                view.voipClient.sendDtmf("1");
                break;
            case R.id.imageButton_dialpad_2:
                view.playDtmfTone();
                view.appendDigits("2");
                view.voipClient.sendDtmf("2");
                break;
            case R.id.imageButton_dialpad_3:
                view.playDtmfTone();
                view.appendDigits("3");
                view.voipClient.sendDtmf("3");
                break;
            case R.id.imageButton_dialpad_4:
                view.playDtmfTone();
                view.appendDigits("4");
                view.voipClient.sendDtmf("4");
                break;
            case R.id.imageButton_dialpad_5:
                view.playDtmfTone();
                view.appendDigits("5");
                view.voipClient.sendDtmf("5");
                break;
            case R.id.imageButton_dialpad_6:
                view.playDtmfTone();
                view.appendDigits("6");
                view.voipClient.sendDtmf("6");
                break;
            case R.id.imageButton_dialpad_7:
                view.playDtmfTone();
                view.appendDigits("7");
                view.voipClient.sendDtmf("7");
                break;
            case R.id.imageButton_dialpad_8:
                view.playDtmfTone();
                view.appendDigits("8");
                view.voipClient.sendDtmf("8");
                break;
            case R.id.imageButton_dialpad_9:
                view.playDtmfTone();
                view.appendDigits("9");
                view.voipClient.sendDtmf("9");
                break;
            case R.id.imageButton_dialpad_star:
                view.playDtmfTone();
                view.appendDigits("*");
                view.voipClient.sendDtmf("*");
                break;
            case R.id.imageButton_dialpad_0:
                view.playDtmfTone();
                view.appendDigits("0");
                view.voipClient.sendDtmf("0");
                break;
            case R.id.imageButton_dialpad_pound:
                view.playDtmfTone();
                view.appendDigits("#");
                view.voipClient.sendDtmf("#");
                break;
            case R.id.imageButton_dialpad_back:
                // A short press on back switches to the hangup panel. A long press is handled by
                // VoicemailKeypadLongClickListener, which consumes it so this click does not fire.
                view.showHangup();
                break;
            case R.id.imageButton_dialpad_incall:
                // The in-call button ends the call through the view, the same path taken when the
                // VoIP client reports the call ended.
                view.endCall();
                break;
            case R.id.imageButton_dialpad_keypad:
                view.showDialpad();
                break;
        }
    }

}
