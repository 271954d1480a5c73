/*
 * Robolectric tests for the account screens, driving real activities against the stub server held
 * by AppTest's server object. Tests build activities with Robolectric controllers, type and click
 * through small helpers, then wait for the toast or state that an asynchronous answer produces.
 * They read and change server.data and server.codes to steer what the stub answers. Started
 * screens are checked through the shadow's next started intent, and where a result comes back it
 * is fed in with receiveResult. Tests that need a signed-in user begin by running login().
 */
package com.melretia.damei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melretia.damei.activity.CitySelectActivity;
import com.melretia.damei.activity.EditTextActivity;
import com.melretia.damei.activity.LoginActivity;
import com.melretia.damei.activity.MainActivity;
import com.melretia.damei.activity.MyAlbumActivity;
import com.melretia.damei.activity.MyBalanceActivity;
import com.melretia.damei.activity.MyDianzishuActivity;
import com.melretia.damei.activity.MyVideoActivity;
import com.melretia.damei.activity.RegisterActivity;
import com.melretia.damei.activity.ResetPasswordActivity;
import com.melretia.damei.activity.SetActivity;
import com.melretia.damei.activity.WebActivity;
import com.melretia.damei.activity.WoActivity;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Login, register, reset password, me, avatar, settings, city. */
public class AccountTest extends AppTest {
	/**
	 * The account the stub already knows; login shows that its password is 123456 until reset
	 * changes it.
	 */
	private static final String MOBILE = "13800138000";
	/**
	 * The ucode the stub gives that account; me expects it appended to the web page URLs.
	 */
	private static final String UCODE = "8f14e45fceea167a5a36dedd4bea2543";
	/**
	 * Set by wo(), so a test can reach the MainActivity behind the me tab afterwards.
	 */
	private ActivityController<MainActivity> main;

	@Test
	public void login() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.title_right_text).performClick();
		// Register opens for a result and shows among the started-for-result intents, while reset
		// password is a plain start.
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(login, R.id.forgetpwd);
		assertEquals(ResetPasswordActivity.class.getName(), started(login));

		ConnectivityManager cm = login.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the app toasts before sending anything; the saved network info
		// is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn(login, MOBILE, "123456");
		assertEquals("没有联网", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		logIn(login, MOBILE, "654321");
		// A wrong password keeps the login screen open and saves no user.
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertNull(prefs().getUser());
		logIn(login, MOBILE, "123456");
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals(UCODE, prefs().getUser().getUcode());
	}

	@Test
	public void register() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.title_right_text).performClick();
		IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// Built from the intent that login sent, as the system would start it.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
		type(reg, R.id.mobile, "13500135000");
		click(reg, R.id.zhuce_get_yzm);
		waitToast("验证码已发送");
		// The code button is disabled while its countdown runs.
		assertFalse(reg.findViewById(R.id.zhuce_get_yzm).isClickable());
		// server.codes holds the verification code the stub issued for each number.
		type(reg, R.id.code, server.codes.get("13500135000"));
		type(reg, R.id.pwd, "abcdef");
		click(reg, R.id.next);
		waitToast("注册成功");
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The stub now holds the new account with the typed password, and the saved user carries
		// the same ucode.
		JsonObject user = user("13500135000");
		assertEquals("abcdef", user.get("pwd").getAsString());
		assertEquals(user.get("ucode").getAsString(), prefs().getUser().getUcode());
		// Handing register's OK result back closes the login screen as well.
		shadowOf(login).receiveResult(request.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetPassword() {
		ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup();
		LoginActivity login = loginController.get();
		click(login, R.id.forgetpwd);
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(reset, R.id.mobile, MOBILE);
		click(reset, R.id.zhuce_get_yzm);
		waitToast("验证码已发送");
		type(reset, R.id.code, server.codes.get(MOBILE));
		type(reset, R.id.pwd, "654321");
		click(reset, R.id.btn_wancheng);
		waitToast("找回成功");
		assertTrue(reset.isFinishing());
		// After reset finishes, resuming login shows the reset number in its field.
		loginController.pause().resume();
		assertEquals(MOBILE, text(login, R.id.mobile));
		logIn(login, MOBILE, "123456");
		// The old password now fails and the new one works.
		waitToast("用户名或密码错误");
		logIn(login, MOBILE, "654321");
		waitToast("登录成功");
	}

	@Test
	public void me() {
		ActivityController<WoActivity> controller = wo();
		WoActivity wo = controller.get();
		// Signed out, the tab shows placeholder text, zero counts and the default logo.
		assertEquals("您还未登录", text(wo, R.id.nickName));
		for (int id : new int[] { R.id.fans, R.id.fallow, R.id.score, R.id.works }) {
			assertEquals("0", text(wo, id));
		}
		assertEquals(R.drawable.logo, shadowOf(((ImageView) wo.findViewById(R.id.head)).getDrawable()).getCreatedFromResId());
		for (int id : new int[] { R.id.btn_set, R.id.head, R.id.balance_l, R.id.video_l, R.id.dianzishu_l, R.id.album_l,
				R.id.submits_l, R.id.activity_l, R.id.score_l }) {
			// Every entry opens login while signed out.
			click(wo, id);
			assertEquals(LoginActivity.class.getName(), started(wo));
		}

		// Runs the whole login test to sign in, which leaves the user and cookie saved.
		login();
		// Changing the stub's record and then resuming shows that the tab reloads the profile from
		// the server.
		user(MOBILE).addProperty("nickName", "新的昵称");
		user(MOBILE).addProperty("memo", "");
		controller.pause().resume();
		// The reload answers asynchronously, so the name is polled first.
		waitFor(() -> "新的昵称".equals(text(wo, R.id.nickName)));
		assertEquals("新的昵称", text(wo, R.id.nickName));
		assertTrue(prefs().getCookie().startsWith("PHPSESSID=")); // the login's session, kept past later answers
		assertEquals("", text(wo, R.id.memo));
		assertEquals(View.GONE, wo.findViewById(R.id.btn_login).getVisibility());
		// City and score come from the stub's record of the account.
		assertEquals("北京", text(wo, R.id.city));
		assertEquals("120", text(wo, R.id.score));
		Object[][] screens = { { R.id.btn_set, SetActivity.class }, { R.id.balance_l, MyBalanceActivity.class },
				{ R.id.video_l, MyVideoActivity.class }, { R.id.dianzishu_l, MyDianzishuActivity.class }, { R.id.album_l, MyAlbumActivity.class } };
		for (Object[] row : screens) {
			click(wo, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), started(wo));
		}
		Object[][] pages = { { R.id.submits_l, HttpPath.SUBMITS }, { R.id.activity_l, HttpPath.ACTIVITY }, { R.id.score_l, HttpPath.SCORE } };
		for (Object[] row : pages) {
			click(wo, (Integer) row[0]);
			Intent web = shadowOf(wo).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			// Each page URL is its HttpPath prefix with the user's ucode appended.
			assertEquals(row[1] + UCODE, web.getStringExtra("url"));
		}
	}

	@Test
	public void avatar() throws Exception {
		login();
		WoActivity wo = wo().get();
		click(wo, R.id.head);
		// The avatar choice is a PopupWindow, found through the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult pick = shadowOf(wo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File jpeg = File.createTempFile("avatar", ".jpg");
		jpeg.deleteOnExit();
		// A real 40 by 30 JPEG file, so the pick result points at readable picture data.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// Returns the picture as a file: Uri, which getRealPathFromURI hands back as its own path.
		shadowOf(wo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		waitToast("修改成功");
		assertFalse(popup.isShowing());
		String poster = user(MOBILE).get("poster").getAsString();
		// The stub keeps the upload and records its relative path, and the saved user mirrors it.
		assertTrue(poster, poster.startsWith("upload/avatar/"));
		assertEquals(poster, prefs().getUser().getPoster());
		// Fetches the stored picture from the stub's image host to confirm it was kept as JPEG.
		HttpURLConnection stored = (HttpURLConnection) URI.create("http://img.gallery.example/" + poster).toURL().openConnection();
		assertEquals("image/jpeg", stored.getContentType());
	}

	@Test
	public void settings() {
		login();
		SetActivity set = setScreen();
		// The nickname the stub starts this account with.
		assertEquals("大美用户", text(set, R.id.nickName));
		// Each row opens EditTextActivity for one field; the new values show here at once but
		// reach the server only when the title button is pressed.
		edit(set, R.id.nickName_l, R.id.edit_text_1, "新名字");
		edit(set, R.id.memo_l, R.id.edit_text_2, "只拍黑白");
		assertEquals("新名字", text(set, R.id.nickName));
		assertEquals("只拍黑白", text(set, R.id.memo));
		click(set, R.id.title_right_text);
		waitToast("修改成功");
		assertTrue(set.isFinishing());
		// Saving updates both the stub's record and the saved user.
		assertEquals("新名字", user(MOBILE).get("nickName").getAsString());
		assertEquals("只拍黑白", user(MOBILE).get("memo").getAsString());
		assertEquals("新名字", prefs().getUser().getNickName());
		assertEquals("只拍黑白", prefs().getUser().getMemo());
	}

	@Test
	public void settingsVersionAboutLogout() {
		login();
		SetActivity set = setScreen();
		// The installed version matches the stub's, so the first check finds nothing new.
		assertEquals("版本更新1.0", text(set, R.id.version));
		click(set, R.id.version_l);
		waitToast("当前已是最新版本");
		// Raising the stub's version makes the next check show UpdateManager's dialog with the new
		// vname.
		server.data.getAsJsonObject("version").addProperty("version", 2);
		server.data.getAsJsonObject("version").addProperty("vname", "2.0");
		click(set, R.id.version_l);
		// The dialog appears only after the version answer arrives.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(set, R.id.about_l);
		Intent about = shadowOf(set).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(HttpPath.ABOUT, about.getStringExtra("url"));

		// Selects a later tab so that logout's return to the first tab can be seen.
		main.get().getTabHost().setCurrentTab(2);
		click(set, R.id.logout);
		assertTrue(set.isFinishing());
		assertNull(prefs().getUser());
		// On resume with no user saved, MainActivity goes back to tab 0.
		main.pause().resume();
		assertEquals(0, main.get().getTabHost().getCurrentTab());
	}

	@Test
	public void city() {
		login();
		SetActivity set = setScreen();
		click(set, R.id.city_l);
		IntentForResult request = shadowOf(set).getNextStartedActivityForResult();
		CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, request.intent).setup().get();
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.list);
		// The city lists load asynchronously, so the adapter is polled until it exists.
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// One group for the city the stub locates for this client, and one for hot cities.
		assertEquals(2, adapter.getGroupCount());
		assertEquals("定位城市", groupName(list, 0));
		assertEquals("杭州", adapter.getChild(0, 0));
		assertEquals("热门城市", groupName(list, 1));
		// 17 hot cities, the same 17 keys that letterIndex checks.
		assertEquals(17, adapter.getChildrenCount(1));
		// flat rows: 定位城市, 杭州, 热门城市, 北京, 长沙, ...
		list.performItemClick(null, 4, 1);
		// Only the clicked city shows its check mark.
		assertEquals(View.VISIBLE, adapter.getChildView(1, 1, false, null, list).findViewById(R.id.checked).getVisibility());
		assertEquals(View.GONE, adapter.getChildView(1, 2, false, null, list).findViewById(R.id.checked).getVisibility());
		click(cities, R.id.title_right_text);
		// The chosen city returns to settings as an activity result.
		shadowOf(set).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("长沙", text(set, R.id.city));

		// Without a location for this client, the located group is dropped and only hot cities
		// remain.
		server.data.getAsJsonObject("addresses").remove("127.0.0.1");
		CitySelectActivity unknown = Robolectric.buildActivity(CitySelectActivity.class, request.intent).setup().get();
		ExpandableListView list2 = (ExpandableListView) unknown.findViewById(R.id.list);
		waitFor(() -> list2.getExpandableListAdapter() != null);
		assertEquals(1, list2.getExpandableListAdapter().getGroupCount());
		assertEquals("热门城市", groupName(list2, 0));
	}

	@Test
	public void checksAcceptAndReject() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String mobile = "手机号格式不正确", code = "验证码不正确";
		// Eleven digits starting with 1 pass; ten or twelve digits, a leading 2 or a letter fail.
		check(a::checkMobile, "", "请输入手机号", "1380013800", mobile, "138001380000", mobile, "23800138000", mobile,
				"1380013800a", mobile, "13800138000", null);
		// Six characters is the minimum.
		check(a::checkPwd, "", "请输入密码", "12345", "密码不能少于6位", "123456", null);
		// Four or six digits pass; three or seven digits, or a letter, fail.
		check(a::checkCode, "", code, "123", code, "1234", null, "123456", null, "1234567", code, "12a4", code);
	}

	@Test
	public void registerStatusMessages() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.mobile, MOBILE);
		click(reg, R.id.zhuce_get_yzm);
		waitToast("手机号已存在");
		// A refused number leaves the code button usable.
		assertTrue(reg.findViewById(R.id.zhuce_get_yzm).isClickable());
		type(reg, R.id.code, "000000");
		type(reg, R.id.pwd, "123456");
		click(reg, R.id.next);
		// The existing number is refused as a user that already exists, while a new number with a
		// wrong code is refused for the code.
		waitToast("用户已存在");
		type(reg, R.id.mobile, "13500135000");
		click(reg, R.id.next);
		waitToast("验证码不匹配");
		assertFalse(reg.isFinishing());
		// The stub can't send these: the app checks the number first, and its SMS never fails.
		answer("{\"status\":2}");
		click(reg, R.id.zhuce_get_yzm);
		waitToast("手机号格式错误");
		answer("{\"status\":3}");
		click(reg, R.id.zhuce_get_yzm);
		waitToast("发送失败");
		// After a failed send, the button is usable again.
		assertTrue(reg.findViewById(R.id.zhuce_get_yzm).isClickable());
	}

	@Test
	public void countdown() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView yzm = (TextView) reg.findViewById(R.id.zhuce_get_yzm);
		type(reg, R.id.mobile, "13500135000");
		click(reg, R.id.zhuce_get_yzm);
		waitToast("验证码已发送");
		// The countdown starts at 60 seconds as soon as the send is confirmed.
		assertEquals("60秒", yzm.getText().toString().trim());
		// These waits fix the counter's timing on the main looper: 58 after 1.3 seconds, 0 after
		// another 58 seconds, and the normal label back 0.7 seconds after that.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1300));
		shadowOf(getMainLooper()).idle();
		assertEquals("58秒", yzm.getText().toString().trim());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(58000));
		assertEquals("0秒", yzm.getText().toString().trim());
		// At 0 the button is still locked; it reopens only on the next tick.
		assertFalse(yzm.isClickable());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("获取验证码", yzm.getText().toString());
		assertTrue(yzm.isClickable());
	}

	@Test
	public void letterIndex() {
		StringBuilder keys = new StringBuilder();
		for (String c : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.citys)) {
			keys.append(CommonUtils.chineseToPinYin(c));
		}
		// One key per entry of R.array.citys, in array order; cities whose first character is in
		// CITY_INITIALS take its letter.
		assertEquals("BCCCDGHNQSSSTWXXZ", keys.toString());
		// An empty name falls back to #.
		assertEquals("#", CommonUtils.chineseToPinYin(""));

		CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		View letters = cities.findViewById(R.id.letter_list);
		// letter -> {group, child}: the located city is searched first, then the first hot city of the letter
		Object[][] jumps = { { "C", 1, 1 }, { "X", 1, 14 }, { "H", 0, 0 }, { "S", 1, 9 } };
		// The keys BCCCDGHNQSSSTWXXZ put the first C at hot-city index 1, S at 9 and X at 14,
		// while H matches the located city in group 0 before the hot city at 6.
		for (Object[] j : jumps) {
			touchLetter(letters, (String) j[0]);
			// getSelectedPosition returns a packed group and child position.
			long selected = list.getSelectedPosition();
			assertEquals((String) j[0], j[1], ExpandableListView.getPackedPositionGroup(selected));
			assertEquals((String) j[0], j[2], ExpandableListView.getPackedPositionChild(selected));
		}
	}

	// ---- helpers ----

	/** MainActivity, then its tab 我的 as the tab host starts it. */
	private ActivityController<WoActivity> wo() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Tag tab3 is the fourth tab added through TabsUtil; its content intent is taken from the
		// spec, so the test builds WoActivity itself.
		Intent tab = shadowOf(shadowOf(main.get().getTabHost()).getSpecByTag("tab3")).getContentAsIntent();
		return Robolectric.buildActivity(WoActivity.class, tab).setup();
	}

	private Intent loginIntent() {
		WoActivity wo = wo().get();
		// On the signed-out me tab, the login button produces the intent that opens login.
		click(wo, R.id.btn_login);
		return shadowOf(wo).getNextStartedActivity();
	}

	private LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup().get();
	}

	private SetActivity setScreen() {
		WoActivity wo = wo().get();
		click(wo, R.id.btn_set);
		return Robolectric.buildActivity(SetActivity.class, shadowOf(wo).getNextStartedActivity()).setup().get();
	}

	/** Opens EditTextActivity from the row, types into its field and returns the text with 完成. */
	private static void edit(SetActivity set, int row, int field, String text) {
		click(set, row);
		IntentForResult request = shadowOf(set).getNextStartedActivityForResult();
		EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, request.intent).setup().get();
		assertEquals(View.VISIBLE, edit.findViewById(field).getVisibility());
		type(edit, field, text);
		click(edit, R.id.title_right_text);
		assertTrue(edit.isFinishing());
		shadowOf(set).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Pairs of input and the toast it gets; null = accepted, no toast. */
	private static void check(Predicate<String> check, String... cases) {
		// Steps by two, since cases alternate input and expected toast.
		for (int i = 0; i < cases.length; i += 2) {
			ShadowToast.reset();
			// The predicate must accept exactly the inputs that expect no toast.
			assertEquals(cases[i], cases[i + 1] == null, check.test(cases[i]));
			// Toasts are reset for each case, so an expected null means no toast was shown.
			assertEquals(cases[i], cases[i + 1], ShadowToast.getTextOfLatestToast());
		}
	}

	private static void logIn(LoginActivity login, String mobile, String pwd) {
		type(login, R.id.mobile, mobile);
		type(login, R.id.pwd, pwd);
		click(login, R.id.login);
	}

	private static void touchLetter(View letters, String letter) {
		// Touches the middle of the letter's band, each band being a 27th of the bar, as in
		// MyLetterListView: for C on a 540-pixel bar, y = 540 * 2.5 / 27 = 50, band 50 / 540 * 27
		// = 2.5, cast to 2.
		float y = letters.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		// DOWN reports the letter and UP ends the touch.
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		// Runs whatever the touch left on the main looper before the selection is checked.
		shadowOf(getMainLooper()).idle();
	}

	/** Makes the app's network answer every call with json (a status the stub never sends). */
	private static void answer(String json) throws Exception {
		// A new queue with no cache whose network answers every request with these bytes, whatever
		// was asked.
		RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(json.getBytes(StandardCharsets.UTF_8)));
		queue.start();
		// The app's request singleton gets this queue through reflection on its private field, and
		// keeps it until something replaces it.
		Field field = HttpResponseUtils.class.getDeclaredField("mSingleQueue");
		field.setAccessible(true);
		field.set(HttpResponseUtils.getInstace(RuntimeEnvironment.getApplication()), queue);
	}

	private static String groupName(ExpandableListView list, int group) {
		// Builds the group's row view to read its label.
		View view = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return ((TextView) view.findViewById(R.id.name)).getText().toString();
	}

	private JsonObject user(String mobile) {
		for (JsonElement u : server.data.getAsJsonArray("users")) {
			if (mobile.equals(u.getAsJsonObject().get("mobile").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		// null when no stub user has that mobile number.
		return null;
	}

	private static SharePreferenceUtil prefs() {
		return SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void waitToast(String text) {
		// Toasts follow asynchronous answers, so the text is polled before the assert.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
