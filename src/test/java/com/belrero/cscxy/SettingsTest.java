/*
 * Tests the settings screen and the screens it leads to, against the server from StandIn.start.
 * Each settings entry must start its activity, the update check must report the installed version
 * as the latest, feedback is checked on the device and then sent with the stored device id, the
 * user guide loads a bundled page, and the login and register forms flag empty fields one at a
 * time. opened() reads only the short class name of the intent a click starts, so no started
 * activity is built.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.belrero.cxy.sql.AppConfigDAL;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	private static String opened(Activity from, int id) {
		// Clicking starts an activity, and its package-relative class name such as
		// ".FeedBackActivity" is returned.
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void settingsOpensItsEntriesAndChecksForUpdates() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(".FeedBackActivity", opened(settings, R.id.tvFeedback));
		assertEquals(".UserGuideActivity", opened(settings, R.id.tvUserGuide));
		assertEquals(".UserLoginActivity", opened(settings, R.id.tvLogin));
		settings.findViewById(R.id.tvCheckUpdate).performClick();
		StandIn.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackIsSentWithTheDeviceIdAndRefusedWhenEmptyOrTooLong() {
		// The server's device table and the app's stored DeviceUID both hold "20001", so the id
		// sent as totaldeviceid can be checked against it.
		server.common.devices.put("settings-test", "20001");
		new AppConfigDAL(RuntimeEnvironment.getApplication()).insert("DeviceUID", "20001");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText text = feedback.findViewById(R.id.etFeedback);
		EditText email = feedback.findViewById(R.id.etEmail);
		int before = server.common.suggestions.size();

		// Empty text is refused with an error on the field, and 101 characters exceed the 100
		// limit; neither attempt reaches the server.
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请先填写建议再提交", text.getError().toString());
		text.setText("长".repeat(101));
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals("建议请控制在100字以内", text.getError().toString());
		assertEquals(before, server.common.suggestions.size());

		text.setText("希望增加更多摄像头");
		email.setText("a@b.cn");
		feedback.findViewById(R.id.btnSubmit).performClick();
		StandIn.waitFor(() -> "您的意见已提交，谢谢反馈!".equals(ShadowToast.getTextOfLatestToast()));
		// Both fields are emptied after a successful send.
		assertEquals("", text.getText().toString());
		assertEquals("", email.getText().toString());
		// get(before) is the first suggestion added during this test.
		Map<String, String> got = server.common.suggestions.get(before);
		assertEquals("希望增加更多摄像头", got.get("suggestion"));
		assertEquals("20001", got.get("totaldeviceid"));
		assertEquals("a@b.cn", got.get("email"));

		// The server refuses a blank text: its message shows and the text stays for another try.
		text.setText("   ");
		// Three spaces pass the form's own checks, so this refusal comes from the server.
		feedback.findViewById(R.id.btnSubmit).performClick();
		StandIn.waitFor(() -> "建议内容须在1到100字之间".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("   ", text.getText().toString());
	}

	@Test
	public void userGuideShowsTheBundledPage() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		// The guide's WebView is the first child of base_content, and its last loaded URL must be
		// the bundled asset page.
		WebView web = (WebView) ((ViewGroup) guide.findViewById(R.id.base_content)).getChildAt(0);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loginAndRegisterAskForEachFieldInTurn() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Both forms must apply the same checks in the same order.
		checkFields(login, R.id.btnLogin);
		assertEquals(".RegisterActivity", opened(login, R.id.btnRegister));
		checkFields(Robolectric.buildActivity(RegisterActivity.class).setup().get(), R.id.btnRegister);
	}

	private static void checkFields(Activity form, int button) {
		EditText name = form.findViewById(R.id.etUserName);
		EditText pwd = form.findViewById(R.id.etPwd);
		// An empty submit flags only the user name; once a name is typed, the password is flagged
		// next.
		form.findViewById(button).performClick();
		assertEquals("请填写用户名", name.getError().toString());
		assertNull(pwd.getError());
		name.setText("zhang");
		form.findViewById(button).performClick();
		assertEquals("请填写密码", pwd.getError().toString());
	}
}
