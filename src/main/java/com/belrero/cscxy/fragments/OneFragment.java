/*
 * Shows a map centred on a fixed point. The map layout is inflated and its view is handed to the
 * CNMKMapFragment base through setMapView before initMapActivity runs. Built-in zoom controls and
 * drawing overlays during zoom are then turned on, and the centre is set.
 */
package com.belrero.cscxy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapFragment;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayMyLocation;
import vallavia.cenmapsdk.android.search.CNMKSearch;

import com.belrero.cscxy.R;

public class OneFragment extends CNMKMapFragment{

	CNMKMapView mMapView = null;

	CNMKSearch mSearch = null;
	
	CNMKOverlayMyLocation location=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.map_view, container, false);

		mMapView = (CNMKMapView) view.findViewById(R.id.cnmapView);

		super.setMapView(mMapView);

		super.initMapActivity();
		mMapView.setBuiltInZoomControls(true);

		mMapView.setDrawOverlayWhenZooming(true);

		// Both coordinates are multiplied by CoordScale.LV and truncated to int, as GeoPoint expects.
		GeoPoint p = new GeoPoint((int) (3.123053E07 * CoordScale.LV),
				(int) (1.2147379E08 * CoordScale.LV));
		// A NullPointerException from the map controller while centring is caught and ignored, so
		// the inflated view is still returned.
		try {
			mMapView.getController().setCenter(p);
		} catch (NullPointerException e) {
		}

		return view;
	}
}
