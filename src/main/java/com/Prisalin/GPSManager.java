package com.Prisalin;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands the GPS provider's fixes to a GPSCallback on the main looper, as fast as the receiver gives
 * them (minTime 0, minDistance 0): the services interpolate the crossing times between consecutive
 * fixes. Fixes that come with no callback set, or after stopListening, are dropped.
 */
public class GPSManager {

	private LocationManager locationManager;
	private volatile GPSCallback gpsCallback;
	private volatile boolean escuchando = false;
	// Satellites used in the last fix, from the GNSS status (API 24 on).
	private volatile int satelites = 0;
	private Object estadoGnss;

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			GPSCallback callback = gpsCallback;
			if (!escuchando || callback == null)
				return;
			// The services write getExtras().getInt("satellites") into every lap row: a fix whose
			// provider gives no count gets the one that the GNSS status reported last.
			Bundle extras = location.getExtras();
			if (extras == null || !extras.containsKey("satellites")) {
				extras = extras == null ? new Bundle() : new Bundle(extras);
				extras.putInt("satellites", satelites);
				location.setExtras(extras);
			}
			callback.onGPSUpdate(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Starts the GPS updates. Returns true when the GPS provider is off (or location may not be
	 * used), so that the caller asks the user to switch it on.
	 */
	public boolean startListening(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			escuchando = true;
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					locationListener, Looper.getMainLooper());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				estadoGnss = new EstadoGnss();
				locationManager.registerGnssStatusCallback((EstadoGnss) estadoGnss,
						new Handler(Looper.getMainLooper()));
			}
			return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			escuchando = false;
			return true;
		}
	}

	public void stopListening() {
		escuchando = false;
		if (locationManager == null)
			return;
		locationManager.removeUpdates(locationListener);
		if (estadoGnss != null) {
			locationManager.unregisterGnssStatusCallback((EstadoGnss) estadoGnss);
			estadoGnss = null;
		}
	}

	public void setGPSCallback(GPSCallback callback) {
		gpsCallback = callback;
	}

	private class EstadoGnss extends GnssStatus.Callback {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			int usados = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++)
				if (status.usedInFix(i))
					usados++;
			satelites = usados;
		}
	}
}
