/*
 * Click handler for the voicemail button that hands off to openVoicemail, which checks the stored
 * connection flag before starting the call screen.
 */
package com.g3t.vephonelite;

import android.view.View;

class VoicemailClickListener implements View.OnClickListener {

    final VoicemailFragment voicemailFragment;

    VoicemailClickListener(VoicemailFragment voicemailFragment) {
        this.voicemailFragment = voicemailFragment;
    }

    @Override
    public void onClick(View v) {
        voicemailFragment.openVoicemail();
    }
}
