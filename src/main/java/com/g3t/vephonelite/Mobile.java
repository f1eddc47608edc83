/*
 * Runs the call-forwarding setup screen. onCreate binds the views, reads the phone, username,
 * password and call-forward setting from the intent, shows the phone number and labels the confirm
 * button Cancel. The confirm button and key presses in the number field go to listeners built
 * around this activity; the dialog helpers, saveData and the response key names are
 * package-visible. showMessageDialog offers a single OK button, while showConfirmDialog asks No or
 * Yes.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class Mobile extends FragmentActivity {
    String   callForwardSetting, encPhone,  encUsername , encForwardNumber , activated ,     activatedMsg;
    String   encPassword;
    String   logTag =   "VePhone MobileAvtivity : ";

    TextView   titleView,  infoView,  infoSubView,  mobileNoView  ;
    EditText mobileInput;
    RadioButton          mobileRadio, otherRadio;
    Button confirmButton;
    String phoneNumber;
    String password;
    String username;
    /**
     * Linkify marks web addresses in the message as links. The title and the message are each set
     * only when non-empty, so an empty title yields an untitled dialog.
     */
    void showMessageDialog(View view, String message, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        if(!title.isEmpty())
            builder.setTitle(title);

        if(!message.isEmpty())
            builder.setMessage(s);

        builder.setPositiveButton("OK", new CancelDialogListener(this));
        builder. create(). show();

    }

    /**
     * Unlike showMessageDialog, it always sets the title and message, even when empty, and sends
     * No and Yes to separate listeners bound to this activity.
     */
    final void showConfirmDialog(View view, String message, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        builder.setTitle(title);
        builder.setMessage(s);
        builder.setNegativeButton("No", new MobileCancelDialogListener(this));
        builder.setPositiveButton("Yes", new MobileFinishDialogListener(this));
        builder. create(). show();
    }

    /**
     * MODE_PRIVATE without MODE_APPEND replaces the file, so each call keeps only the latest data;
     * on an IOException the failure is logged and the caller is not told.
     */
    void saveData(String data) {

        try {

            /* File Output Stream in Private Mode */

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("vephone.data", MODE_PRIVATE));

            outputStreamWriter.write(data);

            outputStreamWriter.close();

        } catch (IOException e) {

            e.printStackTrace();

            Log.e("WRITE-ERROR", "File write failed: ");

        }

    }

    /**
     * These key names are static and not final, so any class in the package can read them without
     * an instance.
     */
    static String   KEY_SUCCESS  =  "success";

    static String   KEY_ERROR  =  "error";

    static String   KEY_ERROR_MSG  =  "error_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar();
        setContentView(R.layout.activity_mobile);
        titleView = (TextView) this.findViewById(R.id.tvMobileTitle);
        infoView = (TextView) this.findViewById(R.id.tvMobileInfo);
        infoSubView = (TextView) this.findViewById(R.id.tvMobileInfosub);
        mobileNoView = (TextView) this.findViewById(R.id.tvMobileno);
        mobileRadio = (RadioButton) this.findViewById(R.id.radioBoxMobile);
        otherRadio = (RadioButton) this.findViewById(R.id.radioBoxOther);
        mobileInput = (EditText) this.findViewById(R.id.editTextMobile);
        confirmButton = (Button) this.findViewById(R.id.btnConfirm);
        // These extras must be present: an intent started without extras makes getExtras() return
        // null.
        this.phoneNumber = this.getIntent().getExtras().getString("phone");
        this.username = this.getIntent().getExtras().getString("username");
        this.password = this.getIntent().getExtras().getString("password");
        this.callForwardSetting = this.getIntent().getExtras().getString("callforward_setting");
        this.mobileNoView.setText(this.phoneNumber);
        this.confirmButton.setText("Cancel");
        this.confirmButton.setOnClickListener(new ForwardClickListener(this));
        this.mobileInput.setOnKeyListener(new ApplyCancelKeyListener(this));
    }
}
