/*
 * Shows and saves the mixer's four input labels and five channel lock switches. onCreate fills the
 * fields from the default shared preferences, falling back to "Input 1" to "Input 4" and unlocked.
 * onDoneClick writes the labels back to those preferences but hands the lock states to the
 * application object rather than writing them here. The Wifi button opens WifiSelect for a result,
 * and whatever result comes back is passed on to this screen's own caller as this screen closes.
 */
package com.midarel.micromixer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class MicroMixerSettings extends Activity {
	
	private static final int WIFI_AP_CHANGE = 3; 
	private static SharedPreferences app_preferences;
	/**
	 * Cast from getApplication() in onCreate and held statically, so it is set again each time the
	 * screen is created and must be set before either click handler runs.
	 */
	private static AppManager mixer_app;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.settings);
	    mixer_app      = (AppManager)this.getApplication();
	    app_preferences=PreferenceManager.getDefaultSharedPreferences(this);
        EditText edittext1 = (EditText) findViewById(R.id.label1);
        String label = app_preferences.getString("label1", "Input 1");
        edittext1.setText(label);
        EditText edittext2 = (EditText) findViewById(R.id.label2);
        label = app_preferences.getString("label2", "Input 2");
        edittext2.setText(label);
        EditText edittext3 = (EditText) findViewById(R.id.label3);
        label = app_preferences.getString("label3", "Input 3");
        edittext3.setText(label);
        EditText edittext4 = (EditText) findViewById(R.id.label4);
        label = app_preferences.getString("label4", "Input 4");
        edittext4.setText(label);
    //the value in the brackets is the default value if
    //the key is not found
        boolean lockState = app_preferences.getBoolean("Lock1", false);
        CheckBox cb1 = (CheckBox) findViewById(R.id.lock1);
        cb1.setChecked(lockState);
        lockState = app_preferences.getBoolean("Lock2", false);
        CheckBox cb2 = (CheckBox) findViewById(R.id.lock2);
        cb2.setChecked(lockState);
        lockState = app_preferences.getBoolean("Lock3", false);
        CheckBox cb3 = (CheckBox) findViewById(R.id.lock3);
        cb3.setChecked(lockState);
        lockState = app_preferences.getBoolean("Lock4", false);
        CheckBox cb4 = (CheckBox) findViewById(R.id.lock4);
        cb4.setChecked(lockState);
        lockState = app_preferences.getBoolean("Lock0", false);
        CheckBox cb0 = (CheckBox) findViewById(R.id.lock0);
        cb0.setChecked(lockState);
    }
	
	public void onWifiSelectClick(View btn) 
	{       
		if (!mixer_app.isDemoMode())
		{		
			Intent intent = new Intent(this, WifiSelect.class);
			// Request code 2 is never checked on return, because onActivityResult reacts the same
			// way to any request.
			startActivityForResult(intent, 2);
		}
		else
		{
			mixer_app.display("Running in Demo Mode \r\n Check your Wifi Settings");
		}
		
		
	}
	
	public void onDoneClick(View btn) 
	{       
		app_preferences=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();

		EditText edittext1 = (EditText) findViewById(R.id.label1);
    	String text = edittext1.getText().toString();
    	editor.putString("label1", text);
    	EditText edittext2 = (EditText) findViewById(R.id.label2);
    	text = edittext2.getText().toString();
    	editor.putString("label2", text);
    	EditText edittext3 = (EditText) findViewById(R.id.label3);
    	text = edittext3.getText().toString();
    	editor.putString("label3", text);  
    	EditText edittext4 = (EditText) findViewById(R.id.label4);
    	text = edittext4.getText().toString();
    	editor.putString("label4", text);  
    	// commit stores the labels synchronously, so they are saved before finish() below closes
    	// the screen.
    	editor.commit();
    	
    	// Channel indices 0 to 4 follow the checkbox ids lock0 to lock4; this method writes no
    	// Lock keys and only passes each state to setChannelLockState.
    	CheckBox cBox = (CheckBox)findViewById(R.id.lock0);
		mixer_app.setChannelLockState(0,cBox.isChecked());
		cBox = (CheckBox)findViewById(R.id.lock1);
		mixer_app.setChannelLockState(1,cBox.isChecked());
    	cBox = (CheckBox)findViewById(R.id.lock2);
		mixer_app.setChannelLockState(2,cBox.isChecked());
		cBox = (CheckBox)findViewById(R.id.lock3);
		mixer_app.setChannelLockState(3,cBox.isChecked());
    	cBox = (CheckBox)findViewById(R.id.lock4);
		mixer_app.setChannelLockState(4,cBox.isChecked());     	
    	finish();  	
		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards the child's code, such as 3 when WifiSelect changed the network or
		// RESULT_CANCELED after Done or Back, then closes this screen so control returns to
		// whatever opened settings.
		setResult(resultCode);
		finish();
	}
	
}
