/*
 * Fills in the four query forms of QueryInformationActivity, presses their query buttons and reads
 * what follows. The outcome is either an alert whose message is a tip, or a result activity
 * started through an intent. ask clears earlier dialogs, then waits for either outcome and ignores
 * the progress dialog shown while a query runs. result takes the recorded intent and builds the
 * result screen from it. setUp removes any copied database, so every test reads the bundled data.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

	private QueryInformationActivity screen;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// DBHelper copies the bundled database into the app's folder, as on a device; a copy
		// left by an earlier run is dropped so that the bundled one is read.
		File dir = new File("/data/data/com.belrero.cscxy");
		dir.mkdirs();
		new File(dir, "examination.sqlite").delete();
		screen = Robolectric.buildActivity(QueryInformationActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the item at this index in the form's choice dialog. */
	private void choose(int id, int index) {
		// The click opens the form's choice dialog, and the item is picked in the newest alert
		// dialog.
		screen.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** Clicks a form's query button; gives the tip it ends in, or null when a result screen opened. */
	private String ask(int button) {
		// The reset keeps a tip from an earlier ask in the same test from being taken as this
		// query's answer.
		ShadowAlertDialog.reset();
		screen.findViewById(button).performClick();
		// A result screen shows up as a recorded intent, and a tip as a non-progress alert.
		// Whichever comes first ends the wait; with an intent and no tip, ask returns null.
		StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || tip() != null);
		return tip();
	}

	private static String tip() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without this check the busy dialog would be read
		// as a tip while the query is still running.
		return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}

	private <T extends Activity> T result(Class<T> type) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call to result
		// needs an activity of its own to have been started.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void tabsAndSwipesSwitchTheForms() {
		ViewPager pager = screen.findViewById(R.id.pager);
		screen.findViewById(R.id.rbLicense).performClick();
		// Checking a tab moves the pager, and moving the pager checks the matching tab. rbLicense
		// maps to page 2, page 3 to rbTest and page 0 to rbIllegal.
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) screen.findViewById(R.id.rbTest)).isChecked());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) screen.findViewById(R.id.rbIllegal)).isChecked());
	}

	@Test
	public void unprocessedViolationsShowWithTotalsAndLawText() {
		type(R.id.ill_carnumber, "12345");
		type(R.id.ill_enginenumber, "67421");
		assertEquals(null, ask(R.id.ill_query));
		IllegalQueryActiviy list = result(IllegalQueryActiviy.class);
		ListView rows = list.findViewById(R.id.iq_listview);
		assertEquals(3, rows.getCount());
		assertEquals("湘A12345", text(list, R.id.iq_cphm));
		// The header totals are checked as one formatted string, including the separators and
		// units.
		assertEquals("违章2条 | 罚款350元 | 扣6分", text(list, R.id.iq_wzxx));
		// The first violation's row.
		assertEquals("2026-11-03 08:15:00", text(list, R.id.iq_text_wzsj));
		assertEquals("￥200", text(list, R.id.iq_text_fkje));
		assertEquals("扣6分", text(list, R.id.iq_text_kcjf));
		assertEquals("芙蓉中路与五一大道交叉口", text(list, R.id.iq_text_wzdd));
		assertEquals("违反《中华人民共和国道路交通安全法》第三十八条，依据《中华人民共和国道路交通安全法》第九十条处罚："
				+ "驾驶机动车违反道路交通信号灯通行的", text(list, R.id.iq_text_wztl));
	}

	@Test
	public void violationQueryTellsWrongEngineAndNoViolations() {
		type(R.id.ill_carnumber, "12345");
		type(R.id.ill_enginenumber, "00000");
		// Tips start with a space and are compared verbatim, so the leading space is part of what
		// is expected.
		assertEquals(" 发动机号无效!", ask(R.id.ill_query));
		// Its only violation is processed.
		type(R.id.ill_carnumber, "88888");
		type(R.id.ill_enginenumber, "93157");
		assertEquals(" 恭喜您，无违章记录!", ask(R.id.ill_query));
	}

	@Test
	public void vehicleOfTheChosenPlateType() {
		type(R.id.carinfo_carnumber, "6789");
		type(R.id.carinfo_enginenumber, "B2208");
		assertEquals(" 无查询数据!", ask(R.id.carinfo_query));
		// After picking the second plate type, the same plate and engine that returned no data now
		// find a vehicle. Matching therefore depends on the chosen type, and a wrong engine number
		// is still refused.
		choose(R.id.carinfo_choice, 1);
		type(R.id.carinfo_enginenumber, "02208");
		assertEquals(" 发动机号无效!", ask(R.id.carinfo_query));
		type(R.id.carinfo_enginenumber, "B2208");
		assertEquals(null, ask(R.id.carinfo_query));
		CarInfoQueryActivity car = result(CarInfoQueryActivity.class);
		assertEquals("湘A6789", text(car, R.id.ci_text_cphm));
		assertEquals("大型汽车", text(car, R.id.ci_text_hpzl));
		assertEquals("黑", text(car, R.id.ci_text_csys));
		assertEquals("LZZ1BLNB9CW770123", text(car, R.id.ci_text_cjh));
		assertEquals("2027年03月15日", text(car, R.id.ci_text_jyrq));
	}

	@Test
	public void drivingLicenceOnlyWhenNameAndFileNumberMatch() {
		type(R.id.dl_name, "张伟");
		type(R.id.dl_idnumber, "430102199001011234");
		type(R.id.dl_archives, "430100000000");
		// With the right name and ID number, an archive number that does not match is still
		// refused with the general mismatch tip.
		assertEquals(" 对不起，请核实查询信息是否正确!", ask(R.id.dl_query));
		type(R.id.dl_archives, "430100123456");
		assertEquals(null, ask(R.id.dl_query));
		DrivingLicenseQueryActivity licence = result(DrivingLicenseQueryActivity.class);
		assertEquals("张伟", text(licence, R.id.dlq_xm));
		assertEquals("4301001234567890", text(licence, R.id.dlq_jszh));
		assertEquals("C1", text(licence, R.id.dlq_zjcx));
		assertEquals("长沙市芙蓉区五一大道100号", text(licence, R.id.dlq_lxdz));
		assertEquals("2028年05月20日", text(licence, R.id.dlq_yxqz));
		assertEquals("6", text(licence, R.id.dlq_dqjf));
	}

	@Test
	public void testScoreOfTheChosenSubjectOnlyWhenTheNameMatches() {
		choose(R.id.dt_sub, 1);
		type(R.id.dt_idnumber, "430105199505051234");
		type(R.id.dt_name, "李");
		assertEquals(" 对不起，请核实查询信息是否正确!", ask(R.id.dt_query));
		type(R.id.dt_name, "李娜");
		assertEquals(null, ask(R.id.dt_query));
		DrivingTestQueryActivity score = result(DrivingTestQueryActivity.class);
		assertEquals("科目二", text(score, R.id.dtq_kskm));
		assertEquals("90", text(score, R.id.dtq_kscj));
		assertEquals("2026年11月18日", text(score, R.id.dtq_ksrq));
	}

	@Test
	public void emptyOrShortInputIsRefused() {
		// Each form is tried with one field short or missing: four engine digits, no plate number,
		// no ID number, and no name. The driving-licence form answers with its mismatch tip rather
		// than an input tip.
		type(R.id.ill_carnumber, "12345");
		type(R.id.ill_enginenumber, "6742");
		assertEquals(" 请输入正确的车牌号码和后5位发动机号", ask(R.id.ill_query));
		type(R.id.carinfo_enginenumber, "67421");
		assertEquals(" 请输入正确的车牌号码和后5位发动机号", ask(R.id.carinfo_query));
		type(R.id.dl_name, "张伟");
		type(R.id.dl_archives, "430100123456");
		assertEquals(" 对不起，请核实查询信息是否正确!", ask(R.id.dl_query));
		type(R.id.dt_idnumber, "430105199505051234");
		assertEquals(" 请输入有效查询信息", ask(R.id.dt_query));
	}
}
