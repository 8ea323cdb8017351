/*
 * Shows the settings screen built from a preference resource and handles clicks on two entries by
 * key: one shows an information dialog, the other builds a plain-text send intent with a fixed
 * recipient, subject and body and lets the user pick an app through a chooser. The result code is
 * set once at creation, so the caller receives it however the screen closes.
 */
package com.sydenex.filemanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final int REQUEST_SETTING_END = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Set here, as a result set after finish() never reaches the caller.
        setResult(REQUEST_SETTING_END);
    }

	@Override
    public void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Keys are matched exactly with compareTo; returning false for every entry, matched or not,
     * leaves the framework's default click handling in place.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String strKeyName = preference.getKey();
        if (strKeyName.compareTo("UctFileManagerArtist") == 0) {
        	new AlertDialog.Builder(this)
        	.setIcon(R.drawable.winnie)  
        	.setTitle(getString(R.string.dlg_lluct_title))  
        	.setMessage(getString(R.string.dlg_lluct_msg))  
        	.setPositiveButton(getString(R.string.dlg_lluct_btn_ok), null) 
        	.show();
        	
        } 
        else if (strKeyName.compareTo("contactEmail") == 0) {
            Intent hIntentEmail = new Intent(Intent.ACTION_SEND);           
            hIntentEmail.setType("text/plain");
            String strEmailReceiver[] = {"feedback@mail.example"};
            String strEmailSubject = getResources().getString(R.string.email_send_subject);
            String strEmailBody = getResources().getString(R.string.email_send_body);
            hIntentEmail.putExtra(android.content.Intent.EXTRA_EMAIL, strEmailReceiver);
            hIntentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, strEmailSubject);
            hIntentEmail.putExtra(android.content.Intent.EXTRA_TEXT, strEmailBody);
            startActivity(Intent.createChooser(hIntentEmail, getResources().getString(R.string.email_send_title)));
        }
        return false;
    }

	/**
	 * Returning false tells the framework not to store the new value for any preference this
	 * listener is attached to.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

}
