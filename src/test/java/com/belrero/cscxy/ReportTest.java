/*
 * Drives the report form, BaoLiaoActivity, under Robolectric against the StandInServer that
 * StandIn.start returns before each test, with fine-location permission granted and the shadowed
 * GPS provider enabled. The first test fills a crash report, answers the photo picker with
 * registered bytes and checks each field the server recorded. The second goes through the form's
 * own refusals, then the server's refusal while no fix exists, then a success once a fix is
 * simulated. Both read reports from the end of the server's list, so they rely on reports being
 * appended in submission order.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Holds what the app uploads; tests read server.reports.reports, a list of field maps in which
	 * a new report appears last.
	 */
	private StandInServer server;
	/**
	 * Shadow of the system LocationManager; a test either presets a last known fix or simulates a
	 * new one through it.
	 */
	private ShadowLocationManager gps;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Granted before any activity is built, so the form starts with location permission
		// already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// fix() names the GPS provider, so that provider is enabled to match.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Stamped with the current time; without setTime the fix would carry time zero.
	 */
	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void crashReportGoesWithPhotoAndPosition() {
		// Preset before the activity is built, so the fix is already the last known location when
		// the form starts.
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(28.2281, 112.9388));
		BaoLiaoActivity form = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		// The kind is chosen before the subtype; spinner position 3 is what the server must record
		// as eventsubtype "304".
		form.findViewById(R.id.rbTrafficCrash).performClick();
		((Spinner) form.findViewById(R.id.spSubtype)).setSelection(3);
		type(form, R.id.etPlace, "五一大道与芙蓉路口");
		type(form, R.id.etPhone, "13800000000");
		type(form, R.id.etRemark, "两车追尾");

		// The photo button must start a GET_CONTENT picker for a result; the test answers that
		// same intent with RESULT_OK and the URI of seven registered bytes.
		form.findViewById(R.id.btnPhoto).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		byte[] photo = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The form reads the picked image through its ContentResolver, so the stream is registered
		// under the very URI returned in the result.
		shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		form.findViewById(R.id.btnSubmit).performClick();
		// Success shows as the thank-you toast; the emptied place field then shows the form resets
		// after a successful submit.
		StandIn.waitFor(() -> "您的报料已提交，谢谢!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) form.findViewById(R.id.etPlace)).getText().toString());
		Map<String, String> got = server.reports.reports.get(server.reports.reports.size() - 1);
		assertEquals("uploadTrafficCrash", got.get("kind"));
		assertEquals("13800000000", got.get("phone"));
		// The photo arrives as Base64 in imagedata, and decoding must give back exactly the seven
		// bytes registered above.
		assertArrayEquals(photo, Base64.getDecoder().decode(got.get("imagedata")));
		assertEquals("304", got.get("eventsubtype"));
		// Both coordinates come from the preset last known fix, compared as parsed doubles within
		// 1e-6.
		assertEquals(28.2281, Double.parseDouble(got.get("latitude")), 1e-6);
		assertEquals(112.9388, Double.parseDouble(got.get("longitude")), 1e-6);
	}

	@Test
	public void missingKindOrPlaceIsRefusedAndTheServersRefusalShows() {
		BaoLiaoActivity form = Robolectric.buildActivity(BaoLiaoActivity.class).setup().get();
		// Counted before any submit so the last assertion of this block can prove the refused
		// attempts sent nothing.
		int before = server.reports.reports.size();
		type(form, R.id.etPlace, "湘江中路");
		// With no kind chosen, the form refuses with a toast even though a place is typed.
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择报料类型", ShadowToast.getTextOfLatestToast());
		// Once a kind is chosen, emptying the place moves the refusal to an error set on the place
		// field.
		form.findViewById(R.id.rbDeviceError).performClick();
		type(form, R.id.etPlace, "");
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请填写地点", ((EditText) form.findViewById(R.id.etPlace)).getError().toString());
		assertEquals(before, server.reports.reports.size());

		// No fix yet: the server refuses and the form keeps what was typed.
		type(form, R.id.etPlace, "湘江中路");
		// The device-error kind also sends the code field, checked below as "code" on the server.
		type(form, R.id.etCode, "CAM-0231");
		form.findViewById(R.id.btnSubmit).performClick();
		StandIn.waitFor(() -> "未能获取您的位置，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("湘江中路", ((EditText) form.findViewById(R.id.etPlace)).getText().toString());

		// A fix reaches the form only now, through the location listener; the next submit reuses
		// the fields still typed.
		gps.simulateLocation(fix(28.19, 112.97));
		// The condition is always true, so this call is made for what StandIn.waitFor runs before
		// checking, not for the check.
		StandIn.waitFor(() -> true);
		form.findViewById(R.id.btnSubmit).performClick();
		// Exactly one new report is expected, so get(before) is that report.
		StandIn.waitFor(() -> server.reports.reports.size() == before + 1);
		assertEquals("uploadDeviceError", server.reports.reports.get(before).get("kind"));
		assertEquals("CAM-0231", server.reports.reports.get(before).get("code"));
	}
}
