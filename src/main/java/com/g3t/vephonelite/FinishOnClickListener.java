/*
 * Dialog button handler that finishes the Changeon activity it was built with, whichever button
 * was pressed.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener{
    final Changeon activity;
    FinishOnClickListener(Changeon activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();

    }
}
