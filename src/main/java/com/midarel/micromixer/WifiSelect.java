/*
 * Lets the user pick the network the mixer should join. onCreate turns Wi-Fi on if needed and
 * lists the available SSIDs under a fixed first row for the mixer's built-in access point. Tapping
 * that row opens a confirmation dialog; tapping any other row opens a password dialog. Confirming
 * tells the application object to switch networks, closes the mixer connection and returns
 * WIFI_AP_CHANGE (3) to MicroMixerSettings, which passes it on and closes as well.
 */
package com.midarel.micromixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class WifiSelect extends Activity {
	
	private static final int WIFI_AP_CHANGE = 3; 	
	private static AppManager mixer_app;
	private ListView wifiListView;
	private static WifiManager wifi;
	private static final int MY_PASSWORD_DIALOG_ID = 4;
	private String ssid;
	final ArrayList<String> listItems=new ArrayList<String>();
	private ArrayAdapter<String> listAdapter;
	private List<ScanResult> results; 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.wifi_settings);
	    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    // Inflated once per screen and reused by every password dialog, so the EditText keeps the
	    // last text typed, and the OK handler reads it through password1.
	    View passDlg  = inflater.inflate(R.layout.password_dialog,(ViewGroup) findViewById(R.id.root));
	    EditText password1 = (EditText) passDlg.findViewById(R.id.EditText_Pwd1);
	    wifiListView = (ListView)findViewById(R.id.wifiListView);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	        android.R.layout.simple_list_item_1, android.R.id.text1, listItems);
	    mixer_app      = (AppManager)this.getApplication();
	    wifi = (WifiManager) getSystemService(WIFI_SERVICE);
	    
	    if (wifi.isWifiEnabled() == false)
	    {
	        Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
	        wifi.setWifiEnabled(true);
	    }    
	    // startScan only requests a scan; getScanResults returns whatever the system holds right
	    // now, so the list may show an earlier scan and is not refreshed when this one ends.
	    wifi.startScan();

	    results = wifi.getScanResults();
	    listItems.add("MicroMixer Built in WiFi");
	    for (int i = 0; i < results.size(); i++)
	    {	 
	    	
	    	Log.d("NetAPI", results.toString());
	    	ScanResult scanResult = results.get(i);
	    	String ssidItem = scanResult.SSID;
	    	// Dropping every SSID that contains "micromixer", in any case, leaves the mixer's own
	    	// access point only as row 0, so row positions match listItems, not results. Identical
	    	// SSIDs from several access points each get their own row.
	    	if(!ssidItem.toLowerCase().contains("micromixer"))
	    			{	
	    				listItems.add(ssidItem);
	    			}
	    }
	    
	    
	    wifiListView.setAdapter(adapter);
	    
	    wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {  
	    	  public void onItemClick(AdapterView<?> parent, View view,  
	    	    int position, long id) 
	    	  { 
	    	    // Rows use simple_list_item_1, whose view is a TextView, so this cast holds.
	    	    TextView selected = (TextView)view;
	    	    
	    	    final AlertDialog passwordDialog;	    	   	    
	    	    if(position==0)
	    	    {
	    	    	
	    	   	 	AlertDialog.Builder builder = new AlertDialog.Builder(WifiSelect.this);
	    	   	 	
	    	   	 	builder.setTitle("Set Internal Wifi?");
	    	   	 	builder.setMessage("Click yes to change to the internal MicroMixer Wifi Access Point. After Selecting 'Yes' The MicroMixer app will close. Change your Wifi Settings to the Micro Mixer Access Point, and then relaunch the MicroMixer App.");
	    	   	 builder.setCancelable(true); 
		    	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

		    	    	/**
		    	         * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		    	         */
		    	        public void onClick(DialogInterface dialog, int whichButton) {
		    	           
		    	        	WifiSelect.this.removeDialog(MY_PASSWORD_DIALOG_ID);
		    	        }
		    	    
		    	    });
		    	    
		    	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			    	    public void onClick(DialogInterface dialog, int which) {
			    	    	
			    	        WifiSelect.this.removeDialog(MY_PASSWORD_DIALOG_ID);
			    	        
			    	    	// The network change is requested before the connection is closed,
			    	    	// then result code 3 makes MicroMixerSettings.onActivityResult finish
			    	    	// as well.
			    	    	mixer_app.setInternalWifi();
			    	    	mixer_app.closeConnection();
			    	    	setResult(WIFI_AP_CHANGE);												
							finish();
							
			    	    }

		    	    });	
		    	    
		    	    passwordDialog = builder.create();
		    	    
		    	    passwordDialog.show();
		    	    	 
	    	    	
	    	    }
	    	    else
	    	    {	
	    	    	
		    	    String ssidItem = (String)selected.getText();
		    	    
		    	    
		    	    
		    	    AlertDialog.Builder builder = new AlertDialog.Builder(WifiSelect.this);
		    	   	
		    	    builder.setTitle("Enter Password");
		    	   
		    	   
		    	    // Set an EditText view to get user input 
		    	    builder.setView(passDlg);
		    	    
		    	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

		    	    	/**
		    	         * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		    	         */
		    	        public void onClick(DialogInterface dialog, int whichButton) {
		    	           
		    	        	WifiSelect.this.removeDialog(MY_PASSWORD_DIALOG_ID);
		    	        }
		    	    
		    	    });
		    	    
		    	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			    	    public void onClick(DialogInterface dialog, int which) {
			    	    	
			    	        String password = password1.getText().toString();

			    	        WifiSelect.this.removeDialog(MY_PASSWORD_DIALOG_ID);
			    	        // Sends the tapped row's text as the SSID and the password exactly as
			    	        // typed, with no length check, so an empty field is sent as an empty
			    	        // string.
			    	        mixer_app.setWifi(ssidItem, password, 0);		    	    	
			    	    	mixer_app.closeConnection();
							setResult(WIFI_AP_CHANGE);												
							finish();
							
			    	    }

		    	    });	
		    	    
		    	    passwordDialog = builder.create();
		    	    
		    	    passwordDialog.show();
	    	    }
	    	 
	    	  }
	    });
	    
	}    
	    
	/**
	 * Finishes with no result set, so the caller receives RESULT_CANCELED, and because
	 * MicroMixerSettings forwards any result, it closes too.
	 */
	public void onDoneClick(View btn) 
	{      		
		finish();
		
	}

	
}
