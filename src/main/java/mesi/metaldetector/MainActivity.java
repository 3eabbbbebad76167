/*
 * Turns the magnetometer into a metal-detector readout and also runs full-screen ads. onResume
 * restores the seek bar and switch states from SharedPrefs, then registers for magnetic-field
 * events. Each event's field strength is shown as three digit images and a bar of eight lights.
 * When the strength passes a threshold set by the seek bar, the activity plays a sound and
 * vibrates, each only if its switch is on. onPause unregisters the listener and saves the
 * settings. Ads go through maybeShowAd, which needs the activity to be resumed and the last ad to
 * be at least five minutes old.
 */
package mesi.metaldetector;

import io.fabric.sdk.android.Fabric;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.SkippableVideoCallbacks;
import com.crashlytics.android.Crashlytics;

import java.util.Date;

public class MainActivity extends Activity implements SensorEventListener {

    private SensorManager mSensorManager;
    /**
     * Filled by initLights; updateDisplay switches on a leading run of these and switches off the
     * rest.
     */
    private ImageView[] lights = new ImageView[8];
    private int[] digitDrawables = new int[10];
    private ImageView onesDigit;
    private ImageView tensDigit;
    private ImageView hundredsDigit;
    private SeekBar seekBar;
    private Switch vibrateSwitch;
    private Switch soundAlertSwitch;
    private MediaPlayer alertPlayer;
    
    /**
     * Epoch milliseconds of the last vibration; it starts at 0, so the first vibration is never
     * held back.
     */
    private long lastVibrateTime;
    
    /**
     * True only between onResume and onPause, so ad callbacks or delayed runnables that arrive
     * while paused show nothing.
     */
    private boolean resumed;
    
    private static Handler handler = new Handler();
    private static boolean isTablet;
    /**
     * Static, so the five-minute ad spacing carries over when the activity is recreated; it starts
     * at 0, so the first ad is not delayed.
     */
    private static long lastInterstitialTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	Fabric.with(this, new Crashlytics());
    			
        // Landscape is forced only when the isTablet resource is true; otherwise the orientation
        // is left to the system.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        // These lookups need the layout set above, and loadSettings in onResume relies on the
        // fields they fill.
        initSeekBar();
        initDigits();
        initLights();
        initSwitches();
        
        alertPlayer = MediaPlayer.create(this, R.raw.alert_sound);
        
        Appodeal.setTesting(false);
        Appodeal.disableLocationPermissionCheck();
        Appodeal.confirm(Appodeal.SKIPPABLE_VIDEO);
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL | Appodeal.SKIPPABLE_VIDEO);
        
        // Both load callbacks try to show the ad at once, and both shown callbacks restart the
        // five-minute spacing.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
			@Override
			public void onInterstitialLoaded(boolean isPrecache) {
				maybeShowAd();
			}
			@Override
			public void onInterstitialFailedToLoad() { }
			@Override
			public void onInterstitialShown() {
				lastInterstitialTime = System.currentTimeMillis();
			}
			@Override
			public void onInterstitialClicked() { }
			@Override
			public void onInterstitialClosed() { }
        });
        
        Appodeal.setSkippableVideoCallbacks(new SkippableVideoCallbacks() {
			@Override
			public void onSkippableVideoLoaded() {				
				maybeShowAd();
			}
			@Override
			public void onSkippableVideoFailedToLoad() { }
			@Override
			public void onSkippableVideoShown() { 
				lastInterstitialTime = System.currentTimeMillis();
			}
			@Override
			public void onSkippableVideoFinished() { }
			@Override
			public void onSkippableVideoClosed(boolean finished) { }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        
        // Settings are loaded before the listener is registered, so the first event already uses
        // the saved threshold.
        loadSettings();
        
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_FASTEST);        
        
        /** Show an ad after a small delay */
        handler.postDelayed(new Runnable() {        	
			@Override public void run() {
				maybeShowAd();
			}
		}, 10000);
    }
    
    @Override
    public void onPause() {
    	resumed = false;
    	
        // Saving in onPause stores the current seek bar and switch states before the activity can
        // be stopped.
        mSensorManager.unregisterListener(this);
        
        saveSettings();
        
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // Frees the player created in onCreate; playAlert must not run after this.
        alertPlayer.release();
        super.onDestroy();
    }
    
    private void maybeShowAd() {
    	// 5*60*1000 = 300000 ms. An ad shown at time t blocks further ads until t+300001.
    	if (resumed && System.currentTimeMillis() - lastInterstitialTime > 5*60*1000) {
			if (Appodeal.isLoaded(Appodeal.INTERSTITIAL | Appodeal.SKIPPABLE_VIDEO)) {								
				Appodeal.show(this, Appodeal.INTERSTITIAL | Appodeal.SKIPPABLE_VIDEO);
			}		
		}
    }
    
    private void initSeekBar() {
    	seekBar = (SeekBar)findViewById(R.id.seekBar);
    	// The listener does nothing, because onSensorChanged reads the progress directly on every
    	// event.
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }			
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }			
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
		});
    }
    
    private void initDigits() {
    	// Each array index equals the digit its drawable shows, so updateDisplay can index this
    	// array by digit value.
    	digitDrawables[0] = R.drawable.num_0;
    	digitDrawables[1] = R.drawable.num_1;
    	digitDrawables[2] = R.drawable.num_2;
    	digitDrawables[3] = R.drawable.num_3;
    	digitDrawables[4] = R.drawable.num_4;
    	digitDrawables[5] = R.drawable.num_5;
    	digitDrawables[6] = R.drawable.num_6;
    	digitDrawables[7] = R.drawable.num_7;
    	digitDrawables[8] = R.drawable.num_8;
    	digitDrawables[9] = R.drawable.num_9;
    	
    	onesDigit = (ImageView)findViewById(R.id.digit1);
    	tensDigit = (ImageView)findViewById(R.id.digit10);
    	hundredsDigit = (ImageView)findViewById(R.id.digit100);
    }
    
    private void initLights() {
    	lights[0] = (ImageView) findViewById(R.id.light0);
    	lights[1] = (ImageView) findViewById(R.id.light1);
    	lights[2] = (ImageView) findViewById(R.id.light2);
    	lights[3] = (ImageView) findViewById(R.id.light3);
    	lights[4] = (ImageView) findViewById(R.id.light4);
    	lights[5] = (ImageView) findViewById(R.id.light5);
    	lights[6] = (ImageView) findViewById(R.id.light6);
    	lights[7] = (ImageView) findViewById(R.id.light7);
    }
    
    private void initSwitches() {
    	soundAlertSwitch = (Switch) findViewById(R.id.soundAlertSwitch);
    	vibrateSwitch = (Switch) findViewById(R.id.vibrateSwitch);
    	
    	soundAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
			}
		});
    	
    	vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
			}
		});    	
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
	    synchronized (this) {	        
	        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	        	float x = event.values[0];
	            float y = event.values[1];
	            float z = event.values[2];
	            
	            // Field magnitude is the vector length. For example, x=30, y=40, z=0 gives 50,
	            // which the display truncates to an int.
	            float uT = (float) Math.sqrt(x*x + y*y + z*z);
	            updateDisplay((int)uT);
	        	
	            try {
	            	// The threshold falls by 8 per progress step: progress 0 gives 800, progress
	            	// 50 gives 400, and progress 100 gives 0. Any exception here is printed and
	            	// swallowed, so it does not leave the sensor callback.
	            	final int seekBarValue = 800 - seekBar.getProgress()*8;
		            if (uT > seekBarValue) {		            	
		            	playAlert();
		            	vibrate();		            	
		        	}
	            }
	            catch (Exception e) {
	            	e.printStackTrace();
	            }	        	
	        }
	    }
	}
	
	private void updateDisplay(int value) {
    	// Clamping to 0..999 keeps each digit index below in the range 0..9.
    	if (value > 999) { value = 999; }
    	else if (value < 0) { value = 0; }
    	
    	// For 437 the digits come out as hundreds 4, tens 3 and ones 7.
    	final int hundreds = (value) / 100;
    	final int tens = (value % 100) / 10;
    	final int ones = (value) % 10;
    	
    	onesDigit.setImageResource(digitDrawables[ones]);
    	tensDigit.setImageResource(digitDrawables[tens]);
    	hundredsDigit.setImageResource(digitDrawables[hundreds]);
    	
    	// About one light per 100 units. 437 gives 55*0.08=4.4, so 4 lights. 0 gives 0.08, so
    	// none. 999 gives 125*0.08=10, and the loop caps that at all 8.
    	final int onLights = (int)(0.08f * ((value/8)+1));    	
    	for (int i = 0; i < lights.length; i++) {
    		if (i < onLights) {
    			lights[i].setImageResource(R.drawable.light_on);
    		}
    		else {
    			lights[i].setImageResource(R.drawable.light_off);
    		}
    	}
	}
	
	private void loadSettings() {
		// On first run SharedPrefs returns 0 and false, so the threshold starts at 800 and both
		// alerts start off.
		seekBar.setProgress(SharedPrefs.getInt(this, "seekBar.progress"));
		soundAlertSwitch.setChecked(SharedPrefs.getBoolean(this, "soundAlertSwitch.checked"));
		vibrateSwitch.setChecked(SharedPrefs.getBoolean(this, "vibrateSwitch.checked"));
	}
	
	private void saveSettings() {		
		SharedPrefs.saveInt(this, "seekBar.progress", seekBar.getProgress());		
		SharedPrefs.saveBoolean(this, "soundAlertSwitch.checked", soundAlertSwitch.isChecked());
		SharedPrefs.saveBoolean(this, "vibrateSwitch.checked", vibrateSwitch.isChecked());		
	}
	
	private void playAlert() {
		if (soundAlertSwitch.isChecked()) {
			alertPlayer.start();
		}
	}
	
	private void vibrate() {
		if (vibrateSwitch.isChecked()) {
			long now = new Date().getTime();
			// Limits vibration to one 500 ms pulse per second, however fast the sensor events
			// arrive above the threshold.
			if (now - lastVibrateTime >= 1000) {
				lastVibrateTime = now;

				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);				
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
