/*
 * Contract for receiving each new GPS location as it arrives.
 */
package com.Prisalin;

import android.location.Location;

public interface GPSCallback {
    abstract void onGPSUpdate(Location location);
}
