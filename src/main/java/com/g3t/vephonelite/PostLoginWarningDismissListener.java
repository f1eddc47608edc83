/*
 * Warning-dialog button handler for the post-login screen that only dismisses the dialog,
 * whichever button was pressed.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class PostLoginWarningDismissListener implements DialogInterface.OnClickListener {

    final activity_postlogin postLoginActivity;

    PostLoginWarningDismissListener(activity_postlogin postLoginActivity) {
        this.postLoginActivity = postLoginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
