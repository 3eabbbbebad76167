/*
 * Runs the app by hand, set up through system properties: progress for the seek bar, sound and
 * vibrate for the switches, and readings as x,y,z triples split by whitespace. Each reading prints
 * the digits, lights, sound and vibration state, then the main looper runs 600 ms. Afterwards it
 * idles ten seconds, prints the Crashlytics and Appodeal log lines, pauses, and draws the window
 * into a PNG. Native graphics mode makes that drawing produce real pixels.
 */
package mesi.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Starts the app under Robolectric, its host here, as README.md says. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(Integer.getInteger("progress", 0));
        ((Switch) activity.findViewById(R.id.soundAlertSwitch)).setChecked(Boolean.getBoolean("sound"));
        ((Switch) activity.findViewById(R.id.vibrateSwitch)).setChecked(Boolean.getBoolean("vibrate"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // For example readings "300,400,0 0,0,801" gives two readings; trim keeps leading
        // whitespace from making an empty first token.
        for (String reading : System.getProperty("readings", "").trim().split("\\s+")) {
            // An unset or blank property splits into a single empty string, which is skipped here.
            if (reading.isEmpty()) continue;
            // Each token needs three comma-separated numbers; fewer throw
            // ArrayIndexOutOfBoundsException, and text that is not a number throws
            // NumberFormatException.
            String[] xyz = reading.split(",");
            Host.read(activity, Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2]));
            System.out.println("reading " + reading + ": digits " + Host.digits(activity)
                    + ", lights on " + Host.lightsOn(activity)
                    + ", alert sound " + (Host.alertPlayer.isPlaying() ? "playing" : "silent")
                    + ", " + (shadowOf(vibrator).isVibrating() ? "vibrated" : "no vibration"));
            // Lets the sound and the vibration end before the next reading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }

        // Ten seconds lets delayed main-looper work run, such as the ad that the tests expect ten
        // seconds after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Crashlytics") || item.tag.equals("Appodeal")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        controller.pause();

        View window = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has zero width or height.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileNotFoundException is thrown if
        // the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
