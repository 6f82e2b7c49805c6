/*
 * Keeps the mixer connection and user settings for the whole app, acting as a facade over one
 * NetAPI instance that every method here shares. The app starts in demo mode with mixerIP set to
 * "DemoMode". attemptConnect is the only place that leaves demo mode, and while demo mode is on,
 * openConnection and closeConnection touch no network. The WiFi setup methods send timed sequences
 * of text commands, and the query methods turn replies into ints with 0 as the fallback. Channel
 * lock flags and button labels are stored in the default SharedPreferences, and toast helpers show
 * messages or end the process.
 */
package com.midarel.micromixer;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class AppManager extends Application{

    SharedPreferences app_preferences;
    NetAPI netAPI;

    /**
     * Static and fixed at ten slots; scanWifi swaps in a new array of the same length on each
     * call.
     */
    private static String [] ssids = new String[10];
    /**
     * Static, so it holds the last mixer address for the whole process; attemptConnect replaces it
     * and the WiFi command methods check it against "DemoMode".
     */
    private static String mixerIP = "DemoMode";
    /**
     * Only attemptConnect clears this flag, and no method shown here sets it back to true.
     */
    private boolean isDemoMode = true;
    private boolean isConnected = false;
    private boolean wasConnected = false;
    /**
     * Only setRebootFlag writes this and isWifiReboot reads it, so callers share it as a plain
     * flag.
     */
    private boolean wifiReboot = false;

    // Constructor allocates Network Interface
    public AppManager(){
        // Create Network Object
        netAPI = new NetAPI();
    }

    // Attempt to connect to last known Mixer
    public String attemptConnect(){
        // Waits one second, then passes the current mixerIP to ConnectMixer and keeps whatever it
        // returns as the new address.
        sleep(1000);
        mixerIP = netAPI.ConnectMixer(mixerIP);
        // Any result other than "DemoMode" turns demo mode off for good; a later "DemoMode" result
        // leaves the flag false.
        if (!mixerIP.equals("DemoMode")) isDemoMode= false;
        return mixerIP;
    }


    // Query Demo mode state
    public boolean isDemoMode(){
        return isDemoMode;
    }

    public boolean isWifiReboot(){
        return wifiReboot;
    }


    public void Sleep(int ms){
        sleep(ms);
    }

    public void setRebootFlag(boolean reboot){
        wifiReboot = reboot;
    }

    // Query XDFly for available access points
    public String[] scanWifi() {

        int count;
        String respString;
        String[] netinfo;
        netinfo = new String[] {"None Found"};

        count = 0;
        // Each scan starts from ten nulls, so old results are dropped and the returned array
        // always has length 10, with nulls after the last SSID found.
        ssids = new String[ssids.length];

        // In demo mode this only hands back the current flag, which stays false, so no scan is
        // run.
        isConnected = openConnection();
        if (isConnected) {
            respString = netAPI.getScanData();

            // parse SSID
            netinfo = respString.split("\n");
            for (int i = 0; i < netinfo.length; i++) {

                String line = netinfo[i];
                Log.d("NetAPI", line);
                // Parse records into string arrays for interogation
                String[] chunks = line.split(",");

                // crude existance test
                if (chunks.length > 8 && count < ssids.length) {
                    // A record needs at least nine comma fields, and the ninth must be longer than
                    // one character: "a,b,c,d,e,f,g,h,Home" puts "Home" in the next slot, and once
                    // ten slots are filled, further lines are skipped.
                    if (chunks[8].length() > 1) {
                        ssids[count] = chunks[8];
                        count++;
                    }
                }
            }
        }
        // Runs whether or not the open succeeded.
        closeConnection();
        return ssids;
    }

    public void setWifiCommIdle(int time){

        // For example, time 30 gives "set comm idle 30\r\n".
        String strTime = String.format("set comm idle %d\r\n", time);
        // Unlike setInternalWifi and setWifi, this does not open or close the connection itself,
        // so it relies on one already being open; "$$$" goes out as raw bytes, and the setting and
        // "exit" follow with 250 ms pauses.
        if (mixerIP!= "DemoMode") {
            netAPI.SendCommandBytes("$$$");
            sleep(250);
            netAPI.SendCommandSync(strTime);
            sleep(250);
            netAPI.SendCommandSync("exit\r\n");
        }
    }


    // Configure XDFly wifi for access point clinet mode
    public void setInternalWifi() {

        if (mixerIP!= "DemoMode") {
            openConnection();
            netAPI.SendCommandBytes("$$$");
            sleep(250);
            // Each step is sent without waiting for a reply, and the 250 ms pauses space them;
            // reboot comes last, after save, and the connection is then closed.
            netAPI.SendCommand("load user\r\n");
            sleep(250);
            netAPI.SendCommand("save\r\n");
            sleep(250);
            netAPI.SendCommand("reboot\r\n");
            closeConnection();
        }
    }


    // Provision Access Point Credentials
    public void setWifi(String ssid, String password, int type) {

        if (mixerIP!= "DemoMode") {
            openConnection();
            netAPI.SendCommandBytes("$$$");
            sleep(250);

            // Each setting is a separate CRLF-terminated line, 250 ms apart, and save then reboot
            // close the sequence so the values are stored before the restart.
            netAPI.SendCommand("set wlan ssid " + ssid + "\r\n");
            sleep(250);
            netAPI.SendCommand("set wlan pass " + password + "\r\n");
            sleep(250);
            netAPI.SendCommand("set wlan chan 0\r\n");
            sleep(250);
            netAPI.SendCommand("set wlan join 1\r\n");
            sleep(250);
            netAPI.SendCommand("set ip dhcp 3\r\n");
            sleep(250);
            netAPI.SendCommand("save\r\n");
            sleep(250);
            netAPI.SendCommand("reboot\r\n");
            closeConnection();
        }
    }


    // Shutcom XDFly connection
    public boolean closeConnection(){

        // In demo mode nothing is closed and the flag is left as is; the method returns true in
        // every case.
        if (!isDemoMode) {
            netAPI.closeConnection();
            isConnected = false;
        }
        return true;
    }


    // Open XDFly Connection. In Demo Mode, return the current connection flag
    public boolean openConnection(){

        // While in demo mode, isConnected is only ever reassigned to its own value, so it stays
        // false.
        if (!isDemoMode){
            isConnected = netAPI.openConnection();
        }
        return isConnected;
    }

    // Get XDFly Version number
    public String getVersion(){
        return netAPI.SendCommandSync("version?\r\n");
    }

    // Get string from error queue
    public String  getError(){

        return netAPI.SendCommandSync("\r\n");
    }

    // Send a command, ideally end with CR+LF
    public boolean sendCommand(String CmdStr){

        boolean result = false;

        // Only send while connected
        if(netAPI.isConnected()){
            result=netAPI.SendCommand(CmdStr);
        }
        return result;
    }

    // Get Master Volume as Integer
    public int getMasterVolume (){

        String value;
        int intValue = 0;

        value = "0";
        try {
            // A reply of "75" gives 75; "error" gives 0 without a log, and any other text that
            // does not parse, or a null reply, is caught, logged and gives 0.
            value = netAPI.SendCommandSync("get_mvol\r\n");

            if (!value.equals("error")){
                intValue = Integer.parseInt(value);
            }
        } catch (Exception e){
            Log.d("NetAPI", "PARSE ERROR " + value);
        }
        return intValue;

    }

    // Get single channel Volume as Integer
    public int getVolume (int slider){

        String value;
        int intValue = 0;

        value = "0";
        try {
            // For example, slider 2 sends "get_volume 2\r\n"; replies are handled as in
            // getMasterVolume.
            value = netAPI.SendCommandSync("get_volume " + Integer.toString(slider) + "\r\n");

            if (!value.equals("error")){
                intValue = Integer.parseInt(value);
            }
            } catch (Exception e){
            Log.d("NetAPI", "PARSE ERROR " + value);
        }
        return intValue;

    }

    // Get mute state as Integer
    public int getMuteState(){

        int intValue = 0;

        String value;
        // This call sits outside the try, so an exception from it reaches the caller; a reply of
        // "error" fails the first parseInt and is logged, returning 0.
        value = netAPI.SendCommandSync("get_mute_state\r\n");

        try{
            intValue = Integer.parseInt(value);

            if (!value.equals("error")){
                intValue = Integer.parseInt(value);
            }
            } catch (Exception e){
            Log.d("NetAPI", "PARSE ERROR " + value);
        }
        return intValue;
    }

    // Get current Operaing mode as String
    public String getOpMode(){

        return netAPI.SendCommandSync("opmode?\r\n");
    }


    // Query echo
    public String getHeartBeat(){

        return netAPI.SendCommandSync("OK?\r\n");

    }

    // Query XDFly connection flag
    public boolean isConnected(){
        return netAPI.isConnected();
    }

    public boolean wasConnected(){
        return wasConnected;
    }


    // Read back User Preferences for Autolock buttons
    public boolean getChannelLockState(int index){

        // Only indexes 0 to 4 map to keys Lock0 to Lock4; any other index returns false without
        // reading.
        boolean lockState = false;
        app_preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.this);

        switch (index)
        {
            case 0:
                lockState = app_preferences.getBoolean("Lock0",false);
                break;

            case 1:
                lockState = app_preferences.getBoolean("Lock1",false);
                break;

            case 2:
                lockState = app_preferences.getBoolean("Lock2",false);
                break;

            case 3:
                lockState = app_preferences.getBoolean("Lock3",false);
                break;

            case 4:
                lockState = app_preferences.getBoolean("Lock4",false);
                break;
        }
        return lockState;
    }


    // Write User Preferences for Autolock buttons
    public void setChannelLockState(int index, boolean value){

        // An index outside 0 to 4 writes nothing, though commit still runs; commit writes to
        // storage synchronously and its result is ignored.
        app_preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.this);
        SharedPreferences.Editor editor = app_preferences.edit();

        switch(index) {
            case 0:
                editor.putBoolean("Lock0", value);
                break;

            case 1:
                editor.putBoolean("Lock1", value);
                break;

            case 2:
                editor.putBoolean("Lock2", value);
                break;

            case 3:
                editor.putBoolean("Lock3", value);
                break;

            case 4:
                editor.putBoolean("Lock4", value);
                break;
        }
        editor.commit();
    }

    // Read User Preferences for button labels
    public String getButtonLabel(int index){

        // Indexes 1 to 4 read label1 to label4, with "Input N" as the default; any other index
        // returns an empty string.
        String btnLabel = "";
        app_preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.this);

        switch (index){

            case 1:
                btnLabel = app_preferences.getString("label1", "Input 1");
                break;

            case 2:
                btnLabel = app_preferences.getString("label2", "Input 2");
                break;

            case 3:
                btnLabel = app_preferences.getString("label3", "Input 3");
                break;

            case 4:
                btnLabel = app_preferences.getString("label4", "Input 4");
                break;
        }
        return btnLabel;
    }

    // Set the User Preference for one button label (index 1-4)
    public void setButtonLabel(String label, int index){

        app_preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.this);
        SharedPreferences.Editor editor = app_preferences.edit();

        // The key is built from the index, so any index is stored; index 5 writes "label5", which
        // getButtonLabel never reads.
        editor.putString("label" + index, label);
        editor.commit();
    }


    // Prepare User Preferences Editor: Only write defaults on first run
    public void initUserPreferences(){

        // The return value is dropped; getDeviceID below reads netAPI.deviceID directly.
        netAPI.getDeviceID();
        app_preferences = PreferenceManager.getDefaultSharedPreferences(AppManager.this);
        SharedPreferences.Editor editor = app_preferences.edit();

        // label1 reads back as the empty default on the first run, and then all four labels are
        // written in one commit.
        if(app_preferences.getString("label1", "") == ""){
            editor.putString("label1", "Input 1");
            editor.putString("label2", "Input 2");
            editor.putString("label3", "Input 3");
            editor.putString("label4", "Input 4");
            editor.commit();
        }
    }

    // Utility, sleep
    public void sleep(long l)
    {
        // An interrupt ends the wait early; the exception is printed and not rethrown.
        try { Thread.sleep(l);
        } catch (InterruptedException e){
            e.printStackTrace();
        }
    }


    // Utility message routine
    public void display (String s) {

        String outStr;

        // Two blank lines on each side pad the message inside the toast.
        outStr = "\n\n" + s + "\n\n";

        Toast toast = Toast.makeText(getApplicationContext(), outStr, Toast.LENGTH_LONG);
        // Centers the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    // Utility message routine
    public void displayAndQuit (String s) {

        // This is an error case
        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG);
        toast.show();

        // This ends the whole process with status 0 once the long toast (3.5 s) has been shown.
        new Handler().postDelayed(new Runnable() {
            // The no-argument Handler uses the calling thread's Looper, so this method has to be
            // called on a thread that has one, such as the UI thread.
            public void run() {
                System.exit(0);
            }
        }, 3500);
    }


    // Detect how many base devices are broadcasting their ID
    public int udpDetect(){
        return netAPI.udpDetect();
    }


    // Query last reported RSSI on tablet wifi
    public int getRSSI(){
        return netAPI.getRSSI();
    }


    // Get Handheld Device ID
    public String getDeviceID(){
        // Reads the field directly, so it shows whatever NetAPI has stored, such as after
        // initUserPreferences calls getDeviceID.
        return netAPI.deviceID;
    }


}
