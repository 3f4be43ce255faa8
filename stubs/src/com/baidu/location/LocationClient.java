package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client (a device service that can't be had here). It
 * hands on the fixes that Android's LocationManager has: the last known one when started or
 * asked, then each new one, to every registered listener on the main thread.
 */
public class LocationClient {

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener androidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			try {
				// Android reads a minimum time of 0 as updates as often as the provider gives
				// them, so the default scan span of 0 gives a stream of fixes here. The Baidu SDK
				// instead locates only once when the scan span is under 1000 ms.
				manager.requestLocationUpdates(provider, option.scanSpan, 0,
						androidListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// The provider is missing or not allowed on this device.
			}
		}
		deliverLastKnown();
	}

	public void stop() {
		started = false;
		manager.removeUpdates(androidListener);
	}

	/** Hands on the newest fix that Android knows, if it knows one. */
	private void deliverLastKnown() {
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// The provider is missing or not allowed on this device.
			}
		}
		if (best != null) {
			deliver(best);
		}
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		if (option.openGps) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		list.add(LocationManager.NETWORK_PROVIDER);
		return list;
	}

	private void deliver(Location l) {
		BDLocation location = new BDLocation();
		// These are Android's WGS84 coordinates, passed on unchanged. The Baidu SDK converts its
		// fixes to the coordinate type set with setCoorType, which this stub ignores.
		location.setLatitude(l.getLatitude());
		location.setLongitude(l.getLongitude());
		location.setAltitude(l.getAltitude());
		location.setRadius(l.getAccuracy());
		location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(l.getTime())));
		location.setLocType(LocationManager.GPS_PROVIDER.equals(l.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
