/*
 * Decides at launch which call-forwarding screen to open, using credentials stored in the
 * "AppPrefrences" preferences. One ApiClient instance authenticates with the stored encoded keys,
 * then fetches the active status, then the call-forward status. Each call is made only after the
 * previous one reports success. The returned setting and number choose among Callforwardoff,
 * Callforwardon and Activate, and the stored phone, user and decrypted password travel along as
 * intent extras. A missing JSON key or a non-numeric value ends in a "Server error" dialog instead
 * of navigation.
 */
package com.g3t.vephonelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import api.ApiClient;
import api.Encryptor;

import org.json.JSONException;
import org.json.JSONObject;

public class CallForwardStart extends Activity {

	private static  String successKey = "success", activeKey = "active";
	private static  String onValue = "ON", offValue = "OFF", noSettingValue ="NO", noNumberValue = "NO";
	private static  String  callForwardNoKey = "callforwardno", settingKey = "callforward_setting", numberKey ="callforward_number";
	private static  String errorKey = "error", errorMsgKey = "error_msg";
	EditText usernameEdit, phoneEdit,passwordEdit;
	SharedPreferences preferences;
	String encPhoneKey, encUserKey, encPassKey;// encoded keys read from the preferences
	String  logTag = "VePhone MainAvtivity : ";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// "DNE" is the fallback for every absent key, so on a device with nothing stored that text
		// is sent to the server rather than failing here.
		SharedPreferences appPreferences = getSharedPreferences("AppPrefrences", MODE_PRIVATE);
		encPhoneKey = appPreferences.getString("EncPhoneKey", "DNE");
		encUserKey = appPreferences.getString("EncUserKey", "DNE");
		encPassKey = appPreferences.getString("EncPassKey", "DNE");
		String phone = appPreferences.getString("PhoneKey", "DNE"); 
		String user = appPreferences.getString("UserKey", "DNE");
		String passwd = Encryptor.decrypt(encPassKey, "DNE");
		JSONObject result ;
		ApiClient apiClient = new ApiClient();
	
		// The success field is read as a string and parsed: "1" proceeds, any other integer takes
		// the error branch, and a non-numeric value lands in the NumberFormatException handler.
		result = apiClient.authenticate(encPhoneKey, encUserKey, encPassKey);
		try {
			if(result.getString(successKey) != null){
				if (Integer.parseInt(result.getString(successKey)) == 1) {
					
					JSONObject response = apiClient.getActiveStatus(encPhoneKey,encUserKey, encPassKey);
					String activeStatus = response.getString(activeKey);
					
					if(response.getString(activeKey) != null){
						// An active status of "1" leads to the call-forward lookup; any other
						// integer goes to Activate with cf_setting "NULL" and an empty cf_number.
						if (Integer.parseInt(activeStatus) == 1) {
							JSONObject callforward_response = apiClient.getCallForwardStatus(encPhoneKey, encUserKey,encPassKey);
													
							// Only the presence of callforwardno matters here; org.json's
							// getString throws JSONException when a key is absent, and the value
							// itself is not used.
							if (callforward_response.getString(callForwardNoKey) != null) {
								String setting = callforward_response.getString(settingKey);
								String number = callforward_response.getString(numberKey);
								
								 // intern() returns the canonical copy of a string, so == compares
								 // content: "OFF" opens Callforwardoff and "ON" opens
								 // Callforwardon. The three ifs are independent, and a setting
								 // that matches none of them starts no activity.
								 if(setting.intern() == offValue.intern()){
										Intent intent = new Intent(getApplicationContext(), Callforwardoff.class);
										intent.putExtra("phone", phone);
										intent.putExtra("username", user);
										intent.putExtra("password", passwd);
										intent.putExtra("callforward_setting", setting);
										intent.putExtra("callforward_number", number);
										startActivity(intent);
								 }
								 if(setting.intern()== onValue.intern()){

									 	Intent intent = new Intent(getApplicationContext(), Callforwardon.class);
										intent.putExtra("phone", phone);
										intent.putExtra("username", user);
										intent.putExtra("password", passwd);
										
										intent.putExtra("callforward_setting", setting);
										intent.putExtra("callforward_number", number);
										startActivity(intent);
								 }
								 
								 // Activate opens only when both setting and number are "NO"; for
								 // example setting "NO" with number "5551234" matches none of the
								 // three branches.
								 if(setting.intern() == noSettingValue.intern() && number.intern() == noNumberValue.intern()){
									Intent intent = new Intent(getApplicationContext(), Activate.class);
										intent.putExtra("phone", phone);
										intent.putExtra("username", user);
										intent.putExtra("password", passwd);
										
										intent.putExtra("callforward_setting", setting);
										intent.putExtra("callforward_number", number);
										startActivity(intent);
								 }
								
							}
							
							
						}else{//activation is required
							 // This branch uses the extra names cf_setting and cf_number, not the
							 // callforward_* names used above.
							 Intent intent = new Intent(getApplicationContext(), Activate.class);
								intent.putExtra("phone", phone);
								intent.putExtra("username", user);
								intent.putExtra("password", passwd);
								intent.putExtra("cf_setting", "NULL");
								intent.putExtra("cf_number", "");
								startActivity(intent);
							
						}
					}
				}else{
					// The error field must also parse as an integer, otherwise the
					// NumberFormatException handler runs.
					String error = result.getString(errorKey);
					String errorMsg = result.getString(errorMsgKey);
					int error_code = Integer.parseInt(error);
					// no action is taken for these error codes
					if(error_code == 2 || error_code ==3 || error_code== 4){
						 
					}
				}
				
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// The dialog's OK button has no listener, so it only closes the dialog and this
			// activity stays open without starting another screen.
			new AlertDialog.Builder(this).setTitle("Server error").setMessage("Please try again").setPositiveButton("OK", null).show();
		} catch (JSONException e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("Server error").setMessage("Please try again").setPositiveButton("OK", null).show();
		}

	}

	/**
	 * Copies the three edit fields into preferences under CPNO, CPUN and CPPD; commit writes
	 * synchronously before returning.
	 */
	public void run(View view) {
		String  username = usernameEdit.getText().toString();
		String  phone = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("CPNO", phone);	
		edit.putString("CPUN", username);
		edit.putString("CPPD", password);
		edit.commit();
    }
}
