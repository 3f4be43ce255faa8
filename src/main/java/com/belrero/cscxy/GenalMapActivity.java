/*
 * Shows one place on a map from the intent's extras, with a marker icon picked by the "maker"
 * extra and a popup showing name, address and phone. init builds the marker, inflates the popup
 * once and adds it to the map hidden, then places a single item at the lat/lon extras, centres the
 * map on it at zoom 15 and opens the popup. The inner overlay keeps the item list that the map
 * overlay reads through createItem and size. payView is shared between the activity and the
 * overlay: a tap on the item re-anchors and shows it, and a tap on the map first hides it.
 */
package com.belrero.cscxy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKItemizedOverlay;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayItem;

import com.belrero.cscxy.common.BaseMapActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.common.MarkerType;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

public class GenalMapActivity extends BaseMapActivity {
	CNMKMapView mMapView;
	CCTVOverItem placeOverItem;
	View payView = null;
	String name;
	String lon;
	String lat;
	String address;
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_genalmap);
		init();
	}

	private void init() {
		setTitle("详细地点");
		mMapView = (CNMKMapView) findViewById(R.id.cnmapView);
		this.initMap(mMapView, false);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setDrawOverlayWhenZooming(true);
		// Default icon, kept when the "maker" extra is absent or matches no MarkerType; M001 and
		// M002 share the team icon.
		Drawable marker = getResources().getDrawable(R.drawable.ic_location);
		String makerTypeString = getIntent().getStringExtra("maker");
		if (makerTypeString != null) {
			MarkerType makerType = getMakerType(makerTypeString);
			if (makerType != null) {
				switch (makerType) {
				case M001:
				case M002:
					marker = getResources().getDrawable(
							R.drawable.ic_map_team);
					break;
				case M003:
					marker = getResources().getDrawable(
							R.drawable.ic_map_pay);
					break;
				case M004:
					marker = getResources().getDrawable(
							R.drawable.ic_map_park);
					break;
				case M005:
					marker = getResources().getDrawable(
							R.drawable.ic_map_hospital);
					break;
				case M006:
					marker = getResources().getDrawable(
							R.drawable.ic_map_drivefield);
					break;
				case M007:
					marker = getResources().getDrawable(
							R.drawable.ic_map_carcontrol);
					break;
				default:
					break;
				}
			}
		}

		// A Drawable with no bounds set has empty bounds and draws nothing, so it gets its
		// intrinsic size before the overlay is built.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		placeOverItem = new CCTVOverItem(marker, GenalMapActivity.this, 4);
		// The popup is added once with plain wrap-content params and left hidden; showPopView
		// later swaps in params that pin it to a map point.
		payView = getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(payView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		payView.setVisibility(View.GONE);
		lon = getIntent().getStringExtra("lon");
		lat = getIntent().getStringExtra("lat");
		address = getIntent().getStringExtra("address");
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		
		double dlon = ObjectHelper.Convert2Double(lon);
		double dlat = ObjectHelper.Convert2Double(lat);
		// GeoPoint takes latitude first, so the lat extra goes before lon.
		GeoPoint point = new GeoPoint(dlat, dlon);
		CNMKOverlayItem item = new CNMKOverlayItem(point, "", "");
		placeOverItem.addItem(item);
		mMapView.getOverlays().add(placeOverItem);
		mMapView.getController().setCenter(point);
		mMapView.getController().setZoomLevel(15);
		mMapView.setTraffic(false);
		mMapView.invalidate();
		// Opened right away so the details show without a tap.
		showPopView(point);
	}

	/**
	 * Linear search comparing the string to each constant's getValue() with case-sensitive equals;
	 * returns null when nothing matches, which leaves the default marker in init.
	 */
	private MarkerType getMakerType(String makerTypeString) {
		MarkerType[] makerArray = MarkerType.values();
		for (int i = 0; i < makerArray.length; i++) {
			if (makerTypeString.equals(makerArray[i].getValue())) {
				return makerArray[i];
			}
		}
		return null;
	}

	private void showPopView(GeoPoint pt) {
		// Re-anchors the existing popup to pt using the map's bottom-centre alignment, so the same
		// view can follow whichever item was tapped.
		mMapView.updateViewLayout(payView, CNMKMapView.newLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pt,
				CNMKMapView.LayoutParams_BOTTOM_CENTER));
		payView.setVisibility(View.VISIBLE);

		TextView tvName = (TextView) payView.findViewById(R.id.tvName);
		TextView tvAddress = (TextView) payView.findViewById(R.id.tvAddress);
		TextView tvPhone = (TextView) payView.findViewById(R.id.tvPhone);
		
		tvName.setText(name);
		tvAddress.setText("地址："+address);
		tvPhone.setText("电话："+phone);
		
		// An empty phone or "无" hides the phone line; a GONE view receives no clicks, so the
		// dialling listener below cannot fire then.
		if(phone.equals("")||phone.equals("无"))
		{
			tvPhone.setVisibility(View.GONE);
		}
		
		tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonMethod.CallPhone(GenalMapActivity.this, phone);
			}
		});
		
	}

	/**
	 * Itemized overlay whose items live in mGeoList, so createItem and size both read that list
	 * and items must be added through addItem.
	 */
	class CCTVOverItem extends CNMKItemizedOverlay {

		private List<CNMKOverlayItem> mGeoList = new ArrayList<CNMKOverlayItem>();
		private Context mContext;
		private Drawable marker;
		private int type = 0;

		public CCTVOverItem(Drawable marker, Context context, int type) {
			super(boundCenterBottom(marker));
			this.type = type;
			this.marker = marker;
			this.mContext = context;
		}

		public void addItem(CNMKOverlayItem item) {
			this.mGeoList.add(item);
			populate();
		}

		@Override
		public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected CNMKOverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int index) {
			// Tapping an item moves the popup to that item's point and shows it again.
			CNMKOverlayItem overItem = getItem(index);
			if (overItem != null)
				showPopView(overItem.getPoint());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint point, CNMKMapView mapView) {
			// A tap anywhere on the map hides the popup before the base overlay handles the tap.
			if (payView != null)
				payView.setVisibility(View.GONE);
			return super.onTap(point, mapView);
		}

	}

}
