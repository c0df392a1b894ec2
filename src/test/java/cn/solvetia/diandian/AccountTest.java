/*
 * Robolectric tests for the account screens, each run against a fresh stub server through the
 * AppTestCase helpers. They cover login field checks and a successful login that saves the user
 * id, and registration checks including an already-used mobile. They also cover the agreement and
 * find-password pages, changing password and mobile, logging out, and the routes into settings.
 * Each flow asserts the toast text, the next activity started and, where it matters, what was
 * saved in the userInfo preferences.
 */
package cn.solvetia.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solvetia.diandian.UserSettings.Activity_UserSettings;

public class AccountTest extends AppTestCase {

	/**
	 * The preferences file holding the logged-in user; tests read it to check what login, the
	 * mobile change and logout saved.
	 */
	private static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	/** 在登录界面输入帐号密码并点登录 */
	private static void submitLogin(Activity_UserLoading login, String name, String password) {
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		click(login, R.id.tvBtn_login);
	}

	/** 从登录界面登录成功，进入我的界面 */
	private static Activity_UserInfo logIn(String name, String password) {
		// Starts the login screen directly rather than from home, so a test can log in several
		// times.
		Activity_UserLoading login = start(Activity_UserLoading.class);
		submitLogin(login, name, password);
		// The login screen finishes only after the server answers, so the test polls instead of
		// checking at once.
		waitFor("logged in", login::isFinishing);
		Activity_UserInfo info = next(login, Activity_UserInfo.class);
		// Any balance with decimals is accepted, because callers log in with different accounts
		// and only the screen's loaded state matters here.
		waitFor("balance", () -> text(info, R.id.userinfo_money).matches("账户余额：\\d+\\.\\d+元"));
		return info;
	}

	@Test
	public void loginChecksItsFieldsAndOpensMyAccount() {
		Activity_Home home = start(Activity_Home.class);
		click(home, R.id.home_buttom_my);
		Activity_UserLoading login = next(home, Activity_UserLoading.class);

		submitLogin(login, "", "123456");
		// Empty fields are rejected on the spot, so the toast is already there without waiting.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submitLogin(login, "diandian", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Neither validation failure has opened any dialog.
		assertNull(ShadowDialog.getLatestDialog());
		submitLogin(login, "diandian", "wrong");
		// A wrong password does reach the server, so its mismatch toast arrives later and has to
		// be waited for.
		waitForToast("帐号和密码不匹配");

		// 眼睛图标显示和隐藏密码，叉号清空帐号
		TextView password = (TextView) login.findViewById(R.id.login_password);
		click(login, R.id.login_show_pwd);
		// The first tap shows the password and the second restores hidden password input of the
		// text class.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		click(login, R.id.login_show_pwd);
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());
		click(login, R.id.login_clear_name);
		assertEquals("", text(login, R.id.login_username));

		submitLogin(login, "13800138000", "123456");
		waitFor("logged in", login::isFinishing);
		// The server's id for this account is saved as userid once login succeeds.
		assertEquals("1", userInfo().getString("userid", ""));
		Activity_UserInfo info = next(login, Activity_UserInfo.class);
		waitFor("balance", () -> text(info, R.id.userinfo_money).equals("账户余额：120.0元"));
		assertEquals("diandian", text(info, R.id.userinfo_username));

		// Once logged in, the My button leads straight to the user info screen instead of login.
		click(home, R.id.home_buttom_my);
		next(home, Activity_UserInfo.class);

		// 密码在别处改了：保存的密码登录不上，余额照旧
		server.change(db -> db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "654321"));
		// Clears the earlier mismatch toast, so the wait below can only be met by a new one from
		// the background login.
		ShadowToast.reset();
		Activity_UserInfo stale = start(Activity_UserInfo.class);
		waitForToast("帐号和密码不匹配");
		// When the background login fails, the screen keeps showing the saved balance.
		assertEquals("账户余额：120.0元", text(stale, R.id.userinfo_money));
	}

	@Test
	public void registerChecksItsFormThenTheNewMobileLogsIn() {
		Activity_UserLoading login = start(Activity_UserLoading.class);
		click(login, R.id.tvBtn_register_user);
		Activity_UserRegister register = next(login, Activity_UserRegister.class);

		// Until the agreement box is ticked, no other field is checked.
		click(register, R.id.register_login);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("同意条款"));
		((CheckBox) register.findViewById(R.id.register_check)).setChecked(true);
		click(register, R.id.register_login);
		// Fields are checked in order: phone, password, repeat, then equality. Each click reports
		// only the first problem it finds.
		assertEquals("电话号不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_phone, "13900001111");
		click(register, R.id.register_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password, "abc123");
		click(register, R.id.register_login);
		assertEquals("重复密码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password_repeat, "abc124");
		click(register, R.id.register_login);
		assertEquals("两次密码输入不匹配", ShadowToast.getTextOfLatestToast());
		// None of these local rejections opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());

		type(register, R.id.register_password_repeat, "abc123");
		click(register, R.id.register_login);
		waitForToast("注册成功");
		// Registration success closes the screen, and the new mobile and password then log in.
		assertTrue(register.isFinishing());
		logIn("13900001111", "abc123");

		// Registering a mobile that already belongs to an account is refused by the server.
		Activity_UserRegister again = start(Activity_UserRegister.class);
		((CheckBox) again.findViewById(R.id.register_check)).setChecked(true);
		type(again, R.id.register_phone, "13800138000");
		type(again, R.id.register_password, "x");
		type(again, R.id.register_password_repeat, "x");
		click(again, R.id.register_login);
		waitForToast("注册失败");
	}

	@Test
	public void agreementAndFindPasswordShowTheServersPages() {
		Activity_UserRegister register = start(Activity_UserRegister.class);
		click(register, R.id.userregister);
		Activity_UserRegister_Agreement agreement = next(register, Activity_UserRegister_Agreement.class);
		WebView page = (WebView) agreement.findViewById(R.id.webView_agreement_pass);
		// The shadow WebView records the last URL handed to it, which is what gets compared.
		assertEquals("http://www.shop-service.example/app/agreement.html", shadowOf(page).getLastLoadedUrl());

		Activity_UserLoading login = start(Activity_UserLoading.class);
		click(login, R.id.tvBtn_find_password);
		Activity_UserLoadings_Pass pass = next(login, Activity_UserLoadings_Pass.class);
		page = (WebView) pass.findViewById(R.id.webView_userloading_pass);
		assertEquals("http://www.shop-service.example/app/findpass.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void changePasswordChecksThenTheNewOneLogsIn() {
		Activity_UserInfo info = logIn("diandian", "123456");
		click(info, R.id.userinfo_account_setup);
		Activity_UserinfoManager manager = next(info, Activity_UserinfoManager.class);
		assertEquals("diandian", text(manager, R.id.infomanager_name));
		// This screen shows the balance with two decimals, while the user info screen shows one.
		assertEquals("账户余额：120.00 元", text(manager, R.id.infomanager_price));
		// All but the first three and last four digits of the mobile are masked.
		assertEquals("138****8000", text(manager, R.id.infomanager_phone));

		click(manager, R.id.infomanager_findpwd);
		Activity_UserPssAlter alter = next(manager, Activity_UserPssAlter.class);
		click(alter, R.id.find_password_login);
		// Empty old password, empty new password and a mismatched repeat are each rejected
		// locally, in that order.
		assertEquals("旧密码输入不能为空", ShadowToast.getTextOfLatestToast());
		type(alter, R.id.find_old_password, "000000");
		click(alter, R.id.find_password_login);
		assertEquals("新密码输入不能为空", ShadowToast.getTextOfLatestToast());
		type(alter, R.id.find_new_password, "654321");
		type(alter, R.id.find_new_password2, "654322");
		click(alter, R.id.find_password_login);
		assertEquals("两次密码输入不匹配", ShadowToast.getTextOfLatestToast());
		type(alter, R.id.find_new_password2, "654321");
		click(alter, R.id.find_password_login);
		// A wrong old password passes the local checks but is refused by the server.
		waitForToast("修改失败");
		type(alter, R.id.find_old_password, "123456");
		click(alter, R.id.find_password_login);
		waitForToast("修改成功");

		// 回到我的界面，余额用新密码从服务器刷新
		userInfo().edit().putString("money", "0").commit();
		click(manager, R.id.infomanager_exit);
		Activity_UserInfo back = next(manager, Activity_UserInfo.class);
		waitFor("refreshed balance", () -> text(back, R.id.userinfo_money).equals("账户余额：120.0元"));
		// The new password now logs in from the login screen.
		logIn("diandian", "654321");
	}

	@Test
	public void changePhoneThenLogOut() {
		Activity_UserInfo info = logIn("diandian", "123456");
		click(info, R.id.userinfo_account_setup);
		Activity_UserinfoManager manager = next(info, Activity_UserinfoManager.class);
		click(manager, R.id.infomanager_replacementPhone);
		Activity_UserpssalterPhone phone = next(manager, Activity_UserpssalterPhone.class);
		type(phone, R.id.userpssalterphone_oldpassword, "13800138000");
		type(phone, R.id.userpssalterphone_newpassword, "1370000");
		click(phone, R.id.userpssalterphone_login);
		// A seven-digit number is rejected with the same toast as an empty one.
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.userpssalterphone_newpassword, "13700002222");
		click(phone, R.id.userpssalterphone_login);
		waitForToast("修改成功");
		// The new mobile is saved locally, and the manager screen reopens showing it masked.
		assertEquals("13700002222", userInfo().getString("mobile", ""));
		Activity_UserinfoManager updated = next(phone, Activity_UserinfoManager.class);
		assertEquals("137****2222", text(updated, R.id.infomanager_phone));

		click(updated, R.id.infomanager_cancellation);
		// Logout clears the saved userid and opens the login screen.
		assertEquals("", userInfo().getString("userid", ""));
		next(updated, Activity_UserLoading.class);
		// Logging in with the new mobile and the unchanged password shows the server stored the
		// change.
		logIn("13700002222", "123456");
	}

	@Test
	public void settingsOpensFromEachMoreButtonAndLeadsToFeedback() {
		Activity_Home home = start(Activity_Home.class);
		click(home, R.id.home_buttom_more);
		next(home, Activity_UserSettings.class);
		Activity_UserLoading login = start(Activity_UserLoading.class);
		click(login, R.id.userloding_settings);
		next(login, Activity_UserSettings.class);
		// Seeds a logged-in user so the user info screen can be started directly.
		login("1");
		Activity_UserInfo info = start(Activity_UserInfo.class);
		// The user info screen has its own More button, with the same id as the one on home.
		click(info, R.id.home_buttom_more);
		Activity settings = next(info, Activity_UserSettings.class);
		click(settings, R.id.settings_feedBack);
		next(settings, Activity_Feedback.class);
	}
}
