/*
 * Drives a four-channel mixer and its master volume from the phone screen. Five sliders send text
 * volume commands through the application object, channel buttons toggle or select stereo
 * channels, and a mute button animates the channel sliders down and back up. Startup runs a
 * background connect task. Its result either leaves the screen in demo mode, where slider moves
 * send nothing, or starts two timers that poll for the mixer and send heartbeats. Timer results
 * come back to the UI thread through a handler, which switches demo mode on or off and reloads
 * slider, button and lock state from the mixer; much of this state lives in static fields, so it
 * outlives a single activity instance within the process.
 */
package com.midarel.micromixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MicroMixerMainActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * These are message codes for hRefresh; DEMO_MODE_OFF also serves as the request code when the
	 * settings screen is started.
	 */
	private static final int DEMO_MODE_ON = 1;
	private static final int DEMO_MODE_OFF = 2;
	private static final int WIFI_AP_CHANGE = 3;
	/**
	 * Each mask picks one two-bit pair of the mute state byte: 3 is bits 0-1 for channel 1, 12 is
	 * bits 2-3 for channel 2, 48 is bits 4-5 for channel 3, and 192 is bits 6-7 for channel 4.
	 */
	private static final int STEREO_MASK1 = 3;
	private static final int STEREO_MASK2 = 12;
	private static final int STEREO_MASK3 = 48;
	private static final int STEREO_MASK4 = 192;
	private static final int RESTORE_STATE = 3;
	/**
	 * Delay in milliseconds between mute animation ticks; each tick moves every slider by one
	 * step.
	 */
	private static final int MUTE_ANIMATION_SPEED = 10;
	private static final int MUTE_ANIMATION_DOWN = 0;
	private static final int MUTE_ANIMATION_UP = 1;
	private static final int UDP_DETECT_INTERVAL = 5000; // 5 seconds
	
	/**
	 * Either "mix" or "select"; it decides whether a channel button toggles that channel in the
	 * mix or makes it the single stereo selection.
	 */
	private static String OpMode = "mix";
	/**
	 * Holds the address returned by the connect task, or "DemoMode" when it found no mixer; it is
	 * shown in the title bar.
	 */
	private static String MixerIP = "DemoMode";
	private static String deviceName, Version;
	private static int screenWidth, screenHeight;
	private static Handler mute_handler;
	private static int mute_state = 0;
	private static int arraySum = 0;
	private static boolean led_toggle = false;
	private static int rssi = 0;
	private static boolean muteButtonState = false;
	private static boolean isDemoMode = true;
	private static boolean isStateRestored = false;
	private static boolean isInBackground = false;
	/**
	 * While true, slider moves still reach onProgressChanged and are sent, but the channel entries
	 * of currentVolumes are left alone so they keep the pre-mute levels; mute clicks are also
	 * ignored.
	 */
	private static boolean noSliderUpdate = false; // flag to disable slider events from being sent to the mixer
	private static boolean isAutomatingSliders = false;      // when true, this disables the mute button
	/**
	 * Both timers are created, cancelled and nulled together, so code that finds autoDetectTimer
	 * non-null also cancels heartbeatTimer.
	 */
	private static Timer autoDetectTimer = null;
	private static Timer heartbeatTimer = null;
	/**
	 * Channel number 1 to 4 of the current stereo selection, used to rebuild the button name "ch"
	 * plus this number.
	 */
	private int stereoSelect = 1; //default to 1
	/**
	 * Indexed by channel number 1 to 4, with index 0 not read here; true means the channel is in
	 * the mix.
	 */
	private boolean[] mix_state = { false,false,false,false,false }; // assumes 4 channels
	/**
	 * Index 0 is the master level and 1 to 4 are the channel sliders; the mute-up animation climbs
	 * back to these values.
	 */
	private int[] currentVolumes = { 0,0,0,0,0 }; // assumes 4 channels
	private boolean isConnected = false;
	
	protected InitTask _attemptConnect;  
	private static AppManager mixer_app;	
	ProgressDialog mProgressDialog;
	SeekBar volCh1, volCh2, volCh3, volCh4, m_vol;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The dialog is built before the connect task starts because the task's onPreExecute shows
    	// it. The custom title feature has to be requested before setContentView, and the title
    	// layout is applied right after it. The connect task runs last, so the sliders and
    	// preferences exist when its result arrives.
    	Log.d("MainView","Entering Main Activity");
        super.onCreate(savedInstanceState);
        
        mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Connecting...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		mixer_app = (AppManager)getApplication();
		mute_handler = new Handler();
		
        volCh1 = (SeekBar) findViewById(R.id.seek1);
        volCh2 = (SeekBar) findViewById(R.id.seek2);
        volCh3 = (SeekBar) findViewById(R.id.seek3);
        volCh4 = (SeekBar) findViewById(R.id.seek4);
        m_vol = (SeekBar) findViewById(R.id.seek0);
        volCh1.setOnSeekBarChangeListener(this);
        volCh2.setOnSeekBarChangeListener(this);
        volCh3.setOnSeekBarChangeListener(this);
        volCh4.setOnSeekBarChangeListener(this);
        m_vol.setOnSeekBarChangeListener(this);
        
        mixer_app.initUserPreferences();
        deviceName = Build.MODEL;
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
		
        // attempt to connect to the mixer
            _attemptConnect = new InitTask();
    		_attemptConnect.execute(this);
    	Log.d("MainView","Leaving Main Activity");
    }
    
    // called on slider updates
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		
		// Sliders 1 to 4 map to mixer channels 1, 3, 5 and 7, so moving the third slider to 40
		// sends "ch_vol 5 40". Changes made from code, such as setProgress in the mute animation
		// or in restoreState, also land here and are sent the same way; only demo mode suppresses
		// sending.
		if(!isDemoMode) {
			int viewId = seekBar.getId();
			switch(viewId) {
			case(R.id.seek1):
				mixer_app.sendCommand("ch_vol 1 " + Integer.toString(progress) + "\r\n");
				// During a mute animation the saved level is kept, so the mute-up pass knows where
				// to stop.
				if(!noSliderUpdate)
					currentVolumes[1] = progress;
				break;
			case(R.id.seek2):
				mixer_app.sendCommand("ch_vol 3 " + Integer.toString(progress) + "\r\n");
				if(!noSliderUpdate)
					currentVolumes[2] = progress;
				break;
			case(R.id.seek3):
				mixer_app.sendCommand("ch_vol 5 " + Integer.toString(progress) + "\r\n");
				if(!noSliderUpdate)
					currentVolumes[3] = progress;
				break;
			case(R.id.seek4):
				mixer_app.sendCommand("ch_vol 7 " + Integer.toString(progress) + "\r\n");
				if(!noSliderUpdate)
					currentVolumes[4] = progress;
				break;
			case(R.id.seek0):
				mixer_app.sendCommand("m_vol " + Integer.toString(progress) + "\r\n");
				currentVolumes[0] = progress;
				break;
			}
		}
	}
	
	// automatically called when mute button is clicked
	public void onMuteButtonClick(View btn) {
		if(!noSliderUpdate) { // ignore mute button click, if an animation is in progress
			// A true muteButtonState means muted, so this click unmutes: the button returns to
			// normal and the up animation starts after one tick delay. In demo mode only the
			// button look and the state flag change.
			if(muteButtonState) {
				btn.setBackgroundResource(R.drawable.button);
				if(!isDemoMode)
					hMute.sendEmptyMessageDelayed(MUTE_ANIMATION_UP, MUTE_ANIMATION_SPEED);
				muteButtonState = false;
			} else {
				btn.setBackgroundResource(R.drawable.button_on);			
				if(!isDemoMode)
					hMute.sendEmptyMessageDelayed(MUTE_ANIMATION_DOWN, MUTE_ANIMATION_SPEED);			
				muteButtonState = true;
			}
		}
	}
	
	// mute animation handler
    Handler hMute = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message is one animation tick, and a tick reposts the same message after
            // MUTE_ANIMATION_SPEED ms until its end condition holds, so a single click drives the
            // whole animation on the UI thread.
            switch (msg.what) {
	            case(MUTE_ANIMATION_DOWN):
	            {
	            	noSliderUpdate = true; // prevent new slider events from being sent to the mixer during this animation callback
		        	// bring each slider in the group down to 0
		        	int remaining = 0;
		            // For example, with sliders at 3, 1, 0, 0, tick one leaves 2, 0, 0, 0 and
		            // remaining 2. Tick two leaves 1 and remaining 1, and tick three reaches 0 and
		            // remaining 0, which ends the animation and clears noSliderUpdate.
		            SeekBar seek1 = (SeekBar) findViewById(R.id.seek1);
		            if(seek1.getProgress() > 0) {		            	
		            	seek1.setProgress(seek1.getProgress()-1);
		            	remaining += seek1.getProgress(); // add remaining value to the summation
		            }
		            SeekBar seek2 = (SeekBar) findViewById(R.id.seek2);
		            if(seek2.getProgress() > 0) {		            	
		            	seek2.setProgress(seek2.getProgress()-1);
		            	remaining += seek2.getProgress(); // add remaining value to the summation
		            }
		            SeekBar seek3 = (SeekBar) findViewById(R.id.seek3);
		            if(seek3.getProgress() > 0) {		            	
		            	seek3.setProgress(seek3.getProgress()-1);
		            	remaining += seek3.getProgress(); // add remaining value to the summation
		            }
		            SeekBar seek4 = (SeekBar) findViewById(R.id.seek4);
		            if(seek4.getProgress() > 0) {		            	
		            	seek4.setProgress(seek4.getProgress()-1);
		            	remaining += seek4.getProgress(); // add remaining value to the summation
		            }	            
		            
		            if(remaining == 0) // if all sliders are at 0, stop sending this callback		            	
		            	noSliderUpdate = false; // enable slider events from being sent to the mixer
		            else // else, keep going until all sliders are at 0
		            	hMute.sendEmptyMessageDelayed(MUTE_ANIMATION_DOWN, MUTE_ANIMATION_SPEED);
	            	break;
	            }	
	            case(MUTE_ANIMATION_UP):
	            {
	            	noSliderUpdate = true; // prevent new slider events from being sent to the mixer during this animation callback
	            	// A slider counts as up only on a tick where it was already at its saved
	            	// level, so the animation ends one tick after the last slider arrives. Sliders
	            	// above their saved value are left as they are and count as up.
	            	int slidersUp = 0; // stop when all sliders are up
	                SeekBar seek1 = (SeekBar) findViewById(R.id.seek1);
		            if(seek1.getProgress() < currentVolumes[1]) {
		            	seek1.setProgress(seek1.getProgress()+1);
		            } else
		            	slidersUp++;
		            
		            SeekBar seek2 = (SeekBar) findViewById(R.id.seek2);
		            if(seek2.getProgress() < currentVolumes[2]) {
		            	seek2.setProgress(seek2.getProgress()+1);
		            } else
		            	slidersUp++;
		            
		            SeekBar seek3 = (SeekBar) findViewById(R.id.seek3);
		            if(seek3.getProgress() < currentVolumes[3]) {
		            	seek3.setProgress(seek3.getProgress()+1);
		            } else
		            	slidersUp++;
		            
		            SeekBar seek4 = (SeekBar) findViewById(R.id.seek4);
		            if(seek4.getProgress() < currentVolumes[4]) {
		            	seek4.setProgress(seek4.getProgress()+1);
		            } else
		            	slidersUp++;
		            
		            if(slidersUp == 4) // if all sliders are at saved value, stop sending this callback	
		            	noSliderUpdate = false; // enable slider events from being sent to the mixer
		            else // else, keep going until all sliders are at their previous values
		            	hMute.sendEmptyMessageDelayed(MUTE_ANIMATION_UP, MUTE_ANIMATION_SPEED);
	            	break;
	            }
            }
        }
    };
	
	// automatically called when pressing the mix button
	public void onMixButtonClick(View btn) {
		// Leaving select mode re-sends the stored mix_state of every channel 1 to 4, so the mixer
		// and buttons match the mix as it was before select mode. Clicking mix while already in
		// mix mode changes only the mode string.
		if(this.OpMode.contains("select")) {
			Button selectBtn = (Button) findViewById(R.id.select);
			selectBtn.setBackgroundResource(R.drawable.button);
			Button mixBtn = (Button) findViewById(R.id.mix);
			mixBtn.setBackgroundResource(R.drawable.button_on);
			for(int i = 1; i < this.mix_state.length; i++) {
				String buttonID = "ch" + i;
				// Button ids are looked up by the names ch1 to ch4 at run time, so those ids must
				// exist in the app package.
				int resID = getResources().getIdentifier(buttonID, "id", "com.midarel.micromixer");
				Button chButton = (Button) findViewById(resID);
				if(mix_state[i]) {
					chButton.setBackgroundResource(R.drawable.button_pressed);
					mixer_app.sendCommand("mix_stereo " + i + " on\r\n");
				} else {
					chButton.setBackgroundResource(R.drawable.button_normal);
					mixer_app.sendCommand("mix_stereo " + i + " off\r\n");
				}					
			}			
		}
		this.OpMode = "mix"; // set operational mode
	}	
	
	// automatically called when pressing the select button
	public void onSelectButtonClick(View btn) {
		if(this.OpMode.contains("mix")) {
			Button mixBtn = (Button) findViewById(R.id.mix);
			mixBtn.setBackgroundResource(R.drawable.button);
			Button selectBtn = (Button) findViewById(R.id.select);
			selectBtn.setBackgroundResource(R.drawable.button_on);
			String buttonID = "ch" + this.stereoSelect; // button of the currently selected stereo channel
			int resID = getResources().getIdentifier(buttonID, "id", "com.midarel.micromixer");
			Button chButton = (Button) findViewById(resID);
			// OpMode must become "select" before the call below, or onChannelButtonClick would
			// treat the click as a mix toggle. In select mode it highlights only the stored
			// channel and sends select_stereo for it.
			this.OpMode = "select";
			onChannelButtonClick(chButton);
		}
	}
	
	// automatically called when the options button is clicked
	public void onOptionsButtonClick(View btn) {
		Intent intent = new Intent(this, MicroMixerSettings.class);
		// The settings result is handled in onActivityResult, which acts only on the
		// WIFI_AP_CHANGE result code.
		startActivityForResult(intent, DEMO_MODE_OFF);
	}
	
	// automatically called when a channel button is clicked
	public void onChannelButtonClick(View btn) {
		// The button's tag carries its channel number as text, 1 to 4. It is sent as is and parsed
		// as the mix_state index, so a non-numeric tag makes parseInt throw.
		String id = btn.getTag().toString();
		// In select mode exactly one channel button is shown pressed: all four are reset, then the
		// clicked one is marked.
		if(OpMode.equals("select")) {
			Button mixBtn1 = (Button) findViewById(R.id.ch1);
			mixBtn1.setBackgroundResource(R.drawable.button_normal);
			Button mixBtn2 = (Button) findViewById(R.id.ch2);
			mixBtn2.setBackgroundResource(R.drawable.button_normal);
			Button mixBtn3 = (Button) findViewById(R.id.ch3);
			mixBtn3.setBackgroundResource(R.drawable.button_normal);
			Button mixBtn4 = (Button) findViewById(R.id.ch4);
			mixBtn4.setBackgroundResource(R.drawable.button_normal);
			btn.setBackgroundResource(R.drawable.button_pressed);
			mixer_app.sendCommand("select_stereo " + id + "\r\n");
			this.stereoSelect = Integer.parseInt(id);
		}
		// In mix mode a click flips that channel: a channel at true goes false and sends
		// "mix_stereo N off", and the reverse sends "on".
		if(OpMode.equals("mix")) {
			int i = Integer.parseInt(id);
			if(mix_state[i]) {
				mix_state[i] = false;
				btn.setBackgroundResource(R.drawable.button_normal);
				mixer_app.sendCommand("mix_stereo " + id + " off\r\n");
			} else {
				mix_state[i] = true;
				btn.setBackgroundResource(R.drawable.button_pressed);
				mixer_app.sendCommand("mix_stereo " + id + " on\r\n");
			}
		}
	}	
	
	// called when the app is re/started
    @Override
    protected void onResume() {
    	Log.d("MainView","Entering onResume");
    	
    	// Labels are reloaded from the application object on every resume, demo mode included.
    	setChannelButtonLabels();
    	
		if(!isDemoMode) {
			// attempt to open a TCP connection to the mixer
			mixer_app.openConnection();
			// restore interface state
			restoreState();
			
			// check for another mixer connection if not in DemoMode
	        if(autoDetectTimer == null) {
	        	autoDetectTimer = new Timer(); // new timer object for scheduling auto detect checks
	    		// Auto-detect first runs after 500 ms and then every 5 s; the heartbeat first runs
	    		// after 5 s and then every 3 s.
	    		autoDetectTimer.schedule(new AutoDetectTask(), 500, UDP_DETECT_INTERVAL); // autodetect mixer IP
	    		
	    		heartbeatTimer = new Timer();  // new timer object for scheduling heartbeat checks
	    		heartbeatTimer.schedule(new HeartbeatTask(), 5000, 3000); // send heartbeat to the mixer
	        } else {
	        	// Any running timers are cancelled and replaced, so repeated resumes never leave
	        	// two copies of the polling tasks.
	        	autoDetectTimer.purge();
	        	autoDetectTimer.cancel();
	        	autoDetectTimer = null;
	        	heartbeatTimer.purge();
	        	heartbeatTimer.cancel();
	        	heartbeatTimer = null;
	        	autoDetectTimer = new Timer(); // new timer object for scheduling checks
	    		autoDetectTimer.schedule(new AutoDetectTask(), 500, UDP_DETECT_INTERVAL); // autodetect mixer IP
	    		heartbeatTimer = new Timer(); // new timer object for scheduling checks
	    		heartbeatTimer.schedule(new HeartbeatTask(), 5000, 3000); // send heartbeat to the mixer
	        }
		}
		super.onResume();
		Log.d("MainView","Leaving onResume");
    }
    
    @Override
    protected void onRestart() {
    	if(isDemoMode)
    		mixer_app.display("Running in Demo Mode \r\n Check your Wifi Settings");
    	super.onRestart();
    }
    
    // called when the app is being placed in the background or the phone is turned off
	@Override
	protected void onStop() {
		// cancel auto detecting of mixers
		if(autoDetectTimer != null) {
			// Stopping ends the polling and closes the mixer connection; outside demo mode,
			// onResume opens the connection again and restarts both timers.
			autoDetectTimer.purge();
			autoDetectTimer.cancel();
			autoDetectTimer = null; 
			heartbeatTimer.purge();
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		mixer_app.closeConnection();
		Log.d("MainView","onStop called");
		super.onStop();
	}
    
    // called when app is closed from the menu
    @Override
    protected void onDestroy() {
    	if(autoDetectTimer != null) {
    		autoDetectTimer.cancel();
    		autoDetectTimer = null; // remove reference to the timer object
    		isStateRestored = false; // clear state restore flag (for next restart)
    	}
    	mixer_app.closeConnection();    	
    	finish();
    	super.onDestroy();
    	// System.exit(0) ends the whole process after the activity finishes, so the static fields
    	// start fresh on the next launch.
    	System.exit(0);
    }
    
    
	
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	super.onWindowFocusChanged (hasFocus);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the result code is checked, not the request code, so any returning activity with
    	// result WIFI_AP_CHANGE closes this screen.
    	switch(resultCode) {           
            case(WIFI_AP_CHANGE):
	        {
            	finish();
            	break;
	        }
    	}
    }
    
    private class AutoDetectTask extends TimerTask {		
		/**
		 * Runs on the Timer thread, so it posts to hRefresh rather than touching views. A count of
		 * 2 is treated as a new mixer connection and -1 as a lost mixer; other counts leave the
		 * state unchanged.
		 */
		public void run() {
			int udpCount = mixer_app.udpDetect();
			Log.d("MainView","udpCount: " + Integer.toString(udpCount));
			switch(udpCount) {
				case(2): // new mixer connect
					hRefresh.sendEmptyMessage(DEMO_MODE_OFF);
					break;
				case(-1): // mixer lost
					mixer_app.closeConnection();
					hRefresh.sendEmptyMessage(DEMO_MODE_ON);
					
					break;
			}
		}    		
	}
    
    private class HeartbeatTask extends TimerTask {		
		public void run() {
			// Runs on its own Timer thread every 3 s while the timers are active; the reply is not
			// used here.
			mixer_app.getHeartBeat();
		}    		
	}
    
 // handler to run display updates in the UI
    Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	TextView msgView = (TextView) findViewById(R.id.myTitle);
            // Runs on the thread that created the handler, which is the UI thread because hRefresh
            // is set up when the activity is constructed.
            switch (msg.what) {    
                case(DEMO_MODE_ON): // forces entry into demo mode
                {
                	msgView.setText("Running in Demo Mode");
                	// Clearing the flag makes the next DEMO_MODE_OFF reload the interface from the
                	// mixer.
                	isStateRestored = false;
                	isDemoMode = true;
                	mixer_app.display("Running in Demo Mode \r\n Check your Wifi Settings");
                	break;
                }
                case(DEMO_MODE_OFF): // forces exit from demo mode
                {
                	isDemoMode = false;
                	mixer_app.getDeviceID();
                	rssi = mixer_app.getRSSI();
        			msgView.setText("Mixer Connected to IP:  " + MixerIP + "   RSSI=" + Integer.toString(rssi));
        			// State is reloaded only once per connection, when openConnection reports
        			// success and the flag is still clear.
        			if(mixer_app.openConnection()) { // re-establish connection to the mixer
        				if(!isStateRestored) {
        					restoreState();
        					isStateRestored = true;
        				}
        			}
        			break;
                }
            }
        }
    };
	
	private void setChannelButtons() {
		
		// Any set bit in a channel's pair means that channel is out of the mix. For mute_state 12,
		// which is bits 2 and 3, channel 2 shows normal with mix_state false, and channels 1, 3
		// and 4 show pressed with mix_state true.
		int result = (mute_state & STEREO_MASK1);
		Button mixBtn = (Button) findViewById(R.id.ch1);
		if(result > 0) {
			mix_state[1] = false;
			mixBtn.setBackgroundResource(R.drawable.button_normal);
		} else {
			mix_state[1] = true;
			mixBtn.setBackgroundResource(R.drawable.button_pressed);
		}
		
		result = (mute_state & STEREO_MASK2);
		mixBtn = (Button) findViewById(R.id.ch2);
		if(result > 0) {
			mix_state[2] = false;
			mixBtn.setBackgroundResource(R.drawable.button_normal);
		} else {
			mix_state[2] = true;
			mixBtn.setBackgroundResource(R.drawable.button_pressed);
		}
		
		result = (mute_state & STEREO_MASK3);
		mixBtn = (Button) findViewById(R.id.ch3);
		if(result > 0) {
			mix_state[3] = false;
			mixBtn.setBackgroundResource(R.drawable.button_normal);
		} else {
			mix_state[3] = true;
			mixBtn.setBackgroundResource(R.drawable.button_pressed);
		}
		
		result = (mute_state & STEREO_MASK4);
		mixBtn = (Button) findViewById(R.id.ch4);
		if(result > 0) {
			mix_state[4] = false;
			mixBtn.setBackgroundResource(R.drawable.button_normal);
		} else {
			mix_state[4] = true;
			mixBtn.setBackgroundResource(R.drawable.button_pressed);
		}
	}
	
	// load button text into main activity buttons
	public void setChannelButtonLabels() {
		
		String label = mixer_app.getButtonLabel(1);		
		Button mixBtn = (Button) findViewById(R.id.ch1);
		mixBtn.setText(label);
		
		label = mixer_app.getButtonLabel(2);		
		mixBtn = (Button) findViewById(R.id.ch2);
		mixBtn.setText(label);
		
		label = mixer_app.getButtonLabel(3);		
		mixBtn = (Button) findViewById(R.id.ch3);
		mixBtn.setText(label);
		
		label = mixer_app.getButtonLabel(4);		
		mixBtn = (Button) findViewById(R.id.ch4);
		mixBtn.setText(label);
	}
	
	// retrieves interface values from the mixer
	public void restoreState() {

		// Reads every interface value from the mixer and applies it to the views, so it must run
		// on the UI thread and after the connection is open.
		rssi = mixer_app.getRSSI();
		TextView msgView = (TextView) findViewById(R.id.myTitle);
		msgView.setText("Mixer Connected to IP:  " + MixerIP + "  RSSI=" + Integer.toString(rssi));

		if(mixer_app.isWifiReboot()) {
			mixer_app.getError();
			mixer_app.setRebootFlag(false);
		}

		// set the version number
		Version = mixer_app.getVersion();
		
		// Mixer channels 1, 3, 5 and 7 fill sliders 1 to 4, matching the numbers onProgressChanged
		// sends. Each setProgress that changes a value fires onProgressChanged, so outside demo
		// mode the level is sent back as ch_vol.
		int value = mixer_app.getVolume(1);
		currentVolumes[1] = value;
		volCh1.setProgress(value);
		
		value = mixer_app.getVolume(3);
		currentVolumes[2] = value;
		volCh2.setProgress(value);
		
		value = mixer_app.getVolume(5);
		currentVolumes[3] = value;
		volCh3.setProgress(value);
		
		value = mixer_app.getVolume(7);
		currentVolumes[4] = value;
		volCh4.setProgress(value);
		
		value = mixer_app.getMasterVolume();
		currentVolumes[0] = value;
		m_vol.setProgress(value);
		
        // Get the mute state byte from the mixer
		mute_state = mixer_app.getMuteState();
		
		// get operational mode
		this.OpMode = mixer_app.getOpMode();
		// The mode read from the mixer replaces OpMode before the buttons are drawn, so later
		// channel clicks follow the mixer's mode.
		if(this.OpMode.equals("select")) {
			Button mixBtn = (Button) findViewById(R.id.select);
			mixBtn.setBackgroundResource(R.drawable.button_on);
			mixBtn = (Button) findViewById(R.id.mix);
			mixBtn.setBackgroundResource(R.drawable.button);
		} else {
			Button mixBtn = (Button) findViewById(R.id.mix);
			mixBtn.setBackgroundResource(R.drawable.button_on);
			mixBtn = (Button) findViewById(R.id.select);
			mixBtn.setBackgroundResource(R.drawable.button);
		}
		
        // set channel mute button states
		setChannelButtons();
		
		// Get Channel Locked States
		Drawable slider;
		// Lock index 0 is the master slider and 1 to 4 are the channel sliders. A locked slider is
		// disabled and gets the locked thumb, and the 35-pixel side padding is set again after
		// each thumb change in both branches.
		if(mixer_app.getChannelLockState(0)) {
			m_vol.setEnabled(false);
			slider = getResources().getDrawable(R.drawable.red_slider_locked);
			m_vol.setThumb(slider);
			m_vol.setPadding(35, 0, 35, 0);
		} else {
			m_vol.setEnabled(true);
			slider = getResources().getDrawable(R.drawable.red_slider);
			m_vol.setThumb(slider);
			m_vol.setPadding(35, 0, 35, 0);
		}
		if(mixer_app.getChannelLockState(1)) {
			volCh1.setEnabled(false);
			slider = getResources().getDrawable(R.drawable.seek_thumb_locked);
			volCh1.setThumb(slider);
			volCh1.setPadding(35, 0, 35, 0);
		} else {
			volCh1.setEnabled(true);
			slider = getResources().getDrawable(R.drawable.seek_thumb);
			volCh1.setThumb(slider);
			volCh1.setPadding(35, 0, 35, 0);
		}
		if(mixer_app.getChannelLockState(2)) {
			volCh2.setEnabled(false);
			slider = getResources().getDrawable(R.drawable.seek_thumb_locked);
			volCh2.setThumb(slider);
			volCh2.setPadding(35, 0, 35, 0);
		} else {
			volCh2.setEnabled(true);
			slider = getResources().getDrawable(R.drawable.seek_thumb);
			volCh2.setThumb(slider);
			volCh2.setPadding(35, 0, 35, 0);
		}
		if(mixer_app.getChannelLockState(3)) {
			volCh3.setEnabled(false);
			slider = getResources().getDrawable(R.drawable.seek_thumb_locked);
			volCh3.setThumb(slider);
			volCh3.setPadding(35, 0, 35, 0);
		} else {
			volCh3.setEnabled(true);
			slider = getResources().getDrawable(R.drawable.seek_thumb);
			volCh3.setThumb(slider);
			volCh3.setPadding(35, 0, 35, 0);
		}
		if(mixer_app.getChannelLockState(4)) {
			volCh4.setEnabled(false);
			slider = getResources().getDrawable(R.drawable.seek_thumb_locked);
			volCh4.setThumb(slider);
			volCh4.setPadding(35, 0, 35, 0);
		} else {
			volCh4.setEnabled(true);
			slider = getResources().getDrawable(R.drawable.seek_thumb);
			volCh4.setThumb(slider);
			volCh4.setPadding(35, 0, 35, 0);
		}
	}
    
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Connects off the UI thread while the spinner shows. doInBackground returns the mixer address
	 * or "DemoMode", and onPostExecute, back on the UI thread, stores it in MixerIP and chooses
	 * the mode.
	 */
	protected class InitTask extends AsyncTask<Context, Integer, String>
	{
		@Override
		protected String doInBackground(Context... Ctxt)
		{
			return mixer_app.attemptConnect();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
			Log.d("MainView","onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.cancel();
			
			TextView msgView = (TextView) findViewById(R.id.myTitle);
			MixerIP = result;
			if(MixerIP.equals("DemoMode")) {
				msgView.setText("Running in Demo Mode");
				mixer_app.display("Running in Demo Mode \r\n Check your Wifi Settings");
				isDemoMode = true;
			} else {
				isDemoMode = false;
				mixer_app.display("  MicroMixer Connected!  ");
				
				// Timers start only for a real connection; the demo branch schedules no polling
				// here.
				autoDetectTimer = new Timer(); // new timer object for scheduling checks
	    		autoDetectTimer.schedule(new AutoDetectTask(), 500, UDP_DETECT_INTERVAL); // autodetect mixer IP
	    		heartbeatTimer = new Timer(); // new timer object for scheduling checks
	    		heartbeatTimer.schedule(new HeartbeatTask(), 5000, 3000); // send heartbeat to the mixer 
			}
			Log.d("MainView","onPostExecute(): " + result);
		}		
	}
}
