// Stand-in for the Crashlytics crash-reporting kit, which no reachable registry serves: starting
// it only logs that crash reporting started; nothing is sent anywhere.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public void start(Context context) {
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }
}
