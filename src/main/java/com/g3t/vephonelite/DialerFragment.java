/*
 * Shows a dialpad screen and places calls from it. onCreateView inflates the layout.
 * onActivityCreated then reads connectivity once, looks up the number field and the keys, and
 * attaches two listeners that are built with this fragment. The package-private methods edit the
 * typed number, play a key tone, or start the in-call screen, and all of them work on the same
 * EditText. The field lookups must run before any of these methods, because each one reads
 * dialNumberField.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * The dialer view.
 */
public class DialerFragment extends Fragment {

    /**
     * Holds the number being typed; it is assigned in findDialpadViews() and again in
     * setDialpadListeners(), both times from the same view id.
     */
    private EditText dialNumberField;
    /**
     * Maps each key's view id to its ImageButton, filled by findDialpadViews().
     */
    private SparseArray dialpadButtons;
    ConnectivityChecker networkChecker;
    /**
     * False until onActivityCreated() stores the checker's result, so placeCall() takes the
     * no-connection path before then.
     */
    Boolean connected = false;
    /**
     * One listener instance is shared by every key, so it has to tell the keys apart by the
     * clicked view.
     */
    final View.OnClickListener dialpadClickListener = new DialpadClickListener(this);
    final View.OnLongClickListener dialpadLongClickListener = new DialpadLongClickListener(this);
    /**
     * Starts as an unprepared player, so the first playDtmfTone() call releases this instance
     * before creating the real one.
     */
    MediaPlayer mp = new MediaPlayer();

    /**
     * Starts the in-call screen only when the connection flag is set; the flag is read once in onActivityCreated()
     * and is not refreshed before a call is placed.
     */
    final void placeCall() {
        if (connected) {
            // Trimming drops surrounding spaces, so a field of " 555 " is sent as "555" and a
            // field of only spaces is treated as empty.
            String number = dialNumberField.getText().toString();
            number = number.trim();
            if (number.isEmpty()) {
                // An empty number returns without opening the screen or showing any message.
                return;
            }

            Intent intent = new Intent(getActivity(), IncallView.class);
            // The in-call activity receives the number under the extra key "NTD".
            intent.putExtra("NTD",number);
            startActivity(intent);

        } else {
            // The dialog's only button is a neutral "OK" whose DismissDialogListener holds this
            // fragment.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Connectivity");
            alertDialog.setMessage("No Internet connection");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DismissDialogListener(this));
            alertDialog.show();
        }
    }


    final void deleteLastDigit() {
        Editable editable = dialNumberField.getText();
        // Removes the character before the end, e.g. "123" has length 3, delete(2, 3) leaves "12";
        // an empty field is left unchanged.
        int len = editable.length();
        if (len > 0) {
            editable.delete(len-1, len);
        }
    }
    
    final void clearDialNumber() {
        Editable editable = dialNumberField.getText();
        // Clears the Editable in place, so the field itself stays the same object.
        editable.clear();
    }

    final void playDtmfTone() {
        final AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Turns the speakerphone off before the tone, so the tone goes to the normal output rather
        // than the loudspeaker.
        audioManager.setSpeakerphoneOn(false);

        // The previous key's player is released before a new one is made, so only one tone
        // player is held at a time.
        if (mp != null) {
            mp.release();
        }

        // A new player is created on every key press; the next press releases it.
        mp = MediaPlayer.create(getActivity(), R.raw.dtmfsound);
        mp.start();

    }

    private void findDialpadViews() {
        // Requires getView() to be non-null, which holds once onCreateView() has returned a view.
        dialNumberField = (EditText)getView().findViewById(R.id.editText_dialpad);

        dialpadButtons = new SparseArray();
        // Fourteen entries are stored: digits 0 to 9, star, pound, the arrow key and the call key.
        dialpadButtons.put(R.id.imageButton_dialpad_0, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_0));
        dialpadButtons.put(R.id.imageButton_dialpad_1, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_1));
        dialpadButtons.put(R.id.imageButton_dialpad_2, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_2));
        dialpadButtons.put(R.id.imageButton_dialpad_3, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_3));
        dialpadButtons.put(R.id.imageButton_dialpad_4, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_4));
        dialpadButtons.put(R.id.imageButton_dialpad_5, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_5));
        dialpadButtons.put(R.id.imageButton_dialpad_6, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_6));
        dialpadButtons.put(R.id.imageButton_dialpad_7, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_7));
        dialpadButtons.put(R.id.imageButton_dialpad_8, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_8));
        dialpadButtons.put(R.id.imageButton_dialpad_9, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_9));
        dialpadButtons.put(R.id.imageButton_dialpad_star, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_star));
        dialpadButtons.put(R.id.imageButton_dialpad_pound, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_pound));

        dialpadButtons.put(R.id.imageButton_dialpad_arrow, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_arrow));
        dialpadButtons.put(R.id.imageButton_dialpad_call, (ImageButton) getView().findViewById(R.id.imageButton_dialpad_call));

    }

    private void setDialpadListeners() {
        // All fourteen keys get the same click listener; the arrow key also gets a long-click
        // listener below.
        getView().findViewById(R.id.imageButton_dialpad_1).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_2).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_3).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_4).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_5).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_6).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_7).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_8).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_9).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_star).setOnClickListener(dialpadClickListener);

        getView().findViewById(R.id.imageButton_dialpad_0).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(dialpadClickListener);

        getView().findViewById(R.id.imageButton_dialpad_pound).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_arrow).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_call).setOnClickListener(dialpadClickListener);
        getView().findViewById(R.id.imageButton_dialpad_arrow).setOnLongClickListener(dialpadLongClickListener);

        dialNumberField = (EditText) getView().findViewById(R.id.editText_dialpad);
    }

    void appendDigits(String s) {
        // append() always adds at the end of the text, whatever the cursor position.
        dialNumberField.append(s);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_dialer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view lookups below need the layout created in onCreateView(), so they are done in this call and
        // not at construction.
        super.onActivityCreated(savedInstanceState);
        networkChecker = new ConnectivityChecker(getActivity());
        connected = networkChecker.isConnected();
        findDialpadViews();
        setDialpadListeners();
    }
}
