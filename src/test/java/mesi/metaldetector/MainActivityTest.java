/*
 * Checks MainActivity's screen, alerts, settings, ads and orientation through Host, starting a
 * fresh activity in each test. Readings go in through Host.read, and results are read from
 * drawable names, the shadow media player and vibrator, and log lines, which Robolectric clears
 * between tests. Static state that survives between tests, such as the activity's last ad time and
 * Host.alertPlayer, is set or replaced by each test before it is used.
 */
package mesi.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.Switch;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithoutTitleAndCrashReportingShowingZero() {
        MainActivity activity = Host.start().get();
        assertNull(activity.getActionBar());
        // Exactly one Crashlytics line shows crash reporting started once during start.
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());
        assertEquals("000", Host.digits(activity));
        assertEquals(0, Host.lightsOn(activity));
    }

    @Test
    public void showsMagnitudeAsDigitsAndLights() {
        MainActivity activity = Host.start().get();
        // The magnitude is sqrt(300² + 400²) = 500, shown as "500" with five lights.
        Host.read(activity, 300, 400, 0);
        assertEquals("500", Host.digits(activity));
        assertEquals(5, Host.lightsOn(activity));
        // A magnitude of 1200 is capped at "999" on the display and lights all eight.
        Host.read(activity, 1200, 0, 0);
        assertEquals("999", Host.digits(activity));
        assertEquals(8, Host.lightsOn(activity));
        // These two readings show the first light's boundary lies between 95 and 96.
        Host.read(activity, 95, 0, 0);
        assertEquals(0, Host.lightsOn(activity));
        Host.read(activity, 96, 0, 0);
        assertEquals(1, Host.lightsOn(activity));
    }

    @Test
    public void playsAlertAboveThresholdWithSoundOn() {
        MainActivity activity = Host.start().get();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(50);
        // At progress 50, 401 stays silent while the sound switch is off.
        Host.read(activity, 0, 0, 401);
        assertFalse(Host.alertPlayer.isPlaying());
        ((Switch) activity.findViewById(R.id.soundAlertSwitch)).setChecked(true);
        // With the sound on, 400 is silent and 401 plays, so the alert needs the magnitude to
        // exceed 400 at this progress.
        Host.read(activity, 0, 0, 400);
        assertFalse(Host.alertPlayer.isPlaying());
        Host.read(activity, 0, 0, 401);
        assertTrue(Host.alertPlayer.isPlaying());
        // A second start creates a new player and replaces Host.alertPlayer, so this checks that
        // destroying the second activity releases its own player.
        Host.start().pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Host.alertPlayer).getState());
    }

    @Test
    public void vibratesAboveThresholdAtMostOnceASecond() {
        MainActivity activity = Host.start().get();
        ((Switch) activity.findViewById(R.id.vibrateSwitch)).setChecked(true);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // At progress 0, 800 does not vibrate and 801 does, so the magnitude must exceed 800.
        Host.read(activity, 0, 0, 800);
        assertFalse(vibrator.isVibrating());
        Host.read(activity, 0, 0, 801);
        assertTrue(vibrator.isVibrating());
        assertEquals(500, vibrator.getMilliseconds());
        // The 500 ms vibration has ended after the looper runs that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(vibrator.isVibrating());
        // A second reading above the threshold right away stays quiet, since less than a second
        // has passed since the last vibration.
        Host.read(activity, 0, 0, 801);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void keepsSettingsAcrossPause() {
        ActivityController<MainActivity> first = Host.start();
        SeekBar seekBar = (SeekBar) first.get().findViewById(R.id.seekBar);
        Switch sound = (Switch) first.get().findViewById(R.id.soundAlertSwitch);
        Switch vibrate = (Switch) first.get().findViewById(R.id.vibrateSwitch);
        assertEquals(0, seekBar.getProgress());
        assertFalse(sound.isChecked());
        assertFalse(vibrate.isChecked());
        seekBar.setProgress(30);
        sound.setChecked(true);
        vibrate.setChecked(true);
        first.pause();

        // A new activity started after the first is paused must read back the seek bar and switch
        // values set here.
        MainActivity second = Host.start().get();
        assertEquals(30, ((SeekBar) second.findViewById(R.id.seekBar)).getProgress());
        assertTrue(((Switch) second.findViewById(R.id.soundAlertSwitch)).isChecked());
        assertTrue(((Switch) second.findViewById(R.id.vibrateSwitch)).isChecked());
    }

    @Test
    public void showsAdOnLoadAndTenSecondsAfterResumeAtMostOnceInFiveMinutes() throws Exception {
        // The gap runs on the real clock: setting the last ad's time to 0 stands for five minutes
        // passing.
        Field lastInterstitialTime = MainActivity.class.getDeclaredField("lastInterstitialTime");
        lastInterstitialTime.setAccessible(true);
        lastInterstitialTime.setLong(null, 0);
        ActivityController<MainActivity> controller = Host.start();
        // The load callback shows the first interstitial as soon as start finishes.
        assertEquals(1, adsShown());

        lastInterstitialTime.setLong(null, 0);
        // Five seconds pass and then pause comes before the ten seconds after resume are up, and
        // the listener check shows pause unregisters the magnetometer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause();
        assertFalse(shadowOf(Host.sensorManager(controller.get())).hasListener(controller.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // No second ad, so pausing drops the pending show.
        assertEquals(1, adsShown());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten full seconds after this resume, the ad shows, because the last ad time was reset to
        // 0.
        assertEquals(2, adsShown());

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The ad shown just before is less than five minutes old on the real clock, so the count
        // stays at 2.
        assertEquals(2, adsShown());
    }

    private static long adsShown() {
        // Counts only interstitial lines, skipping any skippable video lines under the same tag.
        return ShadowLog.getLogsForTag("Appodeal").stream().filter(item -> item.msg.equals("interstitial shown")).count();
    }

    @Test
    public void asksForLandscapeOnTabletOnly() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, Host.start().get().getRequestedOrientation());
        // The qualifier applies to activities started after it, so the second start sees a
        // smallest width of 600dp.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Host.start().get().getRequestedOrientation());
    }
}
