/*
 * End-to-end account tests: they drive MainActivity's dialogs through Robolectric and check the
 * toasts, button states and stored preferences that registration, login and membership refresh
 * produce. Each test gets its own copy of the sample data, so accounts created in one test never
 * reach another. Waits go through Start.idleUntil because the requests run on worker threads and
 * post back to the UI.
 */
package com.melrivik.fireplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private StandInServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// No replacements: a fresh copy of the sample data for each test.
		server = Fixtures.serverWith();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Dialog memberButton() {
		// The member button opens either the login dialog or the member panel; the newest dialog
		// is taken as the one just shown.
		main.findViewById(R.id.btn_member).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Compares Toast objects rather than text, so a second toast with the same message still
	 * counts as new. Waits up to 10 s.
	 */
	private static String toastAfter(View button) throws Exception {
		Toast before = ShadowToast.getLatestToast();
		button.performClick();
		assertTrue(Start.idleUntil(() -> ShadowToast.getLatestToast() != before, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	private String register(String username, String email, String password, String password2) throws Exception {
		memberButton().findViewById(R.id.btn_to_register).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.reg_username, username);
		type(dialog, R.id.reg_email, email);
		type(dialog, R.id.reg_password, password);
		type(dialog, R.id.reg_password2, password2);
		Button button = (Button) dialog.findViewById(R.id.btn_register);
		String toast = toastAfter(button);
		// A rejected form must leave the button enabled and the dialog open; after success at
		// least one of the two has changed.
		assertEquals(!toast.startsWith("注册成功"), button.isEnabled() && dialog.isShowing());
		return toast;
	}

	private Dialog login(String email, String password, String expectedToast) throws Exception {
		Dialog dialog = memberButton();
		type(dialog, R.id.login_email, email);
		type(dialog, R.id.login_password, password);
		assertEquals(expectedToast, toastAfter(dialog.findViewById(R.id.btn_login)));
		return dialog;
	}

	@Test
	public void registrationRejectsBadFormsAndRefusesTakenNames() throws Exception {
		// The cases run in the same order as RegisterListener's checks, and each one fails only
		// the check it targets.
		assertEquals("请填写用户名、邮箱和密码", register("", "amy@example.com", "secret1", "secret1"));
		assertEquals("用户名不能使用中文，只能使用英文、数字、_、.、-和@", register("小明", "amy@example.com", "secret1", "secret1"));
		assertEquals("邮箱不能使用中文", register("amy", "小明@example.com", "secret1", "secret1"));
		assertEquals("两次密码不一致", register("amy", "amy@example.com", "secret1", "secret2"));
		assertEquals("密码至少6位", register("amy", "amy@example.com", "12345", "12345"));
		// After this success, a repeated email or a repeated username is each refused by the
		// server with its own message.
		assertEquals("注册成功，请登录", register("amy", "amy@example.com", "secret1", "secret1"));
		assertEquals("该邮箱已被注册", register("bob", "amy@example.com", "secret1", "secret1"));
		assertEquals("该用户名已被使用", register("amy", "bob@example.com", "secret1", "secret1"));
	}

	@Test
	public void loginKeepsTheTokenAndOpensTheMemberPanel() throws Exception {
		// Registers through the request method directly; the arguments go as email, username,
		// password.
		main.doRegisterRequest("amy@example.com", "amy", "secret1");
		login("", "secret1", "请输入邮箱和密码");
		// A wrong password must leave the login dialog usable: button enabled and its label
		// restored.
		Dialog dialog = login("amy@example.com", "wrong-password", "邮箱或密码错误");
		assertTrue(dialog.findViewById(R.id.btn_login).isEnabled());
		assertEquals("登录", text(dialog, R.id.btn_login));
		dialog.dismiss();
		assertFalse(login("amy@example.com", "secret1", "登录成功").isShowing());
		assertEquals("amy@example.com", main.getSharedPreferences("config", 0).getString("email", ""));
		// A successful login stores the email and a 32-character token under the "config"
		// preferences.
		assertEquals(32, main.getSharedPreferences("config", 0).getString("token", "").length());
		Dialog member = ShadowDialog.getLatestDialog();
		assertTrue(Start.idleUntil(() -> text(member, R.id.member_username).equals("用户名：amy"), 10000));
	}

	@Test
	public void memberPanelShowsTheMembershipAndRefreshes() throws Exception {
		main.doRegisterRequest("amy@example.com", "amy", "secret1");
		String token = JSONUtils.getString(main.doLoginRequest("amy@example.com", "secret1"), "token", "");
		// commit() writes the token before the panel opens, so the panel loads the membership with
		// it.
		main.getSharedPreferences("config", 0).edit().putString("token", token).commit();
		Dialog member = memberButton();
		// The refresh button's label returns to the idle text once the first load ends, so this
		// wait marks the data as present.
		assertTrue(Start.idleUntil(() -> text(member, R.id.btn_refresh).equals("刷新会员信息"), 10000));
		assertEquals("邮箱：amy@example.com", text(member, R.id.member_email));
		assertEquals("会员等级：普通用户", text(member, R.id.member_level));
		assertEquals("到期时间：无", text(member, R.id.member_expiry));
		assertEquals("剩余天数：0", text(member, R.id.member_days));

		// Changes the server's record only; the panel shows it after the refresh request below.
		server.setVip("amy@example.com", "VIP", "2027-12-31", 380);
		member.findViewById(R.id.btn_refresh).performClick();
		assertTrue(Start.idleUntil(() -> text(member, R.id.member_level).equals("会员等级：VIP"), 10000));
		assertEquals("到期时间：2027-12-31", text(member, R.id.member_expiry));
		assertEquals("剩余天数：380", text(member, R.id.member_days));
	}

	@Test
	public void refusedTokenAndUnreachableServerShowTheirToasts() throws Exception {
		// A token the server does not know.
		main.getSharedPreferences("config", 0).edit().putString("token", "unknown").commit();
		Toast before = ShadowToast.getLatestToast();
		Dialog member = memberButton();
		assertTrue(Start.idleUntil(() -> ShadowToast.getLatestToast() != before, 10000));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(member.findViewById(R.id.btn_refresh).isEnabled());

		// Port 9 on localhost is expected to refuse the connection, so the request returns null
		// and the "刷新失败" path of MemberRefreshResultTask runs.
		GetServerUrl.url = "http://127.0.0.1:9/soft";
		assertEquals("刷新失败", toastAfter(member.findViewById(R.id.btn_refresh)));
		assertTrue(member.findViewById(R.id.btn_refresh).isEnabled());
		// Both failure paths must leave the button unlocked with its idle label.
		assertEquals("刷新会员信息", text(member, R.id.btn_refresh));
	}

	@Test
	public void usernameAndChineseTextRules() {
		assertTrue(main.isValidRegisterUsername("amy_1.x-y@z"));
		assertFalse(main.isValidRegisterUsername("amy 1"));
		assertFalse(main.isValidRegisterUsername("小明"));
		assertFalse(main.isValidRegisterUsername(""));
		assertTrue(main.containsChinese("a中b"));
		assertFalse(main.containsChinese("abc"));
	}
}
