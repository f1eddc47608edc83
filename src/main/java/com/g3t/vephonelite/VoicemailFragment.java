/*
 * Shows the stored phone number on the voicemail screen and, when its button is tapped, starts
 * voicemailCallView with an NTD extra built from that number. The displayed number and the
 * connection flag are captured once in onActivityCreated. openVoicemail rereads preferences on
 * each tap, but only the phone value goes into the intent. With no connection it shows an alert
 * whose OK only closes it. The MediaPlayer field is released when the fragment is destroyed.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class VoicemailFragment extends Fragment {

    /**
     * Copies of AppPrefrences values, refreshed by openVoicemail; each holds DNE when its key is
     * missing.
     */
    String
            phone,
            user,
            pass,
            encPhone,
            encUser,
            encPass,
            callForwardState,
            callForwardNumber;

    ConnectivityChecker connectivity;
    private Button voicemailButton;
    private TextView voicemailLabel;
    String logTag = "VePhone MobileAvtivity : ";
    /**
     * Created with the fragment and released in onDestroy; the local String voiceMail in
     * openVoicemail hides this field.
     */
    MediaPlayer voiceMail = new MediaPlayer();
    com.quatavex.android.client.VoipClient voipClient = new com.quatavex.android.client.VoipClient();
    /**
     * Set in onActivityCreated; openVoicemail tests this stored value rather than checking again.
     */
    Boolean connected = false;

    final void openVoicemail()
    {if (connected){
        final SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        callForwardState = prefs.getString("Callforward_ON_or_OFF", "DNE");
        phone  = prefs.getString("PhoneKey", "DNE");
        user = prefs.getString("UserKey", "DNE");
        pass = prefs.getString("PassKey", "DNE");
        encPhone = prefs.getString("EncPhoneKey", "DNE");
        encUser = prefs.getString("EncUserKey", "DNE");
        encPass = prefs.getString("EncPassKey", "DNE");
        callForwardNumber = prefs.getString("Callforward_DB_number", "DNE");
        String offNetPin = prefs.getString("offnet_pin", "DNE");
        String voiceMailPin = prefs.getString("voicemail_pin", "DNE");
        String voiceMailCounter = prefs.getString("voicemail_counter", "DNE");
        // The number passed on is 401 followed by the stored phone: for example, phone 5551234
        // gives 4015551234, and a missing phone gives 401DNE.
        String voiceMail = "401";
        voiceMail += phone;
        Intent Voicemail = new Intent(getActivity(), voicemailCallView.class);
        Voicemail.putExtra("NTD", voiceMail);
        startActivity(Voicemail);}
        else
    {
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle("Connectivity");
        alert.setMessage("No Internet connection");
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new VoicemailDismissListener(this));
        alert.show();
    }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voicemail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final SharedPreferences prefs = getActivity().getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        phone  = prefs.getString("PhoneKey", "DNE");
        voicemailLabel =(TextView)getView().findViewById(R.id.tvVoicemailVePhone);
        // The label shows the phone read at setup, or DNE if PhoneKey has never been stored.
        voicemailLabel.setText(phone);
        voicemailButton = (Button) getView().findViewById(R.id.btnVoicemail);
        connectivity = new ConnectivityChecker(getActivity());
        // Connectivity is sampled only here, so a later change is not seen until the fragment's
        // activity is created again.
        connected = connectivity.isConnected();
        voicemailButton.setOnClickListener(new VoicemailClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the player must not be used after this point.
        voiceMail.release();
    }
}
