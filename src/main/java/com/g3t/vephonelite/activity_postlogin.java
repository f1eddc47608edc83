/*
 * Post-login screen that pairs a swipeable pager of fragments with action-bar tabs and offers an
 * options menu of information dialogs and a way back to the login screen. onCreate links the
 * adapter to the pager, adds a page listener that updates the tab bar, and creates one tab per
 * page whose selection moves the pager through onTabSelected. Each help or info item builds fixed
 * text in a StringBuilder and shows it in an AlertDialog with a single neutral OK button, each
 * dialog using its own dismiss listener class. showMyNumber reads the stored phone number from a
 * private preference file.
 */
package com.g3t.vephonelite;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The activity registers itself as the tab listener for every tab it adds, so all three
 * TabListener methods below receive the tab events.
 */
public class activity_postlogin extends android.support.v4.app.FragmentActivity
	implements ActionBar.TabListener {
	
	/**
	 * Supplies both the pages and the tab titles; onCreate builds it with this activity and the
	 * support fragment manager.
	 */
	PostLoginPagerAdapter pagerAdapter;
	/**
	 * Pager from the activity_main layout; onTabSelected uses it, so it is assigned before any tab
	 * is added.
	 */
	ViewPager pager;

	/**
	 * The order inside onCreate matters: the layout must be set before findViewById, and the pager
	 * must have its adapter before tabs are created from the adapter's count.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		 
		// This is the platform ActionBar from getActionBar, not a support-library bar, and the tab
		// mode and tabs below are set on it.
		final ActionBar actionBar = getActionBar();
		 
		//Tabbed navigation.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The adapter gets this activity as well as the fragment manager, and it is created before
		// the pager so it can be attached straight away.
		pagerAdapter = new PostLoginPagerAdapter(this, getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		// Attaching the adapter here means getCount and getPageTitle below describe the same pages
		// the pager shows.
		pager.setAdapter(pagerAdapter);
		// Swiping updates the tab bar through this listener, and selecting a tab moves the pager
		// through onTabSelected(...) below, which keeps the two in step.
		pager.setOnPageChangeListener(new PostLoginPageListener(this, actionBar));
		
		// One tab per adapter page, in page order, so tab index i matches pager item i. onTabSelected(...)
		// relies on that when it calls setCurrentItem.
		for(int i = 0; i < pagerAdapter.getCount(); i++) {
	           // Each tab takes its label from getPageTitle for the same index and uses this
	           // activity as its listener; with three pages this adds three tabs, indexed 0 to 2.
	           actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
	    }
	
	}

	/**
	 * Inflates menu_main into the options menu; the ids it contains are the ones matched in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	/**
	 * Each menu id maps to one helper method; only changeUser leaves this screen, and the others
	 * open a dialog over it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
	  // The cases are keyed on menu item ids, so a new menu entry needs both a layout item and a
	  // case here.
	  switch (mi.getItemId()) {
	  // Determine which Menu Opton was selected and take appropriate action.
	  case R.id.menu_vephoneVersion: {
		  
		  // VePhone Version Number & Plan Options Menu option selected. 		
		  showVersion();
		  
		  break;}
	  case R.id.menu_VePhoneHelp: {
		  
		  // General VePhone Lite Help Option Menu option selected. 		  
		  showGeneralInfo();
		  
		  break;}
	  case R.id.menu_VePhoneTopUp: {
		  
		  // VePhone TopUp Help Option Menu option selected. 		 
		  showTopUpHelp();
		  
		  break;}
	  case R.id.menu_VePhoneDialHelp: {
		  
		  // VePhone Dial Help Option Menu option selected. 		  
		  showDialHelp();		  
		  break;}
	  // This case shows the number held in preferences under PhoneKey, not one read from the
	  // device.
	  case R.id.menu_myVephoneno: {
		  
		  // VePhones users lite phone number. 		 
		  showMyNumber();
		  
		  break;}
	  case R.id.menu_changeuser: {
		  
		  // Change user Option Menu option selected. 
		  changeUser();
		  
		  break;}
	
		
	  // Ids with no case are ignored.
	  default: break;
	  }
	  // True is returned for every item, including ids no case matched, so the event is always
	  // reported as handled.
	  return true;
	}
	
	/*******************************************
	 * Show VePhone Version Number & Plan Various 
	 *******************************************/
	public void showVersion(){
		
		// The version text is fixed in code, with blank lines made by pairs of "\n" between its
		// parts.
		StringBuilder sb = new StringBuilder();
        sb.append("VePhone Lite Version : 1.0.0")
        	.append("\n")
        	.append("\n")
        	.append("Acme Telecom Co.")
        	.append("\n")
        	.append("\n")
        	.append("More info: www.callservice.example")
        	.append("\n");
        
        // The same private preference file, AppPrefrences, is read by showMyNumber; the name must
        // match there for both to see the same data.
        SharedPreferences prefs = getSharedPreferences("AppPrefrences", MODE_PRIVATE);
		String pKey = prefs.getString("PhoneKey", "DNE");
      
          
		// create() returns the dialog itself, so the title, message and button are set on the
		// dialog rather than on the builder before show().
		final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setTitle("VePhone Lite");
        // A StringBuilder is a CharSequence, so it is passed to setMessage without calling
        // toString.
        builder.setMessage(sb);
        // The single OK button sits in the neutral slot and is handled by a warning-dismiss
        // listener that is given this activity.
        builder.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new PostLoginWarningDismissListener(this));
        builder.show();
		

	}
	
	/*******************************************
	 * Show VePhone Lite General Info
	 *******************************************/
	public void showGeneralInfo(){
		// The help text first lists five questions, then a row of asterisks, then the answers; Q2
		// to Q5 repeat their question line before the answer, while Answer[1] follows the
		// separator directly.
		StringBuilder sb = new StringBuilder();
		sb.append("Q1: What is VePhone Lite ?")
	       .append("\n")
	       .append("\n")
	       .append("Q2: Does VePhone Lite use a Real Telephone Number ?")
	       .append("\n")
	       .append("\n")
		   .append("Q3: What VePhone Lite features are available ?")
		   .append("\n")
		   .append("\n")
		   .append("Q4: How do I access my VePhone Account ?")
		   .append("\n")
		   .append("\n")
		   .append("Q5: How do I change VePhone Lite user details ?")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Answer[1] : VePhone Lite is an App. for Android phones, that is used for making low cost calls over the internet, to any worldwide landline/mobile from your mobile device.")
		   .append("\n")
		   .append("\n")
		   .append("By signing-up and creating an account online at our website:  www.callservice.example ;  you are assigned a 'Real' United Kingdom Telephone number.  As well as making outgoing calls, users can use the Call- Forward feature to forward their incoming VePhone calls to any desired landline/mobile worldwide.  Alternatively, there is free VePhone voicemail and also voicemail-to-email, so that users can retrieve messages and return calls as appropriate.")
		   .append("\n")
		   .append("\n")
		   .append("VePhone Lite is a useful App. to use in addition to the fully featured PC-based VePhone software application.")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Q2: Does VePhone Lite use a Real Telephone Number ?")
		   .append("\n")
		   .append("\n")
		   .append("Answer[2] : Yes. VePhone Lite is used with a Real United Kingdom Telephone number;  this is assigned on sign-up and can be either a geographic number (e.g. 0121, 0207 etc), a standard non-geographic number (e.g. 0330) or a non-geographic number designated by OFcom for 'Voice over internet' (i.e 0560).")
		   .append("\n")
		   .append("\n")
		   .append("Any caller in the UK using either a conventional landline or mobile phone can dial your VePhone by simply dialling the VePhone number (no country code is required);  regardless of where in the world you might be located.  These incoming calls will be directed either to your voicemail, or forwarded to whichever landline or mobile destination you have set in your Call Forward settings.")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Q3: What VePhone Lite features are available ?")
		   .append("\n")
		   .append("\n")
		   .append("Answer[3] : In addition to making calls, VePhone Lite gives you the ability to instantly Call Forward your incoming calls to your own mobile phone or to any other conventional landline or mobile.")
		   .append("\n")
		   .append("\n")
		   .append("You can also use the free VePhone voicemail or set-up voicemail-to-email.  There is no charge to retrieve voicemails. ")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Q4: How do I access my VePhone Account ?")
		   .append("\n")
		   .append("\n")
		   .append("Answer[4] : Once you sign-up, you will automatically have an online account created at:  www.callservice.example  ; where you can select 'My Account' and login using your VePhone details (Telephone number, Private UserName, and Private Password).")
		   .append("\n")
		   .append("\n")
		   .append("Within your account management you can change various feature settings in relation to call forward, voicemail, or add top-up funds etc.")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Q5: How do I change VePhone Lite user details ?")
		   .append("\n")
		   .append("\n")
		   .append("Answer[5] : Your VePhone Lite details will be the same as your VePhone details, once set these are stored in your Android phone are automatically taken as your login details when you open the VePhone Lite App.  To use different VePhone details then in the VePhone Lite 'setting' options tab select 'Change VePhone user' and you can then insert alternative VePhone User details to be stored on your device. ")
		   .append("\n")
		   .append("\n");
          
          
                   
       // Inside an instance method activity_postlogin.this is the same object as this, so the
       // dialog is tied to this activity like the others.
       final AlertDialog builder = new AlertDialog.Builder(activity_postlogin.this).create();
       builder.setTitle("VePhone Lite - General Info");
       // The whole text goes into one message, so a long answer list makes the dialog scroll
       // rather than split into pages.
       builder.setMessage(sb);
       // Each info dialog uses its own dismiss listener class, here the notice one, and each is
       // handed this activity.
       builder.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new PostLoginNoticeDismissListener(this));
       builder.show();
	}
	
	/*******************************************
	 * Show VePhone Lite TopUp Funds Help
	 *******************************************/
	public void showTopUpHelp(){
		// Same layout as the general info text, with three questions listed up front and each
		// answer section after the separator.
		StringBuilder sb = new StringBuilder();
		sb.append("Q1: Why do I need to Top-up ?")
	       .append("\n")
	       .append("\n")
	       .append("Q2: How do I Top-up and check my balance ?")
	       .append("\n")
	       .append("\n")
		   .append("Q3: Can I Top-up when in a different country ?")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Answer[1] : Top-up funds are required if you wish to make calls from your VePhone Lite App. to conventional landlines and mobiles.")
		   .append("\n")
		   .append("\n")
		   .append("Top-up funds are also required if your wish to call forward your incoming calls to your mobile device or any other landline or mobile, worldwide.  You will only incur the low call cost tariff for the 'forwarded' part of the call only i.e. from your VePhone to that forwarded country destination.")
		   .append("\n")
		   .append("\n")
		   .append("No Top-up funds are required to receive a call in to your VePhone voicemail or retrieve message from it.")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Q2: How do I Top-up and check my balance ?")
		   .append("\n")
		   .append("\n")
		   .append("Answer[2] : Top-up funds can be added to your account by signing in to your account on our website:")
		   .append("\n")
		   .append(" www.callservice.example")
		   .append("\n")
		   .append("\n")
		   .append("You will be able to check your balance and add funds by using a credit/debit card or paypal.")
		   .append("\n")
		   .append("\n")
		   .append("     *******************")
		   .append("\n")
		   .append("\n")
		   .append("Q3: Can I Top-up when in a different country ?")
		   .append("\n")
		   .append("\n")
		   .append("Answer[3] : Adding funds to your Top-up account, by default, is restricted to the country from which you created your account in the first instance.  You can select an 'Alternative' country, in addition to your 'Original' country, as a location for adding funds to your account with a credit card.  Sign-in to your account on the website to change this setting.")
		   .append("\n")
		   .append("\n")
		   .append("This default restriction does not apply if using Paypal for top-up.")
		   .append("\n")
		   .append("\n");
        
        
                   
       final AlertDialog builder = new AlertDialog.Builder(activity_postlogin.this).create();
       builder.setTitle("VePhone Lite - Top-up Help");
       builder.setMessage(sb);
       // The top-up dialog is closed through the alert-dismiss listener class.
       builder.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new PostLoginAlertDismissListener(this));
       builder.show();
	}
	
	/*******************************************
	 * Show VePhone Lite Calls Help
	 *******************************************/
	public void showDialHelp(){
		// Five questions, then answers; some sections end with three newlines instead of two,
		// which leaves an extra blank line before the next separator.
		StringBuilder sb = new StringBuilder();
		sb.append("Q1 : Making a call to a UK number ?")
	     .append("\n")
	     .append("\n")
	     .append("Q2: Making international calls?")
	     .append("\n")
	     .append("\n")
		 .append("Q3: Receiving calls ?")
		 .append("\n")
		 .append("\n")
		 .append("Q4: What if my VePhone Lite App. is closed ?")
		 .append("\n")
		 .append("\n")
		 .append("Q5: I am unable to make calls?")
		 .append("\n")
		 .append("\n")
		 .append("     *******************")
		 .append("\n")
		 .append("\n")
		 .append("Answer[1] : To call a United Kingdom Landline Telephone number or a UK Mobile using your VePhone Lite App, you simply dial that UK telephone number (no country code is required).")
		 .append("\n")
		 .append("\n")
		 .append("You can be anywhere in the world and the same applies - just dial the UK telephone number, even if it is another VePhone which itself could be located anywhere. ")
		 .append("\n")
		 .append("\n")
		 .append("The calls to UK landlines or mobiles are charged at the low cost tariffs available to view on our website (i.e  1p per minute to UK Landlines).  There are no connection charges.")
		 .append("\n")
		 .append("\n")
		 .append("\n")
		 .append("     *******************")
		 .append("\n")
		 .append("\n")
		 .append("Q2: Making international calls ?")
		 .append("\n")
		 .append("\n")
		 .append("Answer[2] : To make an international call using your VePhone Lite App. (i.e. a call to a non-UK telephone number), then you must insert the appropriate destination country code.")
		 .append("\n")
		 .append("\n")
		 .append("It does not matter where you are located, the same applies.  For example, if you are in Brazil and you are calling the USA, you would insert the USA country code ('001' and drop the first '0' of the telephone number).  The same applies if you happen to be located in Spain, Australia, or anywhere else, you would still have to insert the USA country code to ring the USA.")
		 .append("\n")
		 .append("\n")
		 .append("The low cost call charge remains the same for that destination (e.g. calls to USA landline at 1ppm); it makes no difference where in the world you are when you are using the VePhone Lite App.")
		 .append("\n")
		 .append("\n")		 
		 .append("     *******************")
		 .append("\n")
		 .append("\n")
		 .append("Q3: Receiving calls ?")
		 .append("\n")
		 .append("\n")
		 .append("Answer[3] : Incoming calls from any conventional landline, mobile or even another VePhone will either go to your VePhone voicemail  and, if you have set the feature 'voicemail-to-email', you will receive e-mail  notification and content of any message.  There is no charge for retrieving voicemails.")
		 .append("\n")
		 .append("\n")
		 .append("Alternatively, if you have set the Call Forward feature, then your incoming calls will be forwarded to either your mobile or any other landline/mobile that you have designated.   You can be located anywhere in the world but, as your VePhone has a UK telephone number, any caller will only get charged whatever their service provider charges to ring a UK telephone number.   You, on the other hand,  will only get charged for the forwarded part of the call as indicated in the low cost tariff charges (i.e.  1ppm if forwarded to a UK landline number).")
		 .append("\n")
		 .append("\n")
		 .append("For example, if you were using your VePhone Lite in, say, Australia, then you would not incur any cost to receive a call from the UK or from any other source country to your VePhone voicemail.  The originating caller only pays for a call to a UK telephone number (ie. your VePhone number).  However, if instead you had forwarded your VePhone to an Australia landline number then you will only be charged for the forwarded part of the call i.e. from a UK number to an Australia landline (currently 2p per minute).")
		 .append("\n")
		 .append("\n")
		 .append("\n")		 
		 .append("     *******************")
		 .append("\n")
		 .append("\n")
		 .append("Q4: What if my VePhone Lite App. is closed ?")
		 .append("\n")
		 .append("\n")
		 .append("Answer[4] : If your VePhone Lite App. is not open on your mobile device, then any incoming calls will  automatically be routed to your VePhone voicemail, and if you have set 'voicemail-to-email', you will receive email notification of the message content.  Alternatively, if you had previously set Call Forward to a mobile or landline destination, then incoming calls will automatically be routed to that destination.  You will only be charged for the Call forwarded part of that call, i.e. from your UK VePhone number to the destination number.  If that destination was your mobile, then it would be a low cost call to a UK mobile; remember, it make no difference where in the world you are. ")
		 .append("\n")
		 .append("With the VePhone Lite App. closed, you will not be able to make low cost calls. ")
		 .append("\n")
		 .append("\n")
		 .append("\n")		 
		 .append("     *******************")
		 .append("\n")
		 .append("\n")
		 .append("Q5: I am unable to make calls ?")
		 .append("\n")
		 .append("\n")
		 .append("Answer[5] : There may be a number of reasons why you may not be able to make calls using your VePhone Lite App - possible reasons are:-")
		 .append("\n")
		 .append("\n")
		 .append("There are insufficient funds on your Top-up account; go to 'My account' on our website www.callservice.example  to check your Top-up balance;")
		 .append("\n")
		 .append("\n")
		 .append("There is currently no internet connection from your mobile device;")
		 .append("\n")
		 .append("\n")
		 .append("The number you are calling is incorrect, or perhaps you have not inserted the international country code for that destination, if appropriate;")
		 .append("\n")
		 .append("\n")
		 .append("Your VePhone Lite has not registered correctly with our network - check your login details are correct;")
		 .append("\n")
		 .append("\n")
		 .append("Finally, there may be an temporary fault in the core internet or telecoms network, in which case please try later or, as a last resort, try closing the App. and re-opening, or finally seek further support from our website.")
		 .append("\n");
        
        
                   
       final AlertDialog builder = new AlertDialog.Builder(activity_postlogin.this).create();
       builder.setTitle("VePhone Lite - Dial Help");
       builder.setMessage(sb);
       // The dial-help dialog is closed through the error-dismiss listener class.
       builder.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new PostLoginErrorDismissListener(this));
       builder.show();
	
	}
	
	/*******************************************
	 * Change VePhone Username
	 *******************************************/
	public void changeUser(){

		// Opens the login screen; this activity is not finished, so it stays on the back stack
		// beneath it.
		Intent LogIn = new Intent(getApplicationContext(), activity_login.class);
		
		// The extra CHANGE_USER with value "YES" is the only thing that marks this launch as a
		// user change for the login screen.
		LogIn.putExtra("CHANGE_USER", "YES");
		startActivity(LogIn);

	}
	
	/********************************************************
	 * Display VePhones users phone number for this device.
	 ********************************************************/
	public void showMyNumber() {
		
    	// The key and file name match those read in showVersion, so both look at the same stored
    	// value.
    	String key= "PhoneKey";
    	SharedPreferences sp1 = getSharedPreferences("AppPrefrences", MODE_PRIVATE);
		// When no number has been saved, the default "DNE" is returned and shown as is.
		String value = sp1.getString(key, "DNE");
        
      	StringBuilder sb = new StringBuilder();
      	// The leading spaces only indent the number inside the dialog message.
      	sb.append("              " + value)
        	 .append("\n")
        	 .append("\n")
        	 .append("[ This is a Real United Kingdom Telephone number ]")
        	 .append("\n");
      
      	final AlertDialog builder = new AlertDialog.Builder(activity_postlogin.this).create();
		builder.setTitle("My VePhone No.");
		builder.setMessage(sb);
		// The number dialog is closed through the info-dismiss listener class, which also gets
		// this activity.
		builder.setButton(DialogInterface.BUTTON_NEUTRAL,"OK", new PostLoginInfoDismissListener(this));
		builder.show();
	}
	
	/**
	 * Tab positions equal pager indexes because onCreate added one tab per page in page order.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		 // Moving the pager fires the page listener, which then reselects the same tab, so the two
		 // stay in step without a loop.
		 pager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Required by TabListener; nothing needs undoing when a tab loses focus.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Reselecting the current tab leaves the pager where it is.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}
}
