/*
 * Shows a road-condition map with eleven layers that can each be switched on and off. Each layer
 * is fed by a web-service call and cached in a list field for the rest of the activity's life. A
 * layer toggle in the popup menu calls a load method, which either starts that layer's AsyncTask
 * (while its list is still null) or goes straight to the matching set...Marker method; each task
 * fills its list and then calls that same set...Marker. set...Marker adds the layer's CCTVOverItem
 * overlay when it is absent and removes it when present, so one method both shows and hides a
 * layer. Tapping a marker makes CCTVOverItem look the record up again by the id stored as the
 * marker title, then open a dialog for camera and board records or fill the single shared payView
 * bubble for the rest. init must run first, since it builds the overlays, the bubble, the menu and
 * the web-service client the tasks use.
 */
package com.belrero.cscxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKItemizedOverlay;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayItem;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.common.AppConfig;
import com.belrero.cscxy.common.BaseMapActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.dialog.RoadMapDialog;
import com.belrero.cscxy.dialog.RoadMapEventDialog;
import com.belrero.cscxy.model.Detachment;
import com.belrero.cscxy.model.Message;
import com.belrero.cscxy.model.QuickPayPoint;
import com.belrero.cscxy.model.Report;
import com.belrero.cscxy.model.Vms;
import com.belrero.cscxy.webserver.MessageWS;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoadMapActivity extends BaseMapActivity {

	/**
	 * Map view that the overlays, the payView bubble and the zoom buttons all act on.
	 */
	CNMKMapView mMapView;
	ToggleButton btnMenu;
	ToggleButton btnTraffic;
	Button btnLocation;
	Button btnZoomIn;
	Button btnZoomUp;
	/**
	 * Full-screen hint layer, hidden at start once the "ismbshow" preference is true; a tap on it
	 * hides it and sets that preference.
	 */
	RelativeLayout rlmb;

	/**
	 * Layer menu built in init from popu_mapmenu; the btn_mapmenu toggles, btnHospital and every
	 * progress bar below come from that inflated view, not from the activity layout.
	 */
	PopupWindow popMenu;
	SharedPreferences sp;
	ToggleButton btn_mapmenu_cctv;
	ToggleButton btn_mapmenu_event;
	ToggleButton btn_mapmenu_con;
	ToggleButton btn_mapmenu_vms;
	ToggleButton btn_mapmenu_park;
	ToggleButton btn_mapmenu_pay;
	ToggleButton btn_mapmenu_report;
	ToggleButton btn_mapmenu_team;
	ToggleButton btnHospital;
	ToggleButton btn_mapmenu_kao;
	ToggleButton btn_mapmenu_che;

	/**
	 * Each progress bar takes the place of one layer toggle while that layer's task runs: 1 cctv,
	 * 2 event, 3 con, 4 vms, 5 pay, 6 park, 7 report, 8 team, 9 hospital, 10 che, 11 kao.
	 */
	ProgressBar progressBar1;
	ProgressBar progressBar2;
	ProgressBar progressBar3;
	ProgressBar progressBar4;
	ProgressBar progressBar5;
	ProgressBar progressBar6;
	ProgressBar progressBar7;
	ProgressBar progressBar8;
	ProgressBar progressBar9;
	ProgressBar progressBar10;
	ProgressBar progressBar11;

	/**
	 * Each layer keeps a record list and a CCTVOverItem overlay; a null list means the layer has
	 * not been fetched yet, and the load methods start a fetch only in that case.
	 */
	List<Vms> cctvList;
	CCTVOverItem cctvOverItem;
	RoadMapDialog cctvDialog;

	List<Message> eventList;
	CCTVOverItem eventOverItem;
	RoadMapEventDialog eventDialog;

	List<Message> conList;
	CCTVOverItem conOverItem;

	List<Vms> boardList;
	CCTVOverItem boardOverItem;

	CCTVOverItem payOverItem;
	List<QuickPayPoint> paylist;

	CCTVOverItem parkOverItem;
	List<QuickPayPoint> parkList;

	List<QuickPayPoint> hospitalList;
	CCTVOverItem hospitalOverItem;

	List<QuickPayPoint> cheList;
	CCTVOverItem cheOverItem;

	CCTVOverItem reportOverItem;
	List<Report> reportList;

	List<Detachment> detachmentList;
	CCTVOverItem teamOverItem;

	List<QuickPayPoint> kaoList;
	CCTVOverItem kaoOverItem;

	/**
	 * One bubble view shared by every layer that does not open a dialog; each tap re-anchors and
	 * refills it, so at most one bubble shows at a time.
	 */
	View payView = null;

	/**
	 * Web-service client created at the end of init; the camera, board, pay, park, report, team,
	 * hospital, kao and che tasks all call it from doInBackground.
	 */
	PoiWS ws;

	/**
	 * Latest task for each layer, kept so that a second load while one is still RUNNING can cancel
	 * it before starting a new one.
	 */
	LoadCCTVTask cctvTask;
	LoadEventTask eventTask;
	LoadPlanTask conTask;
	LoadBoardTask boardTask;
	LoadPayTask payTask;
	loadParkTask parkTask;
	loadReportTask reportTask;
	loadHospitalTask hospitalTask;
	loadTeamTask teamTask;
	loadCheTask cheTask;
	loadKaoTask kaoTask;

	/**
	 * Level the zoom buttons step from; onClick re-reads it from the map on every click before
	 * using it.
	 */
	int zoomLevel;

	/**
	 * Event labels, paired by index with the codes in values; getEventStringByValue maps a
	 * report's event subtype code to the label at the same index, so both arrays must stay the
	 * same length and order.
	 */
	private String[] keys = { "行车缓慢", "严重拥堵", "车辆起火", "碰撞追尾", "人员伤亡",
			"车辆故障", "超员超载", "道路管制" };
	/**
	 * Codes are compared case-insensitively with Report.getEventsubtype(); for example "303" sits
	 * at index 2 and yields keys[2].
	 */
	private String[] values = { "301", "302", "303", "304", "305", "306", "307",
			"308" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because init looks up every view by id and would get
		// null otherwise.
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_roadmap);
		init();
	}

	/**
	 * Builds the view state in a fixed order: map setup, one overlay per layer with its type
	 * index, the hidden bubble, the layer menu and its listeners, the map buttons, then the
	 * web-service client. The type index given to each CCTVOverItem (0 for cctv up to 10 for che)
	 * must match the branches in CCTVOverItem.onTap, or taps open the wrong record kind.
	 */
	private void init() {
		setTitle("路况地图");
		mMapView = (CNMKMapView) findViewById(R.id.cnmapView);
		mMapView.setHotPoint(false);

		rlmb = (RelativeLayout) findViewById(R.id.rlmb);
		rlmb.setOnClickListener(clickListener);
		sp = getSharedPreferences(AppConfig.Default_SharedPreferencesName, Context.MODE_PRIVATE);
		// Defaults to false, so the hint layer stays visible until the user has tapped it once.
		boolean ishowed = sp.getBoolean("ismbshow", false);
		if (ishowed)
			rlmb.setVisibility(View.GONE);
		initMap(mMapView, true);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.getController().setZoomLevel(13);

		// Each marker gets bounds equal to its intrinsic size before it is handed to an overlay;
		// the same pattern repeats for all eleven layers.
		Drawable cctvmarker = this.getResources().getDrawable(
				R.drawable.ic_map_cctv);
		cctvmarker.setBounds(0, 0, cctvmarker.getIntrinsicWidth(),
				cctvmarker.getIntrinsicHeight());
		cctvOverItem = new CCTVOverItem(cctvmarker, this, 0);

		Drawable eventmarker = this.getResources().getDrawable(
				R.drawable.ic_map_event);
		eventmarker.setBounds(0, 0, eventmarker.getIntrinsicWidth(),
				eventmarker.getIntrinsicHeight());
		eventOverItem = new CCTVOverItem(eventmarker, this, 1);

		Drawable conmarker = this.getResources().getDrawable(
				R.drawable.ic_map_con);
		conmarker.setBounds(0, 0, conmarker.getIntrinsicWidth(),
				conmarker.getIntrinsicHeight());
		conOverItem = new CCTVOverItem(conmarker, this, 2);

		Drawable vmsmarker = this.getResources().getDrawable(
				R.drawable.ic_map_vms);
		vmsmarker.setBounds(0, 0, vmsmarker.getIntrinsicWidth(),
				vmsmarker.getIntrinsicHeight());
		boardOverItem = new CCTVOverItem(vmsmarker, this, 3);

		Drawable paymarker = this.getResources().getDrawable(
				R.drawable.ic_map_pay);
		paymarker.setBounds(0, 0, paymarker.getIntrinsicWidth(),
				paymarker.getIntrinsicHeight());
		payOverItem = new CCTVOverItem(paymarker, this, 4);

		Drawable parkmarker = this.getResources().getDrawable(
				R.drawable.ic_map_park);
		parkmarker.setBounds(0, 0, parkmarker.getIntrinsicWidth(),
				parkmarker.getIntrinsicHeight());
		parkOverItem = new CCTVOverItem(parkmarker, this, 5);

		Drawable teammarker = this.getResources().getDrawable(
				R.drawable.ic_map_team);
		teammarker.setBounds(0, 0, teammarker.getIntrinsicWidth(),
				teammarker.getIntrinsicHeight());
		teamOverItem = new CCTVOverItem(teammarker, this, 6);

		Drawable reportmarker = this.getResources().getDrawable(
				R.drawable.ic_map_report);
		reportmarker.setBounds(0, 0, reportmarker.getIntrinsicWidth(),
				reportmarker.getIntrinsicHeight());
		reportOverItem = new CCTVOverItem(reportmarker, this, 7);

		Drawable hospitalmarker = this.getResources().getDrawable(
				R.drawable.ic_map_hospital);
		hospitalmarker.setBounds(0, 0, hospitalmarker.getIntrinsicWidth(),
				hospitalmarker.getIntrinsicHeight());
		hospitalOverItem = new CCTVOverItem(hospitalmarker, this, 8);

		Drawable kaomarker = this.getResources().getDrawable(R.drawable.ic_map_kao);
		kaomarker.setBounds(0, 0, kaomarker.getIntrinsicWidth(),
				kaomarker.getIntrinsicHeight());
		kaoOverItem = new CCTVOverItem(kaomarker, this, 9);

		Drawable chemarker = this.getResources().getDrawable(R.drawable.ic_map_che);
		chemarker.setBounds(0, 0, chemarker.getIntrinsicWidth(),
				chemarker.getIntrinsicHeight());
		cheOverItem = new CCTVOverItem(chemarker, this, 10);

		// The bubble is added once, with no geo point, at the top-left and then hidden; onTap
		// later moves it to the tapped point with updateViewLayout instead of adding new views.
		payView = getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(payView, CNMKMapView.newLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				CNMKMapView.LayoutParams_TOP_LEFT));
		payView.setVisibility(View.GONE);

		// 图层菜单弹窗
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.popu_mapmenu, null);
		popMenu = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Every menu toggle shares changeListener, which tells them apart by view id.
		if (v != null) {
			btn_mapmenu_cctv = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_cctv);
			btn_mapmenu_event = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_event);
			btn_mapmenu_con = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_con);
			btn_mapmenu_vms = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_vms);
			btn_mapmenu_pay = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_pay);
			btn_mapmenu_team = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_team);
			btn_mapmenu_park = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_park);
			btn_mapmenu_report = (ToggleButton) v
					.findViewById(R.id.btn_mapmenu_report);
			btnHospital = (ToggleButton) v.findViewById(R.id.btnHospital);
			btn_mapmenu_che = (ToggleButton) v.findViewById(R.id.btn_mapmenu_che);
			btn_mapmenu_kao = (ToggleButton) v.findViewById(R.id.btn_mapmenu_kao);

			progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
			progressBar2 = (ProgressBar) v.findViewById(R.id.progressBar2);
			progressBar3 = (ProgressBar) v.findViewById(R.id.progressBar3);
			progressBar4 = (ProgressBar) v.findViewById(R.id.progressBar4);
			progressBar5 = (ProgressBar) v.findViewById(R.id.progressBar5);
			progressBar6 = (ProgressBar) v.findViewById(R.id.progressBar6);
			progressBar7 = (ProgressBar) v.findViewById(R.id.progressBar7);
			progressBar8 = (ProgressBar) v.findViewById(R.id.progressBar8);
			progressBar9 = (ProgressBar) v.findViewById(R.id.progressBar9);
			progressBar10 = (ProgressBar) v.findViewById(R.id.progressBar10);
			progressBar11 = (ProgressBar) v.findViewById(R.id.progressBar11);

			btn_mapmenu_cctv
					.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_event
					.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_con.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_vms.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_pay.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_team.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_park.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_report.setOnCheckedChangeListener(changeListener);
			btnHospital.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_che.setOnCheckedChangeListener(changeListener);
			btn_mapmenu_kao.setOnCheckedChangeListener(changeListener);
		}

		btnMenu = (ToggleButton) findViewById(R.id.btnMenu);
		btnTraffic = (ToggleButton) findViewById(R.id.btnTraffic);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnZoomIn = (Button) findViewById(R.id.btnZoomIn);
		btnZoomUp = (Button) findViewById(R.id.btnZoomUp);

		// Listeners are registered before setChecked(true), so that call fires changeListener and
		// turns traffic on through the same path as a user tap.
		btnTraffic.setOnCheckedChangeListener(changeListener);
		btnMenu.setOnCheckedChangeListener(changeListener);
		btnLocation.setOnClickListener(clickListener);
		btnZoomIn.setOnClickListener(clickListener);
		btnZoomUp.setOnClickListener(clickListener);
		btnTraffic.setChecked(true);
		// Read after setZoomLevel(13) so the zoom buttons step from the level the map actually
		// accepted. Each button press reads it again from the map.
		zoomLevel = mMapView.getZoomLevel();
		// ws must exist before any layer task runs; none of the layer toggles is set checked here,
		// so their listeners fire only on user taps after init returns.
		ws = new PoiWS(this);
	}

	/**
	 * Recenters the map on each location fix, then hands the fix to the base class. Degrees are
	 * scaled by CoordScale.LV times one million and truncated to int for the integer GeoPoint
	 * constructor, whereas the marker methods use the double constructor with latitude first.
	 */
	@Override
	protected void onLocation(BDLocation location) {
		GeoPoint pt = new GeoPoint(
				(int) (location.getLatitude() * (CoordScale.LV * 1E6)),
				(int) (location.getLongitude() * (CoordScale.LV * 1E6)));
		// An exception from setCenter is dropped so that a failed recenter still lets
		// super.onLocation receive the fix.
		try {
			mMapView.getController().setCenter(pt);
		} catch (Exception e) {

		}
		super.onLocation(location);
	}

	/**
	 * Routes every toggle by view id. Apart from btnTraffic, isChecked is ignored: whether a layer
	 * is shown follows from whether its overlay is already on the map, and the menu follows
	 * popMenu.isShowing(), not the toggle's checked state.
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.btnMenu) {
				toggleMenu();
			} else if (buttonView.getId() == R.id.btnTraffic) {
				mMapView.setTraffic(isChecked);
			} else if (buttonView.getId() == R.id.btn_mapmenu_cctv) {
				loadCCTV();
			} else if (buttonView.getId() == R.id.btn_mapmenu_event) {
				loadEvent();
			} else if (buttonView.getId() == R.id.btn_mapmenu_con) {
				loadCon();
			} else if (buttonView.getId() == R.id.btn_mapmenu_vms) {
				loadBoard();
			} else if (buttonView.getId() == R.id.btn_mapmenu_pay) {
				loadPay();
			} else if (buttonView.getId() == R.id.btn_mapmenu_team) {
				loadTeam();
			} else if (buttonView.getId() == R.id.btn_mapmenu_park) {
				loadPark();
			} else if (buttonView.getId() == R.id.btn_mapmenu_report) {
				loadReport();
			} else if (buttonView.getId() == R.id.btnHospital) {
				loadHospital();
			} else if (buttonView.getId() == R.id.btn_mapmenu_kao) {
				loadKao();
			} else if (buttonView.getId() == R.id.btn_mapmenu_che) {
				loadChe();
			}
		}

	};

	/**
	 * Handles the location, zoom and hint-layer clicks.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The zoom buttons step from the map's own level, which a double tap may have changed.
			zoomLevel = mMapView.getZoomLevel();
			if (v.getId() == R.id.btnLocation) {
				startLocation();
				startBaiduLocation();
			} else if (v.getId() == R.id.btnZoomIn) {
				// btnZoomIn steps the level down by one and stops at the map's minimum with a toast.
				if (zoomLevel == mMapView.mMgr.getMapMgr().mMinScale) {
					showLongToast("已缩小到最小级别");
				} else {
					zoomLevel -= 1;
					mMapView.getController().setZoomLevel(zoomLevel);
				}
			} else if (v.getId() == R.id.btnZoomUp) {
				// btnZoomUp steps the level up by one until getMaxZoomLevel; for example a press
				// at 13 sets 14, and a press at the maximum only shows a toast.
				if (zoomLevel == mMapView.getMaxZoomLevel()) {
					showLongToast("已放大到最大级别");
				} else {
					zoomLevel += 1;
					mMapView.getController().setZoomLevel(zoomLevel);
				}
			} else if (v.getId() == R.id.rlmb) {
				// The hint is hidden at once and the flag is written with commit(), which stores
				// it synchronously, so the next init reads true and keeps the hint hidden.
				rlmb.setVisibility(View.GONE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("ismbshow", true);
				editor.commit();
			}
		}
	};

	/**
	 * Scans values in order, ignoring case, and returns the label at the same index in keys, or an
	 * empty string when the code is unknown or null; for example "305" matches values[4] and
	 * returns keys[4].
	 */
	private String getEventStringByValue(String value) {
		String retString = "";
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value)) {
				retString = keys[i];
				break;
			}
		}
		return retString;
	}

	/**
	 * This lookup and the similar ones below scan their cached list in order and return the first
	 * record whose id matches ignoring case, or null. Each assumes its list is non-null, which
	 * holds because onTap fires only for a layer whose overlay was added, and set...Marker adds it
	 * only when the list is non-null.
	 */
	private QuickPayPoint getPayById(String id) {
		QuickPayPoint place = null;
		for (int i = 0; i < paylist.size(); i++) {
			QuickPayPoint temp = paylist.get(i);
			if (temp.getId().equalsIgnoreCase(id)) {
				place = temp;
				break;
			}
		}
		return place;
	}

	private QuickPayPoint getParkById(String id) {
		QuickPayPoint place = null;
		for (int i = 0; i < parkList.size(); i++) {
			QuickPayPoint temp = parkList.get(i);
			if (temp.getId().equalsIgnoreCase(id)) {
				place = temp;
				break;
			}
		}
		return place;
	}

	private QuickPayPoint getHospitalById(String id) {
		QuickPayPoint place = null;
		for (int i = 0; i < hospitalList.size(); i++) {
			QuickPayPoint temp = hospitalList.get(i);
			if (temp.getId().equalsIgnoreCase(id)) {
				place = temp;
				break;
			}
		}
		return place;
	}

	private QuickPayPoint getKaoById(String id) {
		QuickPayPoint place = null;
		for (int i = 0; i < kaoList.size(); i++) {
			QuickPayPoint temp = kaoList.get(i);
			if (temp.getId().equalsIgnoreCase(id)) {
				place = temp;
				break;
			}
		}
		return place;
	}

	private QuickPayPoint getCheById(String id) {
		QuickPayPoint place = null;
		for (int i = 0; i < cheList.size(); i++) {
			QuickPayPoint temp = cheList.get(i);
			if (temp.getId().equalsIgnoreCase(id)) {
				place = temp;
				break;
			}
		}
		return place;
	}

	/**
	 * Team markers carry the detachment name, not an id, as their title, so this lookup matches by
	 * name; with duplicate names the first record wins, and since loadTeamTask appends brigades
	 * before squads, a brigade hides a squad of the same name.
	 */
	private Detachment getDetachmentByName(String name) {
		Detachment detachment = null;
		for (int i = 0; i < detachmentList.size(); i++) {
			Detachment temp = detachmentList.get(i);
			if (temp.getName().equalsIgnoreCase(name)) {
				detachment = temp;
				break;
			}
		}
		return detachment;
	}

	/**
	 * Reports are keyed by reportid, the same value setReportMarker gives each marker as its
	 * title.
	 */
	private Report getReportById(String id) {
		Report report = null;
		for (int i = 0; i < reportList.size(); i++) {
			Report temp = reportList.get(i);
			if (temp.getReportid().equalsIgnoreCase(id)) {
				report = temp;
				break;
			}
		}
		return report;
	}

	/**
	 * Camera and board lookups both match on poiid but search different lists, so equal poiids in
	 * the two layers never resolve to each other's record.
	 */
	private Vms getCCTVById(String id) {
		Vms vms = null;
		for (int i = 0; i < cctvList.size(); i++) {
			Vms temp = cctvList.get(i);
			if (temp.getPoiid().equalsIgnoreCase(id)) {
				vms = temp;
				break;
			}
		}
		return vms;
	}

	private Vms getBoardById(String id) {
		Vms vms = null;
		for (int i = 0; i < boardList.size(); i++) {
			Vms temp = boardList.get(i);
			if (temp.getPoiid().equalsIgnoreCase(id)) {
				vms = temp;
				break;
			}
		}
		return vms;
	}

	/**
	 * Event and construction records are both Message objects keyed by messagepid, but each lookup
	 * searches only its own list.
	 */
	private Message getEventById(String id) {
		Message message = null;
		for (int i = 0; i < eventList.size(); i++) {
			Message temp = eventList.get(i);
			if (temp.getMessagepid().equalsIgnoreCase(id)) {
				message = temp;
				break;
			}
		}
		return message;
	}

	private Message getConById(String id) {
		Message message = null;
		for (int i = 0; i < conList.size(); i++) {
			Message temp = conList.get(i);
			if (temp.getMessagepid().equalsIgnoreCase(id)) {
				message = temp;
				break;
			}
		}
		return message;
	}

	/**
	 * Opens or closes the layer menu according to whether it is currently showing.
	 */
	private void toggleMenu() {
		if (popMenu.isShowing())
			closePopMenu();
		else
			showMenu();
	}

	/**
	 * Shows the menu with the custom animation, offset from the screen center. The vertical offset
	 * is half the screen height minus 190 dp and the horizontal one is minus 100 dp; for example,
	 * on a 1920-pixel-high screen where 190 dp converts to 570 px, h = 960 - 570 = 390.
	 */
	private void showMenu() {
		popMenu.setAnimationStyle(R.style.baseCustomDialog);
		int h = DensityHelper.getScreenHeight(this) / 2
				- DensityHelper.dip2px(this, 190);
		popMenu.showAtLocation(btnMenu, Gravity.CENTER,
				-DensityHelper.dip2px(this, 100), h);
	}

	private void closePopMenu() {
		popMenu.dismiss();
	}

	/**
	 * One overlay class serves all eleven layers, and the type passed to the constructor picks the
	 * onTap branch. Items live in mGeoList and reach the base overlay through size() and
	 * createItem(i).
	 */
	class CCTVOverItem extends CNMKItemizedOverlay {
		private List<CNMKOverlayItem> mGeoList = new ArrayList<CNMKOverlayItem>();
		private Drawable marker;
		private Context mContext;
		private int type;

		public CCTVOverItem(Drawable marker, Context context, int which) {
			// The base overlay receives the marker after boundCenterBottom, while the drawable
			// itself is kept in marker for draw.
			super(boundCenterBottom(marker));
			type = which;
			this.marker = marker;
			this.mContext = context;
		}

		/**
		 * populate() makes the base class re-read size() and createItem, so it runs after every
		 * add; adding n markers therefore populates n times.
		 */
		public void addItem(CNMKOverlayItem item) {
			mGeoList.add(item);
			populate();
		}

		/** Empties the layer, so that showing it again builds each marker once. */
		public void clearItems() {
			mGeoList.clear();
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

		/**
		 * A tap is resolved by looking the marker's title up in this layer's list, since each
		 * set...Marker stores the record's id (or name, for teams) as the title. A record that is
		 * not found is ignored, and true is returned in every case, so the tap counts as handled
		 * even when nothing opens.
		 */
		@Override
		protected boolean onTap(int i) {
			CNMKOverlayItem overItem = getItem(i);
			if (overItem != null) {
				if (type == 0) {
					Vms vms = getCCTVById(overItem.getTitle());
					if (vms != null) {
						// Camera records open RoadMapDialog in mode 1; boards below use mode 2
						// with the same dialog field.
						cctvDialog = new RoadMapDialog(RoadMapActivity.this,
								R.style.roadmapdialog, 1, vms);
						cctvDialog.show();
					}
				} else if (type == 1) {
					Message message = getEventById(overItem.getTitle());
					if (message != null) {
						// The shared bubble is anchored bottom-center on the tapped point and
						// shown, and its three text views are reused; events show only the message
						// body, so address and phone are hidden.
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvAddress.setVisibility(View.GONE);
						tvPhone.setVisibility(View.GONE);
						tvName.setText(message.getMessagebody());
					}
				} else if (type == 2) {
					Message message = getConById(overItem.getTitle());
					if (message != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						// Construction shows the body and the remark but no phone; each visibility
						// is set explicitly because an earlier tap on another layer may have
						// hidden that view.
						tvPhone.setVisibility(View.GONE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						tvName.setText(message.getMessagebody());
						tvAddress.setText(message.getRemark());
					}
				} else if (type == 3) {
					Vms vms = getBoardById(overItem.getTitle());
					if (vms != null) {
						// Clearing the road name changes the cached Vms itself, so it stays blank
						// for later taps and for any other reader of boardList.
						vms.setRoadname("");
						cctvDialog = new RoadMapDialog(RoadMapActivity.this,
								R.style.roadmapdialog, 2, vms);
						cctvDialog.show();
					}
				} else if (type == 4) {
					// pay is final so the phone click listener can capture it; each tap replaces
					// that listener with one for the newly tapped record.
					final QuickPayPoint pay = getPayById(overItem.getTitle());
					if (pay != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvPhone.setVisibility(View.VISIBLE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						tvName.setText(pay.getName());
						tvAddress.setText("地址：" + pay.getAddress());
						tvPhone.setText("电话：" + pay.getPhone());
						tvPhone.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonMethod.CallPhone(mContext, pay.getPhone());
							}
						});
					}
				} else if (type == 5) {
					final QuickPayPoint pay = getParkById(overItem.getTitle());
					if (pay != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvPhone.setVisibility(View.VISIBLE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						tvName.setText(pay.getName());
						tvAddress.setText("地址：" + pay.getAddress());
						tvPhone.setText("电话：" + pay.getPhone());
						tvPhone.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonMethod.CallPhone(mContext, pay.getPhone());
							}
						});
					}
				} else if (type == 6) {
					final Detachment detachment = getDetachmentByName(overItem
							.getTitle());
					if (detachment != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvPhone.setVisibility(View.VISIBLE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);

						// The region is put in front of the name when it is present and not the
						// placeholder string; for example region R and name N display as RN.
						if (detachment.getRegion() != null && detachment.getRegion() != ""
								&& !detachment.getRegion().trim().equalsIgnoreCase("无"))
							tvName.setText(detachment.getRegion() + detachment.getName());
						else
							tvName.setText(detachment.getName());

						tvAddress.setText("地址：" + detachment.getAddress());
						tvPhone.setText("电话：" + detachment.getPhone());

						// An empty or placeholder phone hides the phone line, overriding the
						// VISIBLE set above, so this check must come after it.
						if (detachment.getPhone().equals("")
								|| detachment.getPhone().equals("无"))
							tvPhone.setVisibility(View.GONE);
						else
							tvPhone.setVisibility(View.VISIBLE);

						tvPhone.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonMethod.CallPhone(mContext, detachment.getPhone());
							}
						});
					}
				} else if (type == 7) {
					final Report report = getReportById(overItem.getTitle());
					if (report != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvPhone.setVisibility(View.GONE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						// The title is the label for the report's event subtype code, and it is
						// empty when the code is not one of the eight in values.
						tvName.setText(getEventStringByValue(report
								.getEventsubtype()));
						tvAddress.setText("地址：" + report.getOccplace());
					}
				} else if (type == 8) {
					final QuickPayPoint pay = getHospitalById(overItem
							.getTitle());
					if (pay != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvPhone.setVisibility(View.VISIBLE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						tvName.setText(pay.getName());
						tvAddress.setText("地址：" + pay.getAddress());
						tvPhone.setText("电话：" + pay.getPhone());
						tvPhone.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonMethod.CallPhone(mContext, pay.getPhone());
							}
						});
					}
				} else if (type == 9) {
					final QuickPayPoint pay = getKaoById(overItem.getTitle());
					if (pay != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvPhone.setVisibility(View.VISIBLE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						tvName.setText(pay.getName());
						tvAddress.setText("地址：" + pay.getAddress());
						tvPhone.setText("电话：" + pay.getPhone());
						tvPhone.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonMethod.CallPhone(mContext, pay.getPhone());
							}
						});
					}
				} else if (type == 10) {
					final QuickPayPoint pay = getCheById(overItem.getTitle());
					if (pay != null) {
						GeoPoint pt = overItem.getPoint();
						mMapView.updateViewLayout(payView,
								CNMKMapView.newLayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT, pt,
										CNMKMapView.LayoutParams_BOTTOM_CENTER));
						payView.setVisibility(View.VISIBLE);
						TextView tvName = (TextView) payView
								.findViewById(R.id.tvName);
						TextView tvAddress = (TextView) payView
								.findViewById(R.id.tvAddress);
						TextView tvPhone = (TextView) payView
								.findViewById(R.id.tvPhone);
						tvPhone.setVisibility(View.VISIBLE);
						tvAddress.setVisibility(View.VISIBLE);
						tvName.setVisibility(View.VISIBLE);
						tvName.setText(pay.getName());
						tvAddress.setText("地址：" + pay.getAddress());
						tvPhone.setText("电话：" + pay.getPhone());
						tvPhone.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonMethod.CallPhone(mContext, pay.getPhone());
							}
						});
					}
				}
			}
			return true;
		}

		/**
		 * Any map tap that reaches this overlay hides the bubble before the base class handles the
		 * tap.
		 */
		@Override
		public boolean onTap(GeoPoint point, CNMKMapView mapView) {
			if (payView != null)
				payView.setVisibility(View.GONE);
			return super.onTap(point, mapView);
		}

	}

	/**
	 * Each load method shows the layer from cache when its list is non-null, and otherwise starts
	 * a fresh task. A task still RUNNING is cancelled first, and a cancelled AsyncTask skips
	 * onPostExecute, so only the newest task draws markers; the same pattern repeats for every
	 * layer below.
	 */
	private void loadReport() {
		if (reportList == null) {
			if (reportTask != null
					&& reportTask.getStatus() == AsyncTask.Status.RUNNING) {
				reportTask.cancel(true);
			}
			reportTask = new loadReportTask();
			reportTask.execute("");
		} else {
			setReportMarker();
		}
	}

	private void loadHospital() {
		if (hospitalList == null) {
			if (hospitalTask != null
					&& hospitalTask.getStatus() == AsyncTask.Status.RUNNING) {
				hospitalTask.cancel(true);
			}
			hospitalTask = new loadHospitalTask();
			hospitalTask.execute("");
		} else {
			setHopitalMarker();
		}
	}

	private void loadKao() {
		if (kaoList == null) {
			if (kaoTask != null
					&& kaoTask.getStatus() == AsyncTask.Status.RUNNING) {
				kaoTask.cancel(true);
			}
			kaoTask = new loadKaoTask();
			kaoTask.execute("");
		} else {
			setKaoMarker();
		}
	}

	private void loadChe() {
		if (cheList == null) {
			if (cheTask != null
					&& cheTask.getStatus() == AsyncTask.Status.RUNNING) {
				cheTask.cancel(true);
			}
			cheTask = new loadCheTask();
			cheTask.execute("");
		} else {
			setCheMarker();
		}
	}

	private void loadCCTV() {
		if (cctvList == null) {
			if (cctvTask != null
					&& cctvTask.getStatus() == AsyncTask.Status.RUNNING) {
				cctvTask.cancel(true);
			}
			cctvTask = new LoadCCTVTask();
			cctvTask.execute("");
		} else {
			setCCTVMarker();
		}
	}

	private void loadEvent() {
		if (eventList == null) {
			if (eventTask != null
					&& eventTask.getStatus() == AsyncTask.Status.RUNNING) {
				eventTask.cancel(true);
			}
			eventTask = new LoadEventTask();
			eventTask.execute("");
		} else {
			setEventMarker();
		}
	}

	private void loadCon() {
		if (conList == null) {
			if (conTask != null
					&& conTask.getStatus() == AsyncTask.Status.RUNNING) {
				conTask.cancel(true);
			}
			conTask = new LoadPlanTask();
			conTask.execute("");
		} else {
			setConMarker();
		}
	}

	private void loadBoard() {
		if (boardList == null) {
			if (boardTask != null
					&& boardTask.getStatus() == AsyncTask.Status.RUNNING) {
				boardTask.cancel(true);
			}
			boardTask = new LoadBoardTask();
			boardTask.execute("");
		} else {
			setBoardMarker();
		}
	}

	private void loadPay() {
		if (paylist == null) {
			if (payTask != null
					&& payTask.getStatus() == AsyncTask.Status.RUNNING) {
				payTask.cancel(true);
			}
			payTask = new LoadPayTask();
			payTask.execute("");
		} else {
			setPayMarker();
		}
	}

	private void loadPark() {
		if (parkList == null) {
			if (parkTask != null
					&& parkTask.getStatus() == AsyncTask.Status.RUNNING) {
				parkTask.cancel(true);
			}
			parkTask = new loadParkTask();
			parkTask.execute("");
		} else {
			setParkMarker();
		}
	}

	/**
	 * loadTeamTask always hands onPostExecute a non-null list, so once it completes, every later
	 * toggle goes straight to setTeamMarker.
	 */
	private void loadTeam() {
		if (detachmentList == null) {
			if (teamTask != null
					&& teamTask.getStatus() == AsyncTask.Status.RUNNING) {
				teamTask.cancel(true);
			}
			teamTask = new loadTeamTask();
			teamTask.execute("");
		} else {
			setTeamMarker();
		}
	}

	/**
	 * Fetches the device's liked cameras and then all cameras, and marks each camera liked or not.
	 * cctvList is assigned here on the background thread, and onPostExecute tests that field
	 * rather than its argument.
	 */
	class LoadCCTVTask extends AsyncTask<String, String, List<Vms>> {
		@Override
		protected List<Vms> doInBackground(String... params) {
			String totaldeviceid = CommonMethod
					.getAppSysDeviceUID(RoadMapActivity.this);
			JSONObject likedcamera = ws.fetchCameraLiked(totaldeviceid);
			JSONObject cameraObject = ws.fetchAllCamera();
			List<Vms> likedList = null;
			if (JsonUtil.GetJsonStatu(likedcamera)) {
				likedList = JsonTransfer.fromJson(likedcamera,
						new TypeToken<List<Vms>>() {
						}.getType());
			}
			if (JsonUtil.GetJsonStatu(cameraObject)) {
				cctvList = JsonTransfer.fromJson(cameraObject,
						new TypeToken<List<Vms>>() {
						}.getType());
				// Liked flags are rewritten only when the liked list parsed; otherwise each camera
				// keeps the islike that came from the server. For example, liked poiids {A} and
				// cameras {A, B} give A "1" and B "0". The nested loop costs cameras times liked
				// comparisons.
				if (likedList != null) {
					for (Vms camera : cctvList) {
						String islike = "0";
						for (Vms liked : likedList) {
							if (liked.getPoiid().equals(camera.getPoiid())) {
								islike = "1";
								break;
							}
						}
						camera.setIslike(islike);
					}
				}
			}
			// Still null here when the camera call failed, because loadCCTV starts this task only
			// while cctvList is null.
			return cctvList;
		}

		@Override
		protected void onPostExecute(List<Vms> result) {
			super.onPostExecute(result);
			// The toggle is restored and its spinner hidden whatever the outcome; a null list
			// brings the network toast, and the next toggle retries the fetch.
			btn_mapmenu_cctv.setVisibility(View.VISIBLE);
			progressBar1.setVisibility(View.GONE);
			if (cctvList != null) {
				setCCTVMarker();
			} else
				showLongToast("请检查网络");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// While loading, the toggle is made INVISIBLE, which keeps its space in the layout,
			// and progressBar1 shows in its place.
			btn_mapmenu_cctv.setVisibility(View.INVISIBLE);
			progressBar1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The event and plan tasks build a fresh MessageWS on each run instead of using ws.
	 */
	class LoadEventTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			MessageWS messageWS = new MessageWS(RoadMapActivity.this);
			return messageWS.fetchEvents();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			btn_mapmenu_event.setVisibility(View.VISIBLE);
			progressBar2.setVisibility(View.GONE);
			// Three outcomes: a good status parses into eventList and shows the markers, a null
			// result brings the timeout toast, and an error object shows the server's msg. Only
			// the first sets the list, so either failure leaves eventList null and the next toggle
			// retries.
			if (JsonUtil.GetJsonStatu(result)) {
				eventList = JsonTransfer.fromJson(result,
						new TypeToken<List<Message>>() {
						}.getType());
				setEventMarker();
			} else if (result == null)
				showLongToast("连接超时，请重试");
			else
				showLongToast(JsonUtil.GetString(result, "msg"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btn_mapmenu_event.setVisibility(View.INVISIBLE);
			progressBar2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same three-way result handling as LoadEventTask, using ws and filling paylist for the pay
	 * layer.
	 */
	class LoadPayTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchKuaipei();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			btn_mapmenu_pay.setVisibility(View.VISIBLE);
			progressBar5.setVisibility(View.GONE);
			if (JsonUtil.GetJsonStatu(result)) {
				paylist = JsonTransfer.fromJson(result,
						new TypeToken<List<QuickPayPoint>>() {
						}.getType());
				setPayMarker();
			} else if (result == null)
				showLongToast("连接超时，请重试");
			else
				showLongToast(JsonUtil.GetString(result, "msg"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btn_mapmenu_pay.setVisibility(View.INVISIBLE);
			progressBar5.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills conList, the construction layer, with the same three-way result handling as
	 * LoadEventTask.
	 */
	class LoadPlanTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			MessageWS messageWS = new MessageWS(RoadMapActivity.this);
			return messageWS.fetchTraffPlan();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			btn_mapmenu_con.setVisibility(View.VISIBLE);
			progressBar3.setVisibility(View.GONE);
			if (JsonUtil.GetJsonStatu(result)) {
				conList = JsonTransfer.fromJson(result,
						new TypeToken<List<Message>>() {
						}.getType());
				setConMarker();
			} else if (result == null)
				showLongToast("连接超时，请重试");
			else
				showLongToast(JsonUtil.GetString(result, "msg"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btn_mapmenu_con.setVisibility(View.INVISIBLE);
			progressBar3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the camera task, the liked list is fetched and parsed before the full board list is
	 * requested.
	 */
	class LoadBoardTask extends AsyncTask<String, String, List<Vms>> {
		@Override
		protected List<Vms> doInBackground(String... params) {
			String totaldeviceid = CommonMethod
					.getAppSysDeviceUID(RoadMapActivity.this);
			JSONObject likeObject = ws.fetchBoardLiked(totaldeviceid);
			List<Vms> likedList = null;
			if (JsonUtil.GetJsonStatu(likeObject)) {
				likedList = JsonTransfer.fromJson(likeObject,
						new TypeToken<List<Vms>>() {
						}.getType());
			}
			JSONObject object = ws.fetchAllBoard();
			if (JsonUtil.GetJsonStatu(object)) {
				boardList = JsonTransfer.fromJson(object,
						new TypeToken<List<Vms>>() {
						}.getType());
				// Same liked marking as for cameras, but poiids are compared ignoring case, so
				// "ab" and "AB" count as the same board.
				if (likedList != null) {
					for (Vms board : boardList) {
						String islike = "0";
						for (Vms liked : likedList) {
							if (liked.getPoiid()
									.equalsIgnoreCase(board.getPoiid())) {
								islike = "1";
								break;
							}
						}
						board.setIslike(islike);
					}
				}
			}
			return boardList;
		}

		@Override
		protected void onPostExecute(List<Vms> result) {
			super.onPostExecute(result);
			btn_mapmenu_vms.setVisibility(View.VISIBLE);
			progressBar4.setVisibility(View.GONE);
			if (boardList != null)
				setBoardMarker();
			else
				showLongToast("请检查网络");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btn_mapmenu_vms.setVisibility(View.INVISIBLE);
			progressBar4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each set...Marker toggles its layer. If the overlay is absent, it is emptied, refilled with
	 * one item per record titled with the record's id, the map is centered on the first record,
	 * and the overlay is added only when it has items, otherwise a no-data toast shows. If it is
	 * present, it is removed.
	 */
	private void setBoardMarker() {
		if (boardList != null) {
			if (!mMapView.getOverlays().contains(boardOverItem)) {
				boardOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < boardList.size(); i++) {
					Vms vms = boardList.get(i);
					double lon = ObjectHelper
							.Convert2Double(vms.getLongitude());
					double lat = ObjectHelper.Convert2Double(vms.getLatitude());
					// Coordinates go through ObjectHelper.Convert2Double and into the double
					// GeoPoint constructor, latitude first.
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							vms.getPoiid(), "");
					boardOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				// With an empty list firstPoint stays null and the map is not moved.
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (boardOverItem.size() > 0) {
					mMapView.getOverlays().add(boardOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无诱导板数据");
			} else {
				// Only the overlay is removed; a bubble opened from another layer stays up, since
				// board taps never use it.
				mMapView.getOverlays().remove(boardOverItem);
				mMapView.invalidate();
			}
		}
	}

	/**
	 * Construction markers are keyed by messagepid, like events, but in their own overlay, so both
	 * layers can be shown together.
	 */
	private void setConMarker() {
		if (conList != null) {
			if (!mMapView.getOverlays().contains(conOverItem)) {
				conOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < conList.size(); i++) {
					Message message = conList.get(i);
					double lon = ObjectHelper
							.Convert2Double(message.getLongitude());
					double lat = ObjectHelper.Convert2Double(message.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							message.getMessagepid(), "");
					conOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (conOverItem.size() > 0) {
					mMapView.getOverlays().add(conOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无施工数据");
			} else {
				// Removing any bubble layer also hides the shared bubble, even if it was opened
				// from a different layer.
				mMapView.getOverlays().remove(conOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	private void setEventMarker() {
		if (eventList != null) {
			if (!mMapView.getOverlays().contains(eventOverItem)) {
				eventOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < eventList.size(); i++) {
					Message message = eventList.get(i);
					double lon = ObjectHelper
							.Convert2Double(message.getLongitude());
					double lat = ObjectHelper.Convert2Double(message.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							message.getMessagepid(), "");
					eventOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (eventOverItem.size() > 0) {
					mMapView.getOverlays().add(eventOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无事件数据");
			} else {
				mMapView.getOverlays().remove(eventOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * As with boards, hiding cameras leaves payView as it is, because camera taps open a dialog.
	 */
	private void setCCTVMarker() {
		if (cctvList != null) {
			if (!mMapView.getOverlays().contains(cctvOverItem)) {
				cctvOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < cctvList.size(); i++) {
					Vms vms = cctvList.get(i);
					double lon = ObjectHelper
							.Convert2Double(vms.getLongitude());
					double lat = ObjectHelper.Convert2Double(vms.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							vms.getPoiid(), "");
					cctvOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (cctvOverItem.size() > 0) {
					mMapView.getOverlays().add(cctvOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无实景图片数据");
			} else {
				mMapView.getOverlays().remove(cctvOverItem);
				mMapView.invalidate();
			}
		}
	}

	/**
	 * Pay markers carry QuickPayPoint ids; the park, kao, che and hospital layers use the same
	 * record type and id field.
	 */
	private void setPayMarker() {
		if (paylist != null) {
			if (!mMapView.getOverlays().contains(payOverItem)) {
				payOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < paylist.size(); i++) {
					QuickPayPoint place = paylist.get(i);
					double lon = ObjectHelper
							.Convert2Double(place.getLongitude());
					double lat = ObjectHelper.Convert2Double(place.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							place.getId(), "");
					payOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (payOverItem.size() > 0) {
					mMapView.getOverlays().add(payOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无快处快赔点数据");
			} else {
				mMapView.getOverlays().remove(payOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	private void setParkMarker() {
		if (parkList != null) {
			if (!mMapView.getOverlays().contains(parkOverItem)) {
				parkOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < parkList.size(); i++) {
					QuickPayPoint place = parkList.get(i);
					double lon = ObjectHelper
							.Convert2Double(place.getLongitude());
					double lat = ObjectHelper.Convert2Double(place.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							place.getId(), "");
					parkOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (parkOverItem.size() > 0) {
					mMapView.getOverlays().add(parkOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无处罚停车场数据");
			} else {
				mMapView.getOverlays().remove(parkOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Titles are detachment names, because getDetachmentByName resolves team taps by name.
	 */
	private void setTeamMarker() {
		if (detachmentList != null) {
			if (!mMapView.getOverlays().contains(teamOverItem)) {
				teamOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < detachmentList.size(); i++) {
					Detachment detachment = detachmentList.get(i);
					double lon = ObjectHelper
							.Convert2Double(detachment.getLongitude());
					double lat = ObjectHelper.Convert2Double(detachment.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							detachment.getName(), "");
					teamOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (teamOverItem.size() > 0) {
					mMapView.getOverlays().add(teamOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无大队中队数据");
			} else {
				mMapView.getOverlays().remove(teamOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Report markers are titled with reportid, matching getReportById.
	 */
	private void setReportMarker() {
		if (reportList != null) {
			if (!mMapView.getOverlays().contains(reportOverItem)) {
				reportOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < reportList.size(); i++) {
					Report report = reportList.get(i);
					double lon = ObjectHelper
							.Convert2Double(report.getLongitude());
					double lat = ObjectHelper.Convert2Double(report.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							report.getReportid(), "");
					reportOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (reportOverItem.size() > 0) {
					mMapView.getOverlays().add(reportOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无用户报料数据");
			} else {
				mMapView.getOverlays().remove(reportOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	private void setKaoMarker() {
		if (kaoList != null) {
			if (!mMapView.getOverlays().contains(kaoOverItem)) {
				kaoOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < kaoList.size(); i++) {
					QuickPayPoint place = kaoList.get(i);
					double lon = ObjectHelper
							.Convert2Double(place.getLongitude());
					double lat = ObjectHelper.Convert2Double(place.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							place.getId(), "");
					kaoOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (kaoOverItem.size() > 0) {
					mMapView.getOverlays().add(kaoOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无驾考考场数据");
			} else {
				mMapView.getOverlays().remove(kaoOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	private void setCheMarker() {
		if (cheList != null) {
			if (!mMapView.getOverlays().contains(cheOverItem)) {
				cheOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < cheList.size(); i++) {
					QuickPayPoint place = cheList.get(i);
					double lon = ObjectHelper
							.Convert2Double(place.getLongitude());
					double lat = ObjectHelper.Convert2Double(place.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							place.getId(), "");
					cheOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (cheOverItem.size() > 0) {
					mMapView.getOverlays().add(cheOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无车管所数据");
			} else {
				mMapView.getOverlays().remove(cheOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	private void setHopitalMarker() {
		if (hospitalList != null) {
			if (!mMapView.getOverlays().contains(hospitalOverItem)) {
				hospitalOverItem.clearItems();
				GeoPoint pt = null;
				GeoPoint firstPoint = null;
				for (int i = 0; i < hospitalList.size(); i++) {
					QuickPayPoint place = hospitalList.get(i);
					double lon = ObjectHelper
							.Convert2Double(place.getLongitude());
					double lat = ObjectHelper.Convert2Double(place.getLatitude());
					pt = new GeoPoint(lat, lon);
					CNMKOverlayItem item = new CNMKOverlayItem(pt,
							place.getId(), "");
					hospitalOverItem.addItem(item);
					if (i == 0)
						firstPoint = pt;
				}
				if (firstPoint != null)
					mMapView.getController().setCenter(firstPoint);
				if (hospitalOverItem.size() > 0) {
					mMapView.getOverlays().add(hospitalOverItem);
					mMapView.invalidate();
				} else
					showLongToast("暂无体检医院数据");
			} else {
				mMapView.getOverlays().remove(hospitalOverItem);
				mMapView.invalidate();
				if (payView != null)
					payView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On failure the server's msg is shown through DialogHelper instead of showLongToast, and
	 * parkList stays null, so the next toggle fetches again.
	 */
	class loadParkTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			// Uses ws, so init must have completed before this task runs.
			return ws.fetchStop();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			progressBar6.setVisibility(View.GONE);
			btn_mapmenu_park.setVisibility(View.VISIBLE);
			if (JsonUtil.GetJsonStatu(result)) {
				parkList = JsonTransfer.fromJson(result,
						new TypeToken<List<QuickPayPoint>>() {
						}.getType());
				setParkMarker();
			} else {
				DialogHelper.showTost(RoadMapActivity.this,
						JsonUtil.GetString(result, "msg"));
			}

		}

		@Override
		protected void onPreExecute() {
			progressBar6.setVisibility(View.VISIBLE);
			btn_mapmenu_park.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

	}

	/**
	 * Parses the response with no status check; whatever fromJson returns becomes reportList, and
	 * setReportMarker does nothing when that is null, so the next toggle fetches again.
	 */
	class loadReportTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchUserReport();
		}

		@Override
		protected void onPostExecute(JSONObject ret) {

			progressBar7.setVisibility(View.GONE);
			btn_mapmenu_report.setVisibility(View.VISIBLE);
			reportList = JsonTransfer.fromJson(ret,
					new TypeToken<List<Report>>() {
					}.getType());
			setReportMarker();
		}

		@Override
		protected void onPreExecute() {
			progressBar7.setVisibility(View.VISIBLE);
			btn_mapmenu_report.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
	}

	/**
	 * Merges brigadeResult and squadResult into one list, brigades first; either call may fail
	 * alone and the other's records still show. When both fail, the result is an empty, non-null
	 * list, so setTeamMarker shows its no-data toast.
	 */
	class loadTeamTask extends AsyncTask<String, String, List<Detachment>> {
		@Override
		protected List<Detachment> doInBackground(String... params) {
			JSONObject brigadeResult = ws.fetchDadui();
			JSONObject squadResult = ws.fetchALLZhongdui();
			List<Detachment> detachments = new ArrayList<Detachment>();
			if (JsonUtil.GetJsonStatu(brigadeResult)) {
				List<Detachment> brigades = JsonTransfer.fromJson(brigadeResult,
						new TypeToken<List<Detachment>>() {
						}.getType());
				detachments.addAll(brigades);
			}
			if (JsonUtil.GetJsonStatu(squadResult)) {
				List<Detachment> squads = JsonTransfer.fromJson(squadResult,
						new TypeToken<List<Detachment>>() {
						}.getType());
				detachments.addAll(squads);
			}
			return detachments;
		}

		@Override
		protected void onPostExecute(List<Detachment> ret) {
			progressBar8.setVisibility(View.GONE);
			btn_mapmenu_team.setVisibility(View.VISIBLE);
			// Assigned on the UI thread, unlike the camera and board lists, which their tasks set
			// in doInBackground.
			detachmentList = ret;
			setTeamMarker();
		}

		@Override
		protected void onPreExecute() {
			progressBar8.setVisibility(View.VISIBLE);
			btn_mapmenu_team.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
	}

	/**
	 * The hospital, kao and che tasks follow loadReportTask: no status check, and their
	 * set...Marker ignores a null list.
	 */
	class loadHospitalTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchHospital();
		}

		@Override
		protected void onPostExecute(JSONObject ret) {

			progressBar9.setVisibility(View.GONE);
			btnHospital.setVisibility(View.VISIBLE);
			hospitalList = JsonTransfer.fromJson(ret,
					new TypeToken<List<QuickPayPoint>>() {
					}.getType());
			setHopitalMarker();
		}

		@Override
		protected void onPreExecute() {
			progressBar9.setVisibility(View.VISIBLE);
			btnHospital.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
	}

	/**
	 * progressBar11 belongs to the kao toggle, while the che task below uses progressBar10.
	 */
	class loadKaoTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchJkkc();
		}

		@Override
		protected void onPostExecute(JSONObject ret) {

			progressBar11.setVisibility(View.GONE);
			btn_mapmenu_kao.setVisibility(View.VISIBLE);
			kaoList = JsonTransfer.fromJson(ret,
					new TypeToken<List<QuickPayPoint>>() {
					}.getType());
			setKaoMarker();
		}

		@Override
		protected void onPreExecute() {
			progressBar11.setVisibility(View.VISIBLE);
			btn_mapmenu_kao.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
	}

	/**
	 * Fills cheList from fetchCgs with the same unchecked parse as the hospital and kao tasks.
	 */
	class loadCheTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchCgs();
		}

		@Override
		protected void onPostExecute(JSONObject ret) {

			progressBar10.setVisibility(View.GONE);
			btn_mapmenu_che.setVisibility(View.VISIBLE);
			cheList = JsonTransfer.fromJson(ret,
					new TypeToken<List<QuickPayPoint>>() {
					}.getType());
			setCheMarker();
		}

		@Override
		protected void onPreExecute() {
			progressBar10.setVisibility(View.VISIBLE);
			btn_mapmenu_che.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
	}
}
