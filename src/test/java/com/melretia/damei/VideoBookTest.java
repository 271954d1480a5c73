/*
 * Drives the video and e-book screens under Robolectric: lists with paging and type filters,
 * detail screens with related items, praise, share and buy, the player's preview limit, and the
 * page reader. Intents come from the real list or home screens through fromHome and fromBookList,
 * so their extras match what the app sends. row(table, id) here finds server rows by their id, and
 * addCopies adds rows with ids from 101 so that a list needs a second page. Screens that depend on
 * login are built again after login(), or paused and resumed after a purchase, and their loaded
 * state is always awaited with waitFor.
 */
package com.melretia.damei;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melretia.damei.activity.BookDetailActivity;
import com.melretia.damei.activity.BookListActivity;
import com.melretia.damei.activity.DianzishuContentActivity;
import com.melretia.damei.activity.IjkVideoActicity;
import com.melretia.damei.activity.LoginActivity;
import com.melretia.damei.activity.PayActivity;
import com.melretia.damei.activity.ShouYeActivity;
import com.melretia.damei.activity.VideoDetailActivity;
import com.melretia.damei.activity.VideoListActivity;
import com.melretia.damei.adapter.VideoListAdapter;
import com.melretia.damei.bean.Book;
import com.melretia.damei.bean.Video;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Videos and e-books — lists, details, the player and reading. */
public class VideoBookTest extends AppTest {

	@Test
	public void videoListShowsTwoPerRowFiltersPagesAndOpensDetail() {
		// Seven extra videos make the list run to a second page.
		addCopies("videos", 7);
		VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class, fromHome(R.id.btn_shipin)).setup().get();
		ListView list = a.findViewById(R.id.xListView);
		// The list shows two videos per row, so rows count pairs of videos.
		waitFor(() -> rows(list) == 5);
		assertEquals("摄影入门：光圈与快门", text(row(list, 0), R.id.tv_title1));
		assertEquals("构图的十个法则", text(row(list, 0), R.id.tv_title2));
		assertEquals("18:05 / 王芳", text(row(list, 0), R.id.tv_teacher2));
		assertEquals("￥10.0", text(row(list, 0), R.id.tv_price2));
		// Tapping the footer loads the next page, which adds one row. After that the footer has no
		// click listener, since there are no more pages.
		footer(list).performClick();
		waitFor(() -> rows(list) == 6);
		assertFalse(footer(list).hasOnClickListeners());

		// Type entry 2 narrows the list to one row.
		pickType(a, 2);
		waitFor(() -> rows(list) == 1);
		assertEquals("Lightroom 调色基础", text(row(list, 0), R.id.tv_title1));
		// ll_video2 is the right-hand video of the row; its id travels as "period", here 5.
		row(list, 0).findViewById(R.id.ll_video2).performClick();
		assertEquals(5, assertStarted(a, VideoDetailActivity.class).getIntExtra("period", 0));
	}

	@Test
	public void videoDetailShowsRelatedPraiseShareAndBuy() {
		// iv_video2 on home opens video 2.
		Intent intent = fromHome(R.id.iv_video2);
		VideoDetailActivity out = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
		waitFor(() -> ((ViewGroup) out.findViewById(R.id.xiangguan)).getChildCount() > 0);
		out.findViewById(R.id.praise).performClick();
		// Praise without a user only opens login, so the screen is built again after login().
		assertStarted(out, LoginActivity.class);

		login();
		VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
		ViewGroup related = a.findViewById(R.id.xiangguan);
		waitFor(() -> related.getChildCount() > 0);
		View root = a.getWindow().getDecorView();
		assertEquals("构图的十个法则", text(root, R.id.title));
		assertEquals("18:05 / 王芳", text(root, R.id.fileLength));
		assertEquals("类型：入门教程", text(root, R.id.cname));
		assertEquals("价格：￥10.0", text(root, R.id.price));
		TextView desc = a.findViewById(R.id.desc);
		// The description starts at two lines; the toggle expands it and collapses it back.
		assertEquals(2, desc.getMaxLines());
		a.findViewById(R.id.ib_show_desc).performClick();
		assertTrue(desc.getMaxLines() > 2);
		a.findViewById(R.id.ib_show_desc).performClick();
		assertEquals(2, desc.getMaxLines());

		// tags 入门,构图: videos 1, 2 and 3
		assertEquals(3, related.getChildCount());
		// Related child 2 is video 3, opened through its "period" extra.
		related.getChildAt(2).performClick();
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("period", 0));

		a.findViewById(R.id.praise).performClick();
		// The count on the praise view updates once the server answers; the stored row for video 2
		// reaches 41 as well.
		waitFor(() -> "41".equals(text(root, R.id.praise)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(41, row("videos", 2).get("praise").getAsInt());

		a.findViewById(R.id.title_right_img).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.gaomai).performClick();
		// Buying passes the whole Video to PayActivity; its id is 2.
		assertEquals(2, ((Video) assertStarted(a, PayActivity.class).getSerializableExtra("video")).getId());
	}

	@Test
	public void posterStartsPlayerThatPlaysAndPauses() {
		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, fromHome(R.id.iv_video2))
				.setup().get();
		waitFor(() -> "构图的十个法则".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
		detail.findViewById(R.id.poster).performClick();
		Intent intent = assertStarted(detail, IjkVideoActicity.class);
		// The player gets the video's vid and type 0, because video 2 is not owned here.
		assertEquals("v2", intent.getStringExtra("vid"));
		assertEquals(0, intent.getIntExtra("type", -1));

		IjkVideoActicity a = Robolectric.buildActivity(IjkVideoActicity.class, intent).setup().get();
		VideoView video = a.findViewById(R.id.videoview);
		assertEquals("http://server.example/video/v2.mp4", shadowOf(video).getVideoURIString());
		// Playback starts on setup, and with type 0 the tip view is shown.
		assertTrue(video.isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tishi).getVisibility());
		a.findViewById(R.id.play).performClick();
		assertFalse(video.isPlaying());
		// Pausing swaps the button to the play drawable.
		assertEquals(R.drawable.media_play, shadowOf(((ImageView) a.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.play).performClick();
		assertTrue(video.isPlaying());
	}

	@Test
	public void bookListFiltersPagesAndOpensDetail() {
		// Seven extra books push the list to a second page; books show one per row.
		addCopies("books", 7);
		BookListActivity a = Robolectric.buildActivity(BookListActivity.class, fromHome(R.id.btn_dianzishu)).setup().get();
		ListView list = a.findViewById(R.id.xListView);
		waitFor(() -> rows(list) == 10);
		assertEquals("摄影的艺术", text(row(list, 0), R.id.tv_title));
		assertEquals("作者：赵光", text(row(list, 0), R.id.tv_author));
		assertEquals("出版社：人民摄影出版社", text(row(list, 0), R.id.tv_publish));
		footer(list).performClick();
		waitFor(() -> rows(list) == 11);

		// Type entry 2 keeps two books, and the first of these is book 3.
		pickType(a, 2);
		waitFor(() -> rows(list) == 2);
		assertEquals("中国风光摄影作品集", text(row(list, 0), R.id.tv_title));
		// Position 1 with id 0, since position 0 is the header.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(3, ((Book) assertStarted(a, BookDetailActivity.class).getSerializableExtra("book")).getId());
	}

	@Test
	public void bookDetailShowsDirRelatedPraiseShareAndBuy() {
		// row() looks up by id, so this sets pubTime on book 2, which fromBookList(1) opens.
		row("books", 2).addProperty("pubTime", 1623715200); // 2021-06-15
		Intent intent = fromBookList(1);
		BookDetailActivity out = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// Logged out, both praise and buy open only LoginActivity.
		out.findViewById(R.id.ll_praise).performClick();
		assertStarted(out, LoginActivity.class);
		waitFor(() -> ((GridView) out.findViewById(R.id.gv_xiangguan)).getAdapter() != null);
		out.findViewById(R.id.gaomai).performClick();
		assertStarted(out, LoginActivity.class);

		login();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // opened by a tap, as on a phone
		BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		GridView related = a.findViewById(R.id.gv_xiangguan);
		waitFor(() -> related.getAdapter() != null);
		View root = a.getWindow().getDecorView();
		// The detail must open scrolled to the top, even after the related grid has loaded.
		assertEquals(0, ((View) related.getParent().getParent()).getScrollY());
		assertEquals("光影构图手册", text(root, R.id.tv_title));
		assertEquals("作者：钱影", text(root, R.id.tv_author));
		assertEquals("出版社：中国摄影出版社", text(root, R.id.tv_publish));
		// pubTime is shown as year and month only, "2021.06".
		assertEquals("出版时间：2021.06", text(root, R.id.tv_pubTime));
		assertEquals("价格：￥25.0", text(root, R.id.tv_price));
		TextView desc = a.findViewById(R.id.tv_desc);
		a.findViewById(R.id.ib_show_desc).performClick();
		assertTrue(desc.getMaxLines() > 4);
		a.findViewById(R.id.ib_show_desc).performClick();
		// The book description collapses to four lines, where the video's collapses to two.
		assertEquals(4, desc.getMaxLines());
		WebView dir = a.findViewById(R.id.webview);
		assertTrue(shadowOf(dir).getLastLoadDataWithBaseURL().data.contains("第一章 三分法"));
		a.findViewById(R.id.ib_show_dir).performClick();
		// The contents web view toggles between its full height and 70 dp, and 70 dp is rounded to
		// pixels with the screen density.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, dir.getLayoutParams().height);
		a.findViewById(R.id.ib_show_dir).performClick();
		assertEquals(Math.round(70 * a.getResources().getDisplayMetrics().density), dir.getLayoutParams().height);

		// tags 构图,入门: books 1 and 2
		assertEquals(2, related.getAdapter().getCount());
		related.performItemClick(null, 0, 0);
		// Tapping related item 0 opens book 1.
		assertEquals(1, ((Book) assertStarted(a, BookDetailActivity.class).getSerializableExtra("book")).getId());

		a.findViewById(R.id.ll_praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// The praise is stored on book 2's row.
		assertEquals(23, row("books", 2).get("praise").getAsInt());
		a.findViewById(R.id.ll_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.gaomai).performClick();
		// Buying passes book 2 to PayActivity.
		assertEquals(2, ((Book) assertStarted(a, PayActivity.class).getSerializableExtra("book")).getId());
	}

	@Test
	public void detailOfAVideoOrBookNoLongerServedClosesItsProgress() {
		// Both Intents are taken while the rows still exist, because fromHome and fromBookList
		// need them to load.
		Intent video = fromHome(R.id.iv_video2);
		Intent book = fromBookList(1);
		server.data.getAsJsonArray("videos").remove(row("videos", 2));
		server.data.getAsJsonArray("books").remove(row("books", 2));
		Robolectric.buildActivity(VideoDetailActivity.class, video).setup();
		// With the item gone from the server, each detail must still close the progress dialog it
		// opened.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Robolectric.buildActivity(BookDetailActivity.class, book).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void readingShowsOnePageImagePerRowOnlyLoggedIn() {
		login();
		// Book index 0 is free, so its buy button opens the reader directly.
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, fromBookList(0)).setup().get();
		waitFor(() -> ((GridView) detail.findViewById(R.id.gv_xiangguan)).getAdapter() != null);
		detail.findViewById(R.id.gaomai).performClick();
		Intent intent = assertStarted(detail, DianzishuContentActivity.class);

		DianzishuContentActivity a = Robolectric.buildActivity(DianzishuContentActivity.class, intent).setup().get();
		ListView pages = a.findViewById(R.id.xListView);
		waitFor(() -> pages.getAdapter() != null);
		// One row per page image, five in all.
		assertEquals(5, pages.getAdapter().getCount());
		View page2 = pages.getAdapter().getView(1, null, pages);
		// Row 1 is page 2, and its image URI carries a suffix after the file name, so only the
		// prefix is checked.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) page2)
				.startsWith("http://img.media-host.example/book/pages/1/2.jpg_"));

		// With the user cleared, the reader opens login and finishes itself.
		SharePreferenceUtil.getInstance(a).setUser(null);
		DianzishuContentActivity out = Robolectric.buildActivity(DianzishuContentActivity.class, intent).setup().get();
		assertStarted(out, LoginActivity.class);
		assertTrue(out.isFinishing());
	}

	@Test
	public void videoListAdapterPutsTwoVideosARowAndMarksTheHalfRow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Video> videos = new ArrayList<Video>();
		for (int id = 1; id <= 5; id++) {
			videos.add(new Gson().fromJson("{id:" + id + ",title:'t" + id + "'}", Video.class));
		}
		// Expected row counts for 0 to 5 videos, rounded up to pairs: 5 videos give 3 rows.
		int[] rows = { 0, 1, 1, 2, 2, 3 };
		for (int n = 0; n <= 5; n++) {
			VideoListAdapter adapter = new VideoListAdapter(a, videos.subList(0, n));
			assertEquals(rows[n], adapter.getCount());
			for (int r = 0; r < adapter.getCount(); r++) {
				// View type 1 marks a row with a second video, that is when 2r + 1 < n. For n = 5
				// and r = 2, 5 < 5 is false, so the last row is a half row of type 0.
				assertEquals(2 * r + 1 < n ? 1 : 0, adapter.getItemViewType(r));
			}
		}
		VideoListAdapter adapter = new VideoListAdapter(a, videos);
		View full = adapter.getView(1, null, null);
		full.findViewById(R.id.ll_video2).performClick();
		// Row 1's right-hand video is the fourth, id 4.
		assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("period", 0));
		View half = adapter.getView(2, null, null);
		assertEquals("t5", text(half, R.id.tv_title1));
		// The half row leaves the second slot blank, and tapping it starts nothing.
		assertEquals("", text(half, R.id.tv_title2));
		half.findViewById(R.id.ll_video2).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ownedMeansBoughtOrFreeForVideosAndBooks() {
		login();
		// Video 1 is free: no buy button, no tip, and the poster plays it whole (type 1).
		ActivityController<VideoDetailActivity> free = videoDetail(1);
		assertEquals(View.GONE, free.get().findViewById(R.id.gaomai).getVisibility());
		assertEquals(View.GONE, free.get().findViewById(R.id.tishi).getVisibility());
		free.get().findViewById(R.id.poster).performClick();
		assertEquals(1, assertStarted(free.get(), IjkVideoActicity.class).getIntExtra("type", -1));

		ActivityController<VideoDetailActivity> c = videoDetail(2);
		VideoDetailActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tishi).getVisibility());
		assertEquals(R.drawable.btn_goumai, shadowOf(a.findViewById(R.id.gaomai).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.poster).performClick();
		// Unbought video 2 plays as a preview (type 0).
		assertEquals(0, assertStarted(a, IjkVideoActicity.class).getIntExtra("type", -1));
		a.findViewById(R.id.gaomai).performClick();
		assertStarted(a, PayActivity.class);
		// The order is paid through the server call directly, not through the PayActivity screen.
		// ptype 1 is a video, at price 10.0.
		payFromBalance(2, 1, 10.0);
		c.pause().resume();
		// After resuming, the detail reloads and shows the video as bought.
		waitFor(() -> a.findViewById(R.id.tishi).getVisibility() == View.GONE);
		assertEquals(R.drawable.btn_yigoumai, shadowOf(a.findViewById(R.id.gaomai).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.gaomai).performClick();
		// A bought video's buy button starts nothing, and the poster now plays it whole.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.poster).performClick();
		assertEquals(1, assertStarted(a, IjkVideoActicity.class).getIntExtra("type", -1));

		BookDetailActivity freeBook = Robolectric.buildActivity(BookDetailActivity.class, fromBookList(0)).setup().get();
		waitFor(() -> ((GridView) freeBook.findViewById(R.id.gv_xiangguan)).getAdapter() != null);
		// A free book shows the read button, not the buy button.
		assertEquals(R.drawable.btn_yuedu, shadowOf(freeBook.findViewById(R.id.gaomai).getBackground()).getCreatedFromResId());
		ActivityController<BookDetailActivity> bc = Robolectric.buildActivity(BookDetailActivity.class, fromBookList(1)).setup();
		BookDetailActivity b = bc.get();
		GridView related = b.findViewById(R.id.gv_xiangguan);
		waitFor(() -> related.getAdapter() != null);
		assertEquals(R.drawable.btn_goumai, shadowOf(b.findViewById(R.id.gaomai).getBackground()).getCreatedFromResId());
		b.findViewById(R.id.gaomai).performClick();
		assertStarted(b, PayActivity.class);
		// ptype 2 is a book; book 2 costs 25.0.
		payFromBalance(2, 2, 25.0);
		bc.pause().resume();
		waitFor(() -> shadowOf(b.findViewById(R.id.gaomai).getBackground()).getCreatedFromResId() == R.drawable.btn_yuedu);
		b.findViewById(R.id.gaomai).performClick();
		// Once bought, the button opens the reader for book 2.
		assertEquals(2, assertStarted(b, DianzishuContentActivity.class).getIntExtra("bookid", 0));
	}

	@Test
	public void playerStopsUnboughtVideoAtPreviewLimitOnly() {
		VideoView whole = player(1);
		// Type 1 is never stopped: ten times the preview limit still plays after the check has
		// run.
		whole.seekTo(10 * IjkVideoActicity.PREVIEW_TIME);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(whole.isPlaying());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		VideoView preview = player(0);
		// Just under the limit, 600 ms before it, and after 500 ms of idling, playback continues.
		preview.seekTo(IjkVideoActicity.PREVIEW_TIME - 600);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(preview.isPlaying());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		preview.seekTo(IjkVideoActicity.PREVIEW_TIME);
		// At the limit, one second of idling is enough for the check to stop playback and show the
		// dialog.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(preview.isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("试看结束", shadowOf(dialog).getTitle());
		dialog.dismiss();
		((View) preview.getParent()).findViewById(R.id.play).performClick();
		assertFalse(preview.isPlaying());
		assertEquals(ShadowVideoView.STOP, shadowOf(preview).getCurrentVideoState());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// ---- helpers ----

	/** The Intent the home tab starts when the view with this id is tapped. */
	private Intent fromHome(int id) {
		ShouYeActivity home = Robolectric.buildActivity(ShouYeActivity.class).setup().get();
		// The home content arrives from the server, so the views only get their click listeners
		// after it loads.
		waitFor(() -> home.findViewById(R.id.iv_video1) != null && home.findViewById(R.id.iv_video1).hasOnClickListeners());
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The Intent BookListActivity builds for the row at index. */
	private Intent fromBookList(int index) {
		BookListActivity a = Robolectric.buildActivity(BookListActivity.class).setup().get();
		ListView list = a.findViewById(R.id.xListView);
		waitFor(() -> rows(list) > index);
		// Position index + 1 skips the header; the id is the data index.
		list.performItemClick(row(list, index), index + 1, index);
		return shadowOf(a).getNextStartedActivity();
	}

	private ActivityController<VideoDetailActivity> videoDetail(int id) {
		ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("period", id)).setup();
		ViewGroup related = c.get().findViewById(R.id.xiangguan);
		waitFor(() -> related.getChildCount() > 0);
		return c;
	}

	private VideoView player(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IjkVideoActicity.class).putExtra("vid", "v2")
				.putExtra("type", type);
		// Builds the player for video v2 with the given type, 0 for preview and 1 for whole, and
		// returns its VideoView.
		return Robolectric.buildActivity(IjkVideoActicity.class, intent).setup().get().findViewById(R.id.videoview);
	}

	private void payFromBalance(int pid, int ptype, double amount) {
		String[] answer = new String[1];
		// Posts the order as the logged-in user, using their ucode, and keeps the raw response
		// string.
		HttpResponseUtils.getInstace(RuntimeEnvironment.getApplication()).postJson(HttpPath.ORDER_PAY,
				HttpPostParams.getInstance().getOrderPayParams(
						SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getUser().getUcode(), pid, ptype, amount),
				response -> answer[0] = response);
		waitFor(() -> answer[0] != null);
		// A status of 0 means the payment was accepted; the failure message is the raw response.
		assertTrue(answer[0], answer[0].contains("\"status\":0"));
	}

	/** Opens the type menu once its types have come and picks an entry (0 = 全部). */
	private void pickType(Activity a, int position) {
		// Keeps clicking the title button until a popup exists, because the types load
		// asynchronously.
		waitFor(() -> {
			a.findViewById(R.id.title_right_img).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView types = menu.getContentView().findViewById(R.id.lv_list);
		// Three entries: 全部 and two types.
		assertEquals(3, types.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		assertFalse(menu.isShowing());
	}

	/**
	 * Fails if nothing was started or the wrong screen was started; reading the Intent consumes
	 * it.
	 */
	private static Intent assertStarted(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Rows of an XListView without its header and footer. */
	private static int rows(ListView list) {
		// XListView adds a header and a footer around the data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int index) {
		// Data index 0 is adapter position 1, once the header is counted.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static View footer(ListView list) {
		// The footer is the adapter's last position.
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Scans the table for the matching id and throws an AssertionError naming the table and id if
	 * none is found.
	 */
	private JsonObject row(String table, int id) {
		for (int i = 0; i < server.data.getAsJsonArray(table).size(); i++) {
			JsonObject o = server.data.getAsJsonArray(table).get(i).getAsJsonObject();
			if (o.get("id").getAsInt() == id) {
				return o;
			}
		}
		throw new AssertionError(table + " " + id);
	}

	/** n copies of the first row with new ids: a second page. */
	private void addCopies(String table, int n) {
		JsonArray rows = server.data.getAsJsonArray(table);
		for (int i = 1; i <= n; i++) {
			// Each copy is a deep copy of row 0 with only its id changed, to 101 up to 100 + n.
			JsonObject copy = rows.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("id", 100 + i);
			rows.add(copy);
		}
	}
}
