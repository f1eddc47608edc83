/*
 * Presents an activation screen with a title, a feature check box and a confirm button, and hands
 * clicks and check changes to listener objects built around this activity. Two dialog helpers
 * build alert dialogs whose message text has web addresses made clickable, with each button wired
 * to its own listener class. A shared handler ties the screen's life to its visibility: pausing
 * schedules a delayed finish task, and resuming before the delay ends cancels it.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class Activate extends android.support.v4.app.FragmentActivity {

    static String successKey = "success", successMsgKey = "success_msg", activateKey = "activate";
    static String errorKey = "error", errorMsgKey = "error_msg";
    /**
     * Delay in milliseconds between a pause and the finish task (3000 = 3 seconds).
     */
    private static int postDelayMillis = 3000;
    CheckBox featureCheckBox;
    TextView titleView;
    Button confirmButton;
    String pendingUser, pendingPass, pendingPhone, encPhone, encUsername, encPassword;
    String  logTag = "VePhone MobileAvtivity : ";
    /**
     * Created with the activity, so its callbacks run on the thread that constructed it; onPause
     * and onResume both use this one instance, which is what lets onResume cancel what onPause
     * queued.
     */
    final Handler finishHandler = new Handler();

    /**
     * The message is wrapped in a SpannableString and passed through Linkify, so any web address
     * in it becomes a tappable link; the view argument is not read. OK and Cancel each get a
     * separate listener bound to this activity.
     */
    void showOkDialog(View param, String message, String title) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);

        final SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);

        mDialogBuilder.setTitle(title);
        mDialogBuilder.setMessage(s);
        mDialogBuilder.setPositiveButton("OK",new ActivateConfirmListener(Activate.this));
        mDialogBuilder.setNegativeButton("Cancel",new ActivateCancelListener(Activate.this));

        AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
    }
    /**
     * Same linkified message as showOkDialog, but with No and Yes buttons handled by two other
     * listener classes.
     */
    final void showYesNoDialog(View param, String message, String title) {
        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        final SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        mDialogBuilder.setTitle(title);
        mDialogBuilder.setMessage(s);

        mDialogBuilder.setNegativeButton("No", new ActivateDismissListener(Activate.this));
        mDialogBuilder.setPositiveButton("Yes", new ActivateExitListener(Activate.this));

        AlertDialog mDialog = mDialogBuilder.create();
        mDialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar();
        setContentView(R.layout.activity_activate);

        // Views are looked up only after setContentView, because findViewById returns null before
        // a layout is set.
        titleView =(TextView)findViewById(R.id.tvCFactTitle);
        confirmButton =(Button)findViewById(R.id.btnCFactConfirm);
        featureCheckBox = (CheckBox)findViewById(R.id.tvcheActivatCFFeature);


        confirmButton.setOnClickListener(new ActivateClickListener(Activate.this));
        ActivateCheckedChangeListener onCheckedChangeListener = new ActivateCheckedChangeListener(Activate.this);
        featureCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }



    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "The onPause() event");
        // Each pause schedules ActivateFinishTask 3000 ms later on a Handler tied to the current
        // thread; onResume cancels it if the activity comes back within that time.
        finishHandler.postDelayed(new ActivateFinishTask(Activate.this), postDelayMillis);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null token removes every pending callback and message on this handler, so finish tasks
        // queued by several earlier pauses are all dropped, not just the latest.
        finishHandler.removeCallbacksAndMessages(null);
    }


}
