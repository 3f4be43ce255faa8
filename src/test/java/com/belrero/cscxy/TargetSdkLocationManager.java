/*
 * Overrides only the two GPS status listener calls: adding reports success and keeps nothing, and
 * removing does nothing. The map SDK's registration therefore goes through, and no GPS status ever
 * reaches it.
 */
package com.belrero.cscxy;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric's location manager as the app sees it on a device: the app targets API 22, where
 * the GPS status listener that the map SDK's location manager registers is accepted (Robolectric
 * refuses it above API 30 whatever the target). Named in robolectric.properties.
 */
@Implements(LocationManager.class)
public class TargetSdkLocationManager extends ShadowLocationManager {

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
