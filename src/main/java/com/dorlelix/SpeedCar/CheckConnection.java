/*
 * Reports whether the device is online at the moment of the call: each call asks the system
 * connectivity service for its active network, which is null when there is none, so nothing is
 * cached.
 */
package com.dorlelix.SpeedCar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {

    final Context context;

    public CheckConnection(Context context) {
        this.context = context;
    }

    // true when the device has an active network that is connected
    public boolean isConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
