/*
 * Drives a MainActivity under Robolectric and reads back what it shows. start registers the alert
 * sound's media info and a create listener before building the activity, then adds a magnetometer
 * between create and start. read pushes one magnetometer event to the registered listeners, and
 * digits and lightsOn read the screen back through the resource names of the drawables shown.
 * alertPlayer is static and outlives a single activity, so later starts overwrite it.
 */
package mesi.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a start under Robolectric: the magnetometer and the alert sound's media info
 * that a phone would have, and what the screen shows.
 */
class Host {
    /**
     * Set by the create listener installed in start; it holds the MediaPlayer created most
     * recently, which after a second start belongs to the newer activity.
     */
    static MediaPlayer alertPlayer;

    /** Takes a new MainActivity through create, start and resume, with a magnetometer. */
    static ActivityController<MainActivity> start() {
        // The URI must match the one the alert player is given; the media info gives it a 300 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://mesi.metaldetector/"
                + R.raw.alert_sound), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alertPlayer = player);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The sensor manager comes from the activity's context, so the sensor can only be added
        // after create, and it is in place before start and resume run.
        shadowOf(sensorManager(controller.get())).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // visible() attaches the window, so views are laid out and have sizes for drawing.
        return controller.start().resume().visible();
    }

    static SensorManager sensorManager(MainActivity activity) {
        return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    static void read(MainActivity activity, float x, float y, float z) {
        SensorManager sensorManager = sensorManager(activity);
        // Only listeners registered at this moment get the event; after a pause nothing on screen
        // changes.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[] {x, y, z}).build());
    }

    /** The three digits shown, such as "500". */
    static String digits(MainActivity activity) {
        // For drawables named num_5, num_0 and num_0 this gives "500".
        return digit(activity, R.id.digit100) + digit(activity, R.id.digit10) + digit(activity, R.id.digit1);
    }

    private static String digit(MainActivity activity, int id) {
        return shown(activity, id).substring("num_".length());
    }

    static int lightsOn(MainActivity activity) {
        int on = 0;
        // The eight lights are looked up by name, light0 to light7, and a light counts when its
        // drawable came from light_on.
        for (int i = 0; i < 8; i++) {
            if (shown(activity, activity.getResources().getIdentifier("light" + i, "id", activity.getPackageName()))
                    .equals("light_on")) {
                on++;
            }
        }
        return on;
    }

    private static String shown(MainActivity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        // getCreatedFromResId names the resource the drawable was made from, so this works only
        // for images set from resources.
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
