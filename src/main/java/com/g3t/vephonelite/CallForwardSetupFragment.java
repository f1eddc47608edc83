/*
 * Shows the call-forward setup layout, records whether the device is online once the hosting
 * Activity exists, and attaches CallForwardContinueListener to the continue button. It also holds
 * the JSON key names and the ON/OFF/NO values that the listener compares replies against.
 */
package com.g3t.vephonelite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class CallForwardSetupFragment extends Fragment {

    /**
     * Read by CallForwardContinueListener; these must match the server's reply keys and values
     * exactly.
     */
    static String successKey = "success";
    static String activeKey = "active";
    static String onValue = "ON";
    static String offValue = "OFF";
    static String noSetting = "NO";
    static String noNumber = "NO";
    static String callForwardNoKey = "callforwardno";
    static String callForwardSettingKey = "callforward_setting";
    static String callForwardNumberKey = "callforward_number";
    static String errorKey = "error";
    static String errorMessageKey = "error_msg";
    ConnectivityChecker connectivity;
    /**
     * Assigned only in onActivityCreated, so it reflects connectivity when the view was set up,
     * not when the button is pressed.
     */
    Boolean connected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setup, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        connectivity = new ConnectivityChecker(getActivity());
        connected = connectivity.isConnected();

        connectivity = new ConnectivityChecker(getActivity());

        Button continueButton = (Button) getView().findViewById(R.id.btnContinue);


        connected = connectivity.isConnected();

        continueButton.setOnClickListener(new CallForwardContinueListener(this));

    }
}
