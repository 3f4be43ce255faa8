/*
 * Adds the map view's lifecycle to BaseActivity. A subclass sets its layout and then passes its
 * map view to initMap. After that, resume, pause and destroy start, stop and destroy the map's
 * manager. Each of those steps does nothing while no map view has been passed in.
 */
package com.belrero.cscxy.common;

import android.os.Bundle;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.location.CNMKLocationManager;
import vallavia.cenmapsdk.android.map.CNMKMapFragment;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayMyLocation;

/**
 * Base of the map screens: sets the map SDK going before the screen's layout makes its map view,
 * and takes the map view through the screen's resume, pause and destroy.
 */
public class BaseMapActivity extends BaseActivity {

	private CNMKMapView mapView;
	private CNMKOverlayMyLocation myLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CNMKMapFragment.startSdk(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Joins the screen's map view; with showMyLocation the map also draws the device's location
	 * as the SDK's location manager hands it on.
	 */
	public void initMap(CNMKMapView view, boolean showMyLocation) {
		mapView = view;
		if (showMyLocation) {
			myLocation = new CNMKOverlayMyLocation(view);
			view.getOverlays().add(myLocation);
		}
	}

	/** Starts the SDK's location afresh, so that its next fix is handed on at once. */
	public void startBaiduLocation() {
		CNMKLocationManager manager = CNMKAPImgr.getMgr().getLocationManager();
		// Stopping first makes start a fresh start even if the manager is already running.
		manager.stop();
		manager.start(CNMKLocationManager.MK_PROVIDER_ALL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.mMgr.start();
			mapView.mMgr.getMapMgr().flashMap();
		}
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			// Stopped before super.onPause, the reverse of onResume, which starts it after
			// super.onResume.
			mapView.mMgr.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location overlay is switched off before the map manager is destroyed.
		if (myLocation != null) {
			myLocation.disableMyLocation();
		}
		if (mapView != null) {
			mapView.mMgr.destroy();
		}
		super.onDestroy();
	}
}
