/*
 * Drives the album and member screens end to end under Robolectric against the JSON tables in
 * server.data. Each test reaches a screen through the Intents that earlier screens fire. The tests
 * wait for asynchronous loads by polling adapter counts, visible views or the progress dialog.
 * Tables are edited before a screen loads to shape what it shows, and read back afterwards to
 * check what a request stored. Actions that need a login are first shown to start LoginActivity;
 * then login() and a pause/resume let the open screen see the session.
 */
package com.melretia.damei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melretia.damei.activity.AlbumDetailActivity;
import com.melretia.damei.activity.AlbumListActivity;
import com.melretia.damei.activity.AlbumUploadActivity;
import com.melretia.damei.activity.CreateAlbumActivity;
import com.melretia.damei.activity.ImageBrowserActivity;
import com.melretia.damei.activity.LoginActivity;
import com.melretia.damei.activity.MyAlbumActivity;
import com.melretia.damei.activity.MyAlbumDetailActivity;
import com.melretia.damei.activity.ShouYeActivity;
import com.melretia.damei.activity.VipDetailActivity;
import com.melretia.damei.activity.VipListActivity;
import com.melretia.damei.activity.WoActivity;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Image;
import com.melretia.damei.bean.Member;
import com.melretia.damei.view.CustomViewPager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlbumTest extends AppTest {

	/**
	 * setup() runs the whole create, start and resume sequence, so the views exist and any loading
	 * begun in onCreate or onResume is under way when the controller returns.
	 */
	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Clicks the view and returns the Intent that started, or null. */
	private static Intent click(Activity activity, View view) {
		// Only Intents started by this activity are seen, so the caller must pass the activity
		// that owns the view.
		view.performClick();
		// getNextStartedActivity removes the Intent it returns from the shadow's queue, so each
		// click reads only its own Intent, and gets null if it started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent click(Activity activity, int id) {
		return click(activity, activity.findViewById(id));
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.xListView);
	}

	/** Position p of a list (of an XListView: p 0 is its header). */
	private static View row(AbsListView list, int p) {
		// A null convertView makes the adapter build a fresh row, with listeners bound, on every
		// call. Tests therefore fetch a row again after data changes instead of keeping an old
		// one.
		return list.getAdapter().getView(p, null, list);
	}

	/** Taps position p, returning the Intent that started. */
	private static Intent tap(Activity activity, AbsListView list, int p) {
		// The position and the id are both p, and p counts the header, so p 1 is the first loaded
		// item.
		list.performItemClick(row(list, p), p, p);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** What a button of the home tab (the app's first screen) starts. */
	private static Intent home(int button) {
		ShouYeActivity home = start(ShouYeActivity.class, null).get();
		// The home list is loaded only once the progress dialog is gone; row 1 is the first row
		// after the header, and it holds the shortcut buttons.
		waitFor(() -> !busy());
		return click(home, row(list(home), 1).findViewById(button));
	}

	private ActivityController<AlbumListActivity> albumList() {
		ActivityController<AlbumListActivity> c = start(AlbumListActivity.class, home(R.id.btn_tupian));
		// Counts include a header and a footer (tests compare against n + 2), so more than 2 means
		// at least one album has arrived.
		waitFor(() -> list(c.get()).getAdapter().getCount() > 2);
		return c;
	}

	/** The album page of the list's row p, its owner row loaded. */
	private ActivityController<AlbumDetailActivity> albumDetail(int p) {
		AlbumListActivity a = albumList().get();
		ActivityController<AlbumDetailActivity> c = start(AlbumDetailActivity.class, tap(a, list(a), p));
		// The owner panel turns visible only after the owner's data has loaded, which makes it the
		// signal that the page is ready.
		waitFor(() -> c.get().findViewById(R.id.ll_userinfo).getVisibility() == View.VISIBLE);
		return c;
	}

	/** 我的 -> 相册, logged in. */
	private ActivityController<MyAlbumActivity> myAlbums() {
		login();
		// a static that a fresh app starts with; Robolectric keeps it between tests
		MyAlbumActivity.onResume = 0;
		WoActivity wo = start(WoActivity.class, null).get();
		// The Intent comes from WoActivity's album entry, so this also checks which screen that
		// entry opens.
		return start(MyAlbumActivity.class, click(wo, R.id.album_l));
	}

	private JsonObject row(String table, int id) {
		// Linear scan on the "id" field; the null return on a miss makes callers that chain
		// get(...) fail with a NullPointerException.
		for (JsonElement e : server.data.getAsJsonArray(table)) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private int count(String table, String key, int value) {
		int n = 0;
		for (JsonElement e : server.data.getAsJsonArray(table)) {
			// Every element must carry the key, or get(key) yields null and getAsInt fails.
			n += e.getAsJsonObject().get(key).getAsInt() == value ? 1 : 0;
		}
		return n;
	}

	/** The app's progress box is up while a request runs. */
	private static boolean busy() {
		// Only the newest dialog is looked at; once a request's dialog is dismissed, busy() turns
		// false again.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	private static int drawable(View view) {
		// getCreatedFromResId reports which drawable resource the background was inflated from, so
		// it can be compared with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Picks a fresh picture through the grid's ADD tile and select_pic's 相册 button. */
	private static void pick(AlbumUploadActivity u, int k) throws Exception {
		GridView grid = (GridView) u.findViewById(R.id.gv_picture);
		int last = grid.getAdapter().getCount() - 1;
		// The ADD tile must be the last item, or tapping it would not open the picker popup.
		assertEquals("ADD", grid.getAdapter().getItem(last));
		grid.performItemClick(row(grid, last), last, last);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Intent picker = click(u, popup.getContentView().findViewById(R.id.btn_pick_photo));
		// Each k names its own file in the cache dir, so picks stay distinct; uploadGridAddTile
		// relies on the name "p2.jpg".
		File file = new File(u.getCacheDir(), "p" + k + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Hands the picker's result to the activity's onActivityResult, as if a gallery app had
		// returned this file URI.
		shadowOf(u).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The popup is expected to close once a picture comes back.
		assertFalse(popup.isShowing());
	}

	@Test
	public void albumListTypesPagingPraiseAndOpen() {
		JsonArray albums = server.data.getAsJsonArray("albums");
		// Adds four copies of album 1 with ids 8 to 11, giving 11 albums. The first page shows 10
		// (10 + 2 rows); the footer at position 11 loads the last one (11 + 2).
		for (int id = 8; id <= 11; id++) {
			JsonObject copy = row("albums", 1).deepCopy();
			copy.addProperty("id", id);
			albums.add(copy);
		}
		ActivityController<AlbumListActivity> c = albumList();
		AlbumListActivity a = c.get();
		ListView lv = list(a);
		assertEquals(10 + 2, lv.getAdapter().getCount());
		row(lv, 11).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 11 + 2);

		a.findViewById(R.id.title_right_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.lv_list);
		// The type popup has four entries with 全部 first; picking entry 1 narrows the list to 7
		// albums, the last of which has cname 风光.
		assertEquals(4, types.getAdapter().getCount());
		assertEquals("全部", text(row(types, 0), R.id.tv_type_name));
		types.performItemClick(row(types, 1), 1, 1);
		waitFor(() -> lv.getAdapter().getCount() == 7 + 2);
		assertEquals("风光", ((Album) lv.getItemAtPosition(7)).getCname());

		// newest first: row 1 is album 5 now (雪山日出, praise 42, hits 310)
		assertEquals(LoginActivity.class.getName(), name(click(a, row(lv, 1).findViewById(R.id.tv_praise))));
		login();
		// The pause/resume lets the activity pick up the new session before the second attempt.
		c.pause().resume();
		row(lv, 1).findViewById(R.id.tv_praise).performClick();
		// The praise shows 42 + 1 = 43 both in the row and in the albums table.
		waitFor(() -> "43".equals(text(row(lv, 1), R.id.tv_praise)));
		assertEquals(43, row("albums", 5).get("praise").getAsInt());

		// Opening an album counts a view: hits 310 becomes 311 in the Intent's Album and in the
		// row text.
		Album opened = (Album) tap(a, lv, 1).getSerializableExtra("album");
		assertEquals(5, opened.getId());
		assertEquals(311, opened.getHits());
		assertEquals("311", text(row(lv, 1), R.id.tv_hits));
	}

	@Test
	public void albumDetailOwnerAndFollow() {
		ActivityController<AlbumDetailActivity> c = albumDetail(1);
		AlbumDetailActivity d = c.get();
		GridView grid = (GridView) d.findViewById(R.id.gv_picture);
		// Before login: three columns, one picture, no fans and the unfollowed image.
		assertEquals(3, grid.getNumColumns());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("城市漫游者", text(d.getWindow().getDecorView(), R.id.tv_nickName));
		assertEquals("0", text(d.getWindow().getDecorView(), R.id.tv_fans));
		assertEquals(R.drawable.btn_guanzhu, drawable(d.findViewById(R.id.ib_fallow)));

		assertEquals(LoginActivity.class.getName(), name(click(d, R.id.ib_fallow)));
		login();
		c.pause().resume();
		d.findViewById(R.id.ib_fallow).performClick();
		waitFor(() -> "1".equals(text(d.getWindow().getDecorView(), R.id.tv_fans)));
		assertEquals(R.drawable.btn_yiguanzhu, drawable(d.findViewById(R.id.ib_fallow)));
		// follows stores [follower, followed] pairs; logged-in user 1 now follows owner 4.
		assertTrue(server.data.get("follows").toString().contains("[1,4]"));
	}

	@Test
	public void imageBrowserPagesSharesAndPraises() {
		// row 3: album 5 with 日照金山 (picture 10) and 星空下的雪山
		AlbumDetailActivity d = albumDetail(3).get();
		GridView grid = (GridView) d.findViewById(R.id.gv_picture);
		// Tapping picture 1 opens the browser on that picture; moving the pager to 0 must change
		// the title.
		grid.performItemClick(row(grid, 1), 1, 1);
		ActivityController<ImageBrowserActivity> c = start(ImageBrowserActivity.class, shadowOf(d).getNextStartedActivity());
		ImageBrowserActivity b = c.get();
		View screen = b.getWindow().getDecorView();
		assertEquals("星空下的雪山", text(screen, R.id.tv_title));
		((CustomViewPager) b.findViewById(R.id.pagerview)).setCurrentItem(0);
		assertEquals("日照金山", text(screen, R.id.tv_title));

		Intent share = click(b, R.id.tb_share);
		// Sharing wraps an inner send Intent in a chooser, and the inner Intent's text ends with
		// the picture's path.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("album/5/1.png"));

		assertEquals(LoginActivity.class.getName(), name(click(b, R.id.tb_dianzan)));
		login();
		c.pause().resume();
		b.findViewById(R.id.tb_dianzan).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The picture's praise count went up to 34 in the pictures table.
		assertEquals(34, row("pictures", 10).get("praise").getAsInt());

		// pictures without an id (a call's works) cannot be praised
		ArrayList<Image> works = new ArrayList<Image>();
		Image work = new Image();
		work.setId(-1);
		works.add(work);
		Intent intent = new Intent(d, ImageBrowserActivity.class).putExtra("photos", works).putExtra("position", 0);
		// With id -1 the praise button is hidden rather than disabled.
		assertEquals(View.GONE, start(ImageBrowserActivity.class, intent).get().findViewById(R.id.tb_dianzan).getVisibility());
	}

	@Test
	public void createAlbumAndUploadPictures() throws Exception {
		ActivityController<MyAlbumActivity> mc = myAlbums();
		CreateAlbumActivity c = start(CreateAlbumActivity.class, click(mc.get(), R.id.title_right_img)).get();
		ListView types = (ListView) c.findViewById(R.id.xListView);
		// Three types load; the first is checked at the start, and tapping another moves the
		// single check mark.
		waitFor(() -> types.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, row(types, 0).findViewById(R.id.iv_checked).getVisibility());
		types.performItemClick(row(types, 1), 1, 1);
		assertEquals(View.INVISIBLE, row(types, 0).findViewById(R.id.iv_checked).getVisibility());
		assertEquals(View.VISIBLE, row(types, 1).findViewById(R.id.iv_checked).getVisibility());
		((EditText) c.findViewById(R.id.et_name)).setText("海边");
		((EditText) c.findViewById(R.id.et_desc)).setText("海边的早晨");
		c.findViewById(R.id.title_right_text).performClick();
		waitFor(c::isFinishing);
		// The new album takes the next id, 8, belongs to user 1 and keeps the chosen type's name,
		// 人像.
		JsonObject created = row("albums", 8);
		assertEquals(1, created.get("uid").getAsInt());
		assertEquals("人像", created.get("cname").getAsString());

		// Saving finishes the create screen and starts the upload screen for the album just made.
		Intent upload = shadowOf(c).getNextStartedActivity();
		assertEquals(8, ((Album) upload.getSerializableExtra("album")).getId());
		AlbumUploadActivity u = start(AlbumUploadActivity.class, upload).get();
		pick(u, 1);
		pick(u, 2);
		// Two picked pictures plus the ADD tile give 3 grid items.
		assertEquals(3, ((GridView) u.findViewById(R.id.gv_picture)).getAdapter().getCount());
		((EditText) u.findViewById(R.id.et_title)).setText("浪花");
		u.findViewById(R.id.title_right_text).performClick();
		waitFor(u::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
		// Both uploads are stored under album 8.
		assertEquals(2, count("pictures", "albumid", 8));

		// Resuming the list reloads it, and the new album shows its picture count.
		mc.pause().resume();
		ListView mine = list(mc.get());
		waitFor(() -> mine.getAdapter().getCount() == 1 + 2);
		assertEquals("(2)图", text(row(mine, 1), R.id.tv_picnums));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myAlbumsEmptyThenDetailReloadsAfterUpload() throws Exception {
		ActivityController<MyAlbumActivity> mc = myAlbums();
		MyAlbumActivity m = mc.get();
		ListView lv = list(m);
		// The empty view is only attached once the first load answers with no albums.
		waitFor(() -> lv.getEmptyView() != null);
		assertTrue(lv.getEmptyView().isShown());
		assertEquals("大美君，这儿有点冷清呦", text(lv.getEmptyView(), R.id.tv_empty_view));

		JsonObject album = row("albums", 1).deepCopy();
		album.addProperty("id", 8);
		album.addProperty("uid", 1);
		server.data.getAsJsonArray("albums").add(album);
		// Album 8 with one picture is added for user 1, then onRefresh reloads without leaving the
		// screen.
		addPicture(8);
		m.onRefresh();
		waitFor(() -> lv.getAdapter().getCount() == 1 + 2);
		assertFalse(lv.getEmptyView().isShown());
		assertEquals("(1)图", text(row(lv, 1), R.id.tv_picnums));

		Intent open = tap(m, lv, 1);
		assertEquals(MyAlbumDetailActivity.class.getName(), name(open));
		MyAlbumDetailActivity d = start(MyAlbumDetailActivity.class, open).get();
		GridView grid = (GridView) d.findViewById(R.id.gv_picture);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		Intent upload = click(d, R.id.title_right_img);
		assertEquals(AlbumUploadActivity.class.getName(), name(upload));
		AlbumUploadActivity u = start(AlbumUploadActivity.class, upload).get();
		pick(u, 1);
		((EditText) u.findViewById(R.id.et_title)).setText("浪花");
		u.findViewById(R.id.title_right_text).performClick();
		waitFor(u::isFinishing);
		// The two controllers were started separately, so the upload's result code is handed to
		// the detail screen by hand; that result makes it reload its grid.
		shadowOf(d).receiveResult(upload, shadowOf(u).getResultCode(), null);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());
		// decoded and scaled down (1600x1200 by half) before the upload
		JsonArray pictures = server.data.getAsJsonArray("pictures");
		String stored = pictures.get(pictures.size() - 1).getAsJsonObject().get("filePath").getAsString();
		// The stored file is read back from the image host: a width of 800 is 1600 halved.
		BufferedImage image = ImageIO.read(URI.create("http://img.gallery.example/" + stored).toURL());
		assertEquals(800, image.getWidth());

		mc.pause().resume();
		waitFor(() -> "(2)图".equals(text(row(lv, 1), R.id.tv_picnums)));
		assertEquals("(2)图", text(row(lv, 1), R.id.tv_picnums));
	}

	private void addPicture(int albumid) {
		JsonObject pic = row("pictures", 1).deepCopy();
		pic.addProperty("albumid", albumid);
		server.data.getAsJsonArray("pictures").add(pic);
	}

	@Test
	public void membersFollowAndTheirAlbums() {
		login();
		VipListActivity v = start(VipListActivity.class, home(R.id.btn_huiyuan)).get();
		ListView lv = list(v);
		waitFor(() -> lv.getAdapter().getCount() == 3 + 2);
		// 光影行者 has seven pictures, 城市漫游者 two
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_works3).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, 3).findViewById(R.id.iv_works3).getVisibility());

		row(lv, 1).findViewById(R.id.iv_fallow).performClick();
		// Following from the list raises that member's fans from 2 to 3 and stores the pair [1,2].
		waitFor(() -> "3".equals(text(row(lv, 1), R.id.tv_fans)));
		assertTrue(server.data.get("follows").toString().contains("[1,2]"));

		// 山水摄影师: follow on the member page, then an album of theirs
		VipDetailActivity d = start(VipDetailActivity.class, tap(v, lv, 2)).get();
		GridView grid = (GridView) d.findViewById(R.id.gv_album);
		// The member page lists two albums; following there shows 2 fans and the followed image.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		d.findViewById(R.id.ib_fallow).performClick();
		waitFor(() -> "2".equals(text(d.getWindow().getDecorView(), R.id.tv_fans)));
		assertEquals(R.drawable.btn_yiguanzhu, drawable(d.findViewById(R.id.ib_fallow)));
		assertTrue(server.data.get("follows").toString().contains("[1,3]"));
		grid.performItemClick(row(grid, 0), 0, 0);
		Intent album = shadowOf(d).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), name(album));
		// The member's first album, id 4, opens on the shared album page.
		assertEquals(4, ((Album) album.getSerializableExtra("album")).getId());
	}

	@Test
	public void rowPositionIsListItemBehindHeader() {
		AlbumListActivity a = albumList().get();
		// Albums come newest first, so ids 7 down to 1 sit at positions 1 to 7, and position 7
		// holds album 1.
		assertEquals(1, ((Album) tap(a, list(a), 7).getSerializableExtra("album")).getId());
		VipListActivity v = start(VipListActivity.class, home(R.id.btn_huiyuan)).get();
		waitFor(() -> list(v).getAdapter().getCount() == 4 + 2);
		assertEquals("城市漫游者", ((Member) tap(v, list(v), 4).getSerializableExtra("member")).getNickName());
	}

	@Test
	public void followAndPraiseOnlyOnce() {
		login();
		// album list: the second praise of album 7 is refused, the count keeps the first
		AlbumListActivity a = albumList().get();
		ListView lv = list(a);
		// The first praise succeeds and the second is refused with 点赞失败. The count stays at its
		// first value, 4, on screen and in the table.
		for (int i = 0; i < 2; i++) {
			row(lv, 1).findViewById(R.id.tv_praise).performClick();
			waitFor(() -> !busy());
		}
		assertEquals("点赞失败", ShadowToast.getTextOfLatestToast());
		assertEquals("4", text(row(lv, 1), R.id.tv_praise));
		assertEquals(4, row("albums", 7).get("praise").getAsInt());

		// album page: followed meanwhile elsewhere, the answer is 2: followed image, fans kept
		AlbumDetailActivity d = start(AlbumDetailActivity.class, tap(a, lv, 1)).get();
		waitFor(() -> d.findViewById(R.id.ll_userinfo).getVisibility() == View.VISIBLE);
		// The pair is added at the server behind the screen's back. The answer "已关注" sets the
		// followed image but leaves fans at 0, and a further tap sends no request.
		server.data.getAsJsonArray("follows").add(JsonParser.parseString("[1,4]"));
		d.findViewById(R.id.ib_fallow).performClick();
		waitFor(() -> !busy());
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(d.getWindow().getDecorView(), R.id.tv_fans));
		assertEquals(R.drawable.btn_yiguanzhu, drawable(d.findViewById(R.id.ib_fallow)));
		d.findViewById(R.id.ib_fallow).performClick();
		assertFalse(busy());

		// member list: the same for 山水摄影师
		VipListActivity v = start(VipListActivity.class, home(R.id.btn_huiyuan)).get();
		waitFor(() -> list(v).getAdapter().getCount() == 3 + 2);
		// Same check on the member list: fans stay at 1, and the second tap sends nothing.
		server.data.getAsJsonArray("follows").add(JsonParser.parseString("[1,3]"));
		row(list(v), 2).findViewById(R.id.iv_fallow).performClick();
		waitFor(() -> !busy());
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(row(list(v), 2), R.id.tv_fans));
		row(list(v), 2).findViewById(R.id.iv_fallow).performClick();
		assertFalse(busy());
	}

	@Test
	public void uploadGridAddTile() throws Exception {
		login();
		Album album = new Album();
		album.setId(1);
		album.setName("西湖晨曦");
		AlbumUploadActivity u = start(AlbumUploadActivity.class, new Intent().putExtra("album", album)).get();
		GridView grid = (GridView) u.findViewById(R.id.gv_picture);
		// With no pictures the grid holds only the ADD tile, which has no delete button.
		assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ib_delete).getVisibility());
		for (int k = 1; k <= 5; k++) {
			pick(u, k);
		}
		// Five pictures plus ADD make 6; the sixth pick takes the ADD tile's place, so 6 is the
		// cap and every tile is deletable.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(View.GONE, row(grid, 5).findViewById(R.id.ib_delete).getVisibility());
		pick(u, 6);
		assertEquals(6, grid.getAdapter().getCount());
		for (int p = 0; p < 6; p++) {
			assertFalse("ADD".equals(grid.getAdapter().getItem(p)));
			assertEquals(View.VISIBLE, row(grid, p).findViewById(R.id.ib_delete).getVisibility());
		}
		// Deleting the first picture moves p2 to the front and brings the ADD tile back at the
		// end.
		row(grid, 0).findViewById(R.id.ib_delete).performClick();
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("p2.jpg"));
		assertEquals("ADD", grid.getAdapter().getItem(5));
	}

	@Test
	public void createAlbumRequiredFields() {
		login();
		// no types at the server: name and description are checked first, the type last
		server.data.getAsJsonObject("types").add("1", new JsonArray());
		CreateAlbumActivity c = start(CreateAlbumActivity.class, new Intent()).get();
		waitFor(() -> !busy());
		EditText name = (EditText) c.findViewById(R.id.et_name);
		EditText desc = (EditText) c.findViewById(R.id.et_desc);
		String[][] steps = { { "", "", "请输入相册名称" }, { "  ", "描述", "请输入相册名称" }, { "海边", "", "请输入相册描述" },
				{ "海边", " ", "请输入相册描述" }, { "海边", "描述", "相册类型错误" } };
		for (String[] step : steps) {
			name.setText(step[0]);
			desc.setText(step[1]);
			c.findViewById(R.id.title_right_text).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			assertFalse(busy());
		}
	}
}
