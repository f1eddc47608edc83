/*
 * Runs the login flow. onCreate checks connectivity and reads saved phone, name and password from
 * the "AppPrefrences" preferences. With a "CHANGE_USER" extra of "YES" it asks for confirmation.
 * When all three saved values are present it authenticates on a background thread. On success it
 * starts activity_postlogin and finishes; otherwise initLayout() shows the form, whose submit
 * listener and the dialog listeners each hold this activity. authenticate() encrypts and encodes
 * each value, sends them through ApiClient, and treats a "success" value of 1 as a login.
 */
package com.g3t.vephonelite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import api.Encryptor;

public class activity_login extends android.support.v4.app.FragmentActivity {

    static String SUCCESS_KEY = "success";
    private static String ACTIVE_KEY = "active";
    private static String ON_VALUE = "ON";
    private static String OFF_VALUE = "OFF";
    private static String NO_VALUE = "NO";
    private static String FORWARD_NO_VALUE = "NO";
    private static String CALL_FORWARD_NO_KEY = "callforwardno";
    private static String CALL_FORWARD_SETTING_KEY = "callforward_setting";
    private static String CALL_FORWARD_NUMBER_KEY = "callforward_number";
    static String ERROR_KEY = "error";
    static String ERROR_MSG_KEY = "error_msg";
    /**
     * Written by the worker thread before it posts the UI runnable that reads it.
     */
    private boolean loggedIn;
    Button loginButton;
    EditText phoneField;
    EditText nameField;
    EditText passField;
    /**
     * These three fields keep their previous values (null on the first call) if encryption throws,
     * and are sent as they are.
     */
    String encryptedPhone;
    String encryptedName;
    String encryptedPass;
    SharedPreferences prefs;
    ConnectivityChecker networkChecker;
    String logTag = "VePhone MainAvtivity : ";
    /**
     * Kept between calls, so when the reply cannot be parsed authenticate() returns the result of
     * the previous call, or false the first time.
     */
    private boolean loginResult = false;
    public String appTag = "VePhoneLite";
    Boolean connected = false;
    String dataFileName = "vephone.data";
    /**
     * Overwritten in onCreate with the "CHANGE_USER" extra, which is null when the Intent does not
     * carry it.
     */
    String changeUserFlag = "NO";

    void saveToFile(String country) {
        try {
            // MODE_PRIVATE replaces any earlier contents of the file with the given string.
            OutputStreamWriter outputStreamWriter = new
                    OutputStreamWriter(openFileOutput(dataFileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(country);
            outputStreamWriter.close();
        } catch (IOException e) {
            // A write failure is only printed; callers get no sign that saving failed.
            e.printStackTrace();
        }
    }


    /*
    *Attempt server login
     */
    final void attemptLogin(String sipUser, String sipName, String sipPass) {

        // An empty or missing ("DNE") value shows the form; otherwise the values are sent to
        // authenticate().
        if(sipUser.trim() == null || sipUser.trim().equals("") || sipUser.trim().equals("DNE")) {
            initLayout();
        }else if(sipName.trim() == null || sipName.trim().equals("") || sipName.trim().equals("DNE")) {
            initLayout();
        }else if(sipPass.trim() == null || sipPass.trim().equals("") || sipPass.trim().equals("DNE")) {
            initLayout();
        }else {
            // The network call runs off the UI thread, and every view change is posted back with
            // runOnUiThread().
            new Thread(() -> {
                loggedIn = authenticate(sipUser, sipName, sipPass);
                runOnUiThread(() -> {
                    if (loggedIn) {
                        startActivity(new Intent(getApplicationContext(), activity_postlogin.class));
                        finish();
                    } else {
                        // The failure path rebuilds the form first, so the alert is shown over a
                        // fresh login screen.
                        initLayout();
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Alert");
                        alertDialog.setMessage("Alert message to be shown");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new LoginCloseDialogListener(this));
                        alertDialog.show();
                    }
                });
            }).start();
        }
    }


    public void showMessage(View v, String linkTxt, String linkTile) {
        AlertDialog.Builder builder1;
        builder1 = new AlertDialog.Builder(this);
        SpannableString lt = new SpannableString(linkTxt);
        // Linkify turns any web address in the text into a clickable span before it is set as the
        // message.
        Linkify.addLinks(lt, Linkify.WEB_URLS);                        //set linkable
        // An empty title or body is left out of the dialog rather than set as blank text.
        if (!linkTile.isEmpty()) builder1.setTitle(linkTile);                       //set title
        if (!linkTxt.isEmpty()) builder1.setMessage(lt);                            //set body
        builder1.setPositiveButton(                                                 //set positive button
                "OK",
                new LoginCancelListener(this));
        AlertDialog alert1 = builder1.create();
        alert1.show();                                                              // show dialog
    }

    /*
    Check if details are valid
     */
    public boolean authenticate(String phone, String name, String pass) {
        try {
            Encryptor ecc = new Encryptor();
            encryptedPhone = Encryptor.encode(ecc.encrypt(phone));
            encryptedName = Encryptor.encode(ecc.encrypt(name));
            encryptedPass = Encryptor.encode(ecc.encrypt(pass));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient apiClient = new ApiClient();
        // The three values go to the server only in their encrypted, encoded form.
        JSONObject json = apiClient.authenticate(encryptedPhone, encryptedName, encryptedPass);
        try {
            if (json.getString(SUCCESS_KEY) != null) {
                // For example, a "success" of "1" gives true and "0" gives false. A value such as
                // "yes" throws NumberFormatException, and a reply without the key throws
                // JSONException from getString(); both are caught and leave loginResult unchanged.
                if (Integer.parseInt(json.getString(SUCCESS_KEY)) == 1) {
                    loginResult = true;
                } else {
                    loginResult = false;
                }
            } else {
                loginResult = false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }

    public void initLayout() {
        // Each call replaces the whole content view and attaches a new submit listener, so repeat
        // calls from failure paths leave one live form.
        setContentView(R.layout.activity_login);
        // StrictMode is set to allow everything on the UI thread: the login's own service calls run
        // on a background thread, but later screens still use the network from the UI thread. This
        // applies on API levels above 9.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        phoneField = (EditText) findViewById(R.id.editTextPhone);
        nameField = (EditText) findViewById(R.id.editTextName);
        passField = (EditText) findViewById(R.id.editTextPass);
        // The same preferences file that onCreate reads the saved credentials from.
        prefs = getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new LoginSubmitListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar() runs before any layout is set, because the screen is chosen later based on
        // connectivity and saved credentials.
        getActionBar();
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        networkChecker = new ConnectivityChecker(getApplicationContext());
        // The connectivity result is read once here and decides between the login path and the
        // no-connection dialog.
        connected = networkChecker.isConnected();

        SharedPreferences pref = this.getSharedPreferences("AppPrefrences", MODE_PRIVATE);
        String recPhone = pref.getString("PhoneKey", "DNE");
        String recName = pref.getString("UserKey", "DNE");
        // The stored password is passed through Encryptor.decrypt with "DNE" as the second
        // argument before it is checked for emptiness.
        String recPass = Encryptor.decrypt(pref.getString("EncPassKey", "DNE"), "DNE");
        pref.getString("offnet_pin", "DNE");
        pref.getString("voicemail_pin", "DNE");
        pref.getString("voicemail_counter", "DNE");
        if (connected) {
            // Only a "CHANGE_USER" extra of "YES" shows the confirmation dialog; an Intent without
            // it (as the launcher sends) goes on to the saved credentials.
            changeUserFlag = getIntent().getStringExtra("CHANGE_USER");
            if ("YES".equals(changeUserFlag)) {
                // new alert need to create
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Change User Details");
                builder.setMessage("Are you sure you want to change VePhone User details?");
                // The button labelled "YES" is the negative button and uses LoginRetryListener,
                // while "NO" is the positive button and uses LoginSavedCredentialsListener.
                builder.setNegativeButton("YES", new LoginRetryListener(this));
                builder.setPositiveButton("NO", new LoginSavedCredentialsListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Any saved field that is empty or missing ("DNE") sends the user to the login form.
                if (recPhone.trim() == null || recPhone.trim().equals("") || recPhone.trim().equals("DNE")) {
                    // show login screen
                    initLayout();
                } else if (recName.trim() == null || recName.trim().equals("") || recName.trim().equals("DNE")) {
                    // show login screen
                    initLayout();
                } else if (recPass.trim() == null || recPass.trim().equals("") || recPass.trim().equals("DNE")) {
                    // show login screen
                    initLayout();
                } else {
                    Log.d("MainActivity 002 ", "====>" + recPhone);
                    // Uses the same background-thread pattern as attemptLogin(), but starts from
                    // the saved values instead of typed ones.
                    new Thread(() -> {
                        loggedIn = authenticate(recPhone, recName, recPass);
                        runOnUiThread(() -> {
                            if (loggedIn) {
                                startActivity(new Intent(getApplicationContext(), activity_postlogin.class));
                                finish();
                            } else {
                                initLayout();
                                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setMessage("Alert message to be shown");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new LoginDismissListener(this));
                                alertDialog.show();
                            }
                        });
                    }).start();
                }
            }
        } else {
            // No layout has been set on this path, so the dialog appears over an empty activity
            // until LoginReconnectListener acts.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Connectivity");
            alertDialog.setMessage("No Internet connection");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new LoginReconnectListener(this));
            alertDialog.show();
        }
    }


    @Override
    protected void onResume() {
        // A new checker is made and connected is refreshed each time the activity returns to the
        // foreground, including right after onCreate.
        networkChecker = new ConnectivityChecker(getApplicationContext());
        connected = networkChecker.isConnected();
        super.onResume();
    }

}
