/*
 * OK handler for the voicemail fragment's no-connection alert; it dismisses the dialog and leaves
 * the fragment's connection flag as it was.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class VoicemailDismissListener implements DialogInterface.OnClickListener {

    final VoicemailFragment voicemailFragment;

    VoicemailDismissListener(VoicemailFragment voicemailFragment) {
        this.voicemailFragment = voicemailFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
