/*
 * Drives the submission-call, activity and exhibition screens under Robolectric. Each flow starts
 * from the home tab and goes through a list, a detail screen and then an upload, a payment or a
 * praise, checking both the screens and the rows in server.data. Each click that starts a screen
 * is followed by one started() call, which takes that Intent from the shadow and builds the target
 * activity from it. Loaded content arrives asynchronously, so every check on it goes through
 * waitFor. Actions that need a user first open LoginActivity; the test then calls login() and
 * pauses and resumes the controller before clicking again.
 */
package com.melretia.damei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melretia.damei.activity.ActiveDetailActivity;
import com.melretia.damei.activity.ActiveListActivity;
import com.melretia.damei.activity.ExhibitBrowserActivity;
import com.melretia.damei.activity.ExhibitDetailActivity;
import com.melretia.damei.activity.ExhibitListActivity;
import com.melretia.damei.activity.ImageBrowserActivity;
import com.melretia.damei.activity.LoginActivity;
import com.melretia.damei.activity.MainActivity;
import com.melretia.damei.activity.PayActivity;
import com.melretia.damei.activity.ShouYeActivity;
import com.melretia.damei.activity.SubmitDetailActivity;
import com.melretia.damei.activity.SubmitListActivity;
import com.melretia.damei.activity.SubmitUploadActivity;
import com.melretia.damei.bean.Active;
import com.melretia.damei.bean.Show;
import com.melretia.damei.bean.Submit;
import com.melretia.damei.bean.Work;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Calls for submissions, activities and exhibitions, each reached from the home page. */
public class SubmitActiveExhibitTest extends AppTest {
	/**
	 * Image ids of the four slots on one pager page; link i lands in SLOTS[i % 4], so link 5 goes
	 * in iv_link2 on the second page.
	 */
	private static final int[] SLOTS = { R.id.iv_link1, R.id.iv_link2, R.id.iv_link3, R.id.iv_link4 };

	@Test
	public void submissionsFromHomeToUploadedWork() throws Exception {
		// open() clicks the home button and builds the list from the Intent that click started.
		SubmitListActivity list = open(home(), R.id.btn_tougao, SubmitListActivity.class).get();
		ListView rows = list.findViewById(R.id.xListView);
		// count() leaves out the header, so this waits for the two calls to load.
		waitFor(() -> count(rows) == 2);
		pickType(list, 1); // 风光征稿 (71): only call 1
		waitFor(() -> count(rows) == 1);
		// Position 1 is the first data row, because position 0 is the header.
		row(rows, 1).performClick();
		ActivityController<SubmitDetailActivity> control = started(list, SubmitDetailActivity.class);
		SubmitDetailActivity detail = control.get();
		assertEquals("“美丽乡村”风光摄影征稿", text(detail, R.id.tv_title));
		assertEquals("主办方：大美摄影", text(detail, R.id.tv_organiz));
		// The expected text is built with the same pattern in the test's default time zone, so it
		// follows the Robolectric locale rather than a fixed string.
		assertEquals("截止日期至  " + new SimpleDateFormat("yyyy-M-d").format(new Date(1893456000000L)),
				text(detail, R.id.tv_endTime));
		// The rules are loaded as HTML data, not a URL, so the check reads the last
		// loadDataWithBaseURL payload.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("一等奖"));
		GridView works = detail.findViewById(R.id.gv_work);
		// Call 1's works load after the screen opens; three exist before the upload.
		waitFor(() -> works.getAdapter().getCount() == 3);
		// The browser gets the tapped index as "position", here 2.
		works.performItemClick(null, 2, 2);
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(2, browser.getIntExtra("position", -1));

		// Without a user, the submit button only opens LoginActivity.
		detail.findViewById(R.id.ib_tougao).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		login();
		// Pause and resume come between login() and the retried click, as in the other flows.
		control.pause().resume();
		detail.findViewById(R.id.ib_tougao).performClick();
		// The upload is started for a result; this Intent is kept so the result can be routed back
		// at the end.
		Intent uploadIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		SubmitUploadActivity upload = Robolectric.buildActivity(SubmitUploadActivity.class, uploadIntent).setup().get();
		((EditText) upload.findViewById(R.id.et_memo)).setText("晨光里的村庄");
		pick(upload);
		upload.findViewById(R.id.title_right_text).performClick();
		// The screen finishes only after the server has accepted the upload.
		waitFor(upload::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The works array held four rows (see uploadNeedsDescriptionThenPictures), so the new work
		// is at index 4 and is tied to call 1 through sid.
		JsonObject work = server.data.getAsJsonArray("works").get(4).getAsJsonObject();
		assertEquals(1, work.get("sid").getAsInt());
		assertEquals("晨光里的村庄", work.get("title").getAsString());

		// Routes the upload's result code back to the detail screen, which then reloads its grid
		// from 3 to 4 works.
		shadowOf(detail).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), null);
		waitFor(() -> works.getAdapter().getCount() == 4);
		assertEquals(4, works.getAdapter().getCount());
		// The new work is appended last, at index 3.
		assertEquals("晨光里的村庄", ((Work) works.getAdapter().getItem(3)).getTitle());
	}

	@Test
	public void activityFromHomeToEnrolment() {
		ActiveListActivity list = open(home(), R.id.btn_huodong, ActiveListActivity.class).get();
		ListView rows = list.findViewById(R.id.xListView);
		// Three activities load before any filter.
		waitFor(() -> count(rows) == 3);
		View first = row(rows, 1);
		assertTrue(text(first, R.id.tv_situation).endsWith("| 已有12人参加"));
		assertEquals("会员价：50.0元", text(first, R.id.tv_price));
		// Row view at position 1, id 0: the first data row after the header.
		rows.performItemClick(first, 1, 0);
		ActivityController<ActiveDetailActivity> control = started(list, ActiveDetailActivity.class);
		ActiveDetailActivity detail = control.get();
		// The detail page loads its web content by URL: ACTIVE_WEB_DETAIL followed by the activity
		// id 1.
		assertEquals(HttpPath.ACTIVE_WEB_DETAIL + 1, shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("30人限制    12人已报名", text(detail, R.id.tv_people));
		assertEquals("全价：￥180.0", text(detail, R.id.tv_totalPrice));

		detail.findViewById(R.id.ll_praise).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		login();
		control.pause().resume();
		detail.findViewById(R.id.ll_praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The praise is stored on the server row for activity 1, actives[0].
		assertEquals(9, row("actives", 0).get("praise").getAsInt());

		detail.findViewById(R.id.ib_baoming).performClick();
		// Enrolling goes straight to PayActivity and passes the whole Active as a Serializable
		// extra.
		Intent payIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals(1, ((Active) payIntent.getSerializableExtra("active")).getId());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		pay.findViewById(R.id.ib_queren).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 余额
		// The pay screen finishes once the balance payment has been answered.
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// Paying adds one to numberPeople: 12 before enrolment, as shown at the start, and 13
		// after.
		assertEquals(13, row("actives", 0).get("numberPeople").getAsInt());

		// Resuming the detail makes it show the new count; waitFor covers the reload.
		control.pause().resume();
		waitFor(() -> text(detail, R.id.tv_people).equals("30人限制    13人已报名"));
		assertEquals("30人限制    13人已报名", text(detail, R.id.tv_people));
	}

	@Test
	public void exhibitionFromHomeToPraisedPicture() {
		ExhibitListActivity list = open(home(), R.id.btn_zhanlan, ExhibitListActivity.class).get();
		ListView rows = list.findViewById(R.id.xListView);
		// Three exhibitions load before filtering by type.
		waitFor(() -> count(rows) == 3);
		pickType(list, 2); // 国际影展 (62): only exhibition 3
		waitFor(() -> count(rows) == 1);
		// Opening a row adds one to its hits. The same row then shows 411, and the server row for
		// exhibition 3 (index 2) is updated too.
		rows.performItemClick(row(rows, 1), 1, 0);
		assertEquals("411", text(row(rows, 1), R.id.tv_hits));
		ExhibitDetailActivity detail = started(list, ExhibitDetailActivity.class).get();
		waitFor(() -> row("exhibits", 2).get("hits").getAsInt() == 411);
		assertEquals(411, row("exhibits", 2).get("hits").getAsInt());
		// The info text is checked with its leading run of spaces, which the screen adds before
		// the text.
		assertEquals("        年度新闻摄影获奖作品。", text(detail, R.id.tv_info));
		detail.findViewById(R.id.title_right_img).performClick();
		// Sharing from the detail passes the exhibition's picture path in the share text.
		assertTrue(shared(detail).contains("exhibit/3.png"));

		// Link views are tagged with their index, so tag 2 is the third picture; the browser opens
		// on that page.
		detail.findViewById(R.id.vp_links).findViewWithTag(2).performClick();
		ActivityController<ExhibitBrowserActivity> control = started(detail, ExhibitBrowserActivity.class);
		ExhibitBrowserActivity browser = control.get();
		assertEquals(2, ((ViewPager) browser.findViewById(R.id.pagerview)).getCurrentItem());
		browser.findViewById(R.id.tb_share).performClick();
		// The browser shares the picture on the current page, 3/3.png.
		assertTrue(shared(browser).contains("exhibit/3/3.png"));
		browser.findViewById(R.id.tb_dianzan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
		login();
		control.pause().resume();
		browser.findViewById(R.id.tb_dianzan).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The praise goes to the stored exhibition row, exhibits[2].
		assertEquals(28, row("exhibits", 2).get("praise").getAsInt());
	}

	@Test
	public void exhibitLinksFourToAPageTaggedWithTheirIndex() {
		// Sizes 1, 4, 5 and 8 cover one partly filled page, one full page, a page plus one and two
		// full pages.
		for (int n : new int[] { 1, 4, 5, 8 }) {
			ExhibitDetailActivity detail = exhibit(n);
			ViewPager pager = detail.findViewById(R.id.vp_links);
			// (n + 3) / 4 rounds up, so 5 links need 2 pages and 8 links need 2 pages.
			assertEquals(n + " links", (n + 3) / 4, pager.getAdapter().getCount());
			for (int i = 0; i < n; i++) {
				assertEquals(n + " links, link " + i, SLOTS[i % 4], pager.findViewWithTag(i).getId());
			}
			// No view carries tag n, so no extra slot is tagged past the last link.
			assertNull(pager.findViewWithTag(n));
			pager.findViewWithTag(n - 1).performClick();
			// The last link's click passes its index, n - 1, as "position".
			assertEquals(n - 1, shadowOf(detail).getNextStartedActivity().getIntExtra("position", -1));
		}
	}

	@Test
	public void exhibitPagerTallFromThreeLinks() {
		// Pager height in dp for 1 to 4 links: one row of slots up to two links, and double height
		// from three.
		int[] heights = { 160, 160, 320, 320 };
		for (int n = 1; n <= 4; n++) {
			ExhibitDetailActivity detail = exhibit(n);
			assertEquals(n + " links", CommonUtils.dip2px(detail, heights[n - 1]),
					detail.findViewById(R.id.vp_links).getLayoutParams().height);
		}
	}

	@Test
	public void uploadNeedsDescriptionThenPictures() throws Exception {
		login();
		SubmitUploadActivity upload = upload();
		EditText memo = upload.findViewById(R.id.et_memo);
		View send = upload.findViewById(R.id.title_right_text);
		// The description is checked before the pictures, so an empty form reports the description
		// first.
		send.performClick();
		assertEquals("请输入稿件描述", ShadowToast.getTextOfLatestToast());
		memo.setText("晨光");
		send.performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		// Whitespace alone counts as no description, even once a picture is picked.
		memo.setText("   ");
		pick(upload);
		send.performClick();
		assertEquals("请输入稿件描述", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
		// Nothing was uploaded, so the works array still has its four seeded rows.
		assertEquals(4, server.data.getAsJsonArray("works").size());
	}

	@Test
	public void uploadAddTileGoesAtSixPictures() throws Exception {
		login();
		SubmitUploadActivity upload = upload();
		GridView grid = upload.findViewById(R.id.gv_picture);
		// The first from the camera, which writes to the Uri it was given and answers an Intent without one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		// The camera answers with an Intent that has no data; the picture still counts, giving one
		// picture plus the ADD tile.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(2, grid.getAdapter().getCount());
		// Four gallery picks raise this to five pictures plus the ADD tile: 6 tiles.
		for (int i = 2; i <= 5; i++) {
			pick(upload);
		}
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("ADD", grid.getAdapter().getItem(5));
		// The sixth picture takes the ADD tile's place, so the count stays 6 and no tile is ADD.
		pick(upload);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertFalse("ADD".equals(grid.getAdapter().getItem(i)));
		}
		// Tile 5 is now a picture, so tapping it opens no chooser, and the last popup stays
		// closed.
		grid.performItemClick(null, 5, 5);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** The home tab as MainActivity starts it, once its menu is on screen. */
	private static Activity home() {
		// MainActivity's current tab holds the Intent for the home screen, which is then built on
		// its own so the test can click it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity home = Robolectric.buildActivity(ShouYeActivity.class, tab).setup().get();
		// The menu buttons exist only once the home content has loaded.
		waitFor(() -> home.findViewById(R.id.btn_tougao) != null);
		return home;
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		return started(from, type);
	}

	/** The screen from last started, built from its Intent. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Reading the next started Intent consumes it, so each click must be matched by one call
		// here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Opens the list's type menu (once its types have come) and picks the item at index. */
	private static void pickType(Activity list, int index) {
		// The menu shows only after the types have arrived, so the title button is clicked again
		// on each poll until the popup shows.
		waitFor(() -> {
			list.findViewById(R.id.title_right_img).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return menu != null && menu.isShowing();
		});
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().<ListView>findViewById(R.id.lv_list).performItemClick(null, index, index);
		// Picking an item closes the menu.
		assertFalse(menu.isShowing());
	}

	/**
	 * Builds a detail screen for a copy of exhibition row 0 with links entries; links=2 gives
	 * "exhibit/9/1.png,exhibit/9/2.png". Because it is a deep copy, server.data is not changed.
	 */
	private ExhibitDetailActivity exhibit(int links) {
		StringBuilder list = new StringBuilder();
		for (int i = 1; i <= links; i++) {
			list.append(i > 1 ? "," : "").append("exhibit/9/").append(i).append(".png");
		}
		JsonObject json = row("exhibits", 0).deepCopy();
		json.addProperty("links", list.toString());
		Show show = GsonHandler.getNoExportGson().fromJson(json, Show.class);
		return Robolectric.buildActivity(ExhibitDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExhibitDetailActivity.class).putExtra("show", show)).setup().get();
	}

	/** The upload screen for call 1, as its detail screen opens it. */
	private SubmitUploadActivity upload() {
		// Submission row 0 is call 1, deserialized the way the app reads it.
		Submit submit = GsonHandler.getNoExportGson().fromJson(row("submits", 0), Submit.class);
		return Robolectric.buildActivity(SubmitUploadActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SubmitUploadActivity.class).putExtra("submit", submit)).setup().get();
	}

	/** Taps the last tile (ADD) and picks a new picture file from the gallery. */
	private static void pick(SubmitUploadActivity upload) throws Exception {
		GridView grid = upload.findViewById(R.id.gv_picture);
		// The ADD tile is always the last one while fewer than six pictures are chosen.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, last, last);
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(chooser.isShowing());
		chooser.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real three-byte temp file stands in for the picked image, and its file Uri comes back
		// as the gallery result.
		File picture = File.createTempFile("picture", ".png");
		picture.deleteOnExit();
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/**
	 * Looks up by array index, unlike VideoBookTest's row(table, id).
	 */
	private JsonObject row(String table, int index) {
		return server.data.getAsJsonArray(table).get(index).getAsJsonObject();
	}

	private static int count(ListView list) {
		// The wrapped adapter counts data rows only, without the header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row the list shows at position (the header is 0). */
	private static View row(ListView list, int position) {
		// Builds a fresh view for the position rather than reading one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads from the decor view so any view in the window can be found.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text handed to the share sheet that screen opened last. */
	private static String shared(Activity screen) {
		// The share goes through a chooser whose wrapped Intent carries the text in EXTRA_TEXT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}
}
