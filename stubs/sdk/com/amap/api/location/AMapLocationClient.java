/*
 * Stand-in for AMap's location SDK (com.amap.api.location, a device service that can't be had here): the client
 * reports the position that Android's LocationManager knows (GPS, else the network), posted to the main thread:
 * the last known one when location starts, then each new fix, until stopLocation().
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LocationListener updates = this::report;
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** Only the high-accuracy mode is used: GPS, else the network. */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		started = true;
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				manager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
				if (last == null) {
					last = manager.getLastKnownLocation(provider);
				}
			} catch (SecurityException | IllegalArgumentException e) {//没有权限或没有这种定位
			}
		}
		if (last != null) {
			report(last);
		}
	}

	public void stopLocation() {
		started = false;
		manager.removeUpdates(updates);
	}

	private void report(final Location location) {
		handler.post(() -> {
			if (started && listener != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		});
	}
}
