/*
 * Confirm-button handler that leaves the Activate screen for the Mobile screen, passing the
 * pending phone, username and password to it as intent extras.
 */
package com.g3t.vephonelite;

import android.content.DialogInterface;
import android.content.Intent;

class ActivateConfirmListener implements DialogInterface.OnClickListener {
    final Activate activate;

    ActivateConfirmListener(Activate activate) {
        this.activate = activate;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent intentMobile = new Intent(activate.getApplicationContext(), Mobile.class);
        intentMobile.putExtra("phone", activate.pendingPhone.toString());
        intentMobile.putExtra("username", activate.pendingUser.toString());
        intentMobile.putExtra("password", activate.pendingPass.toString());
        activate.startActivity(intentMobile);
        // Finishing Activate after starting Mobile takes it off the back stack, so Back from
        // Mobile does not return here.
        activate.finish();
        dialog.cancel();
    }
}
