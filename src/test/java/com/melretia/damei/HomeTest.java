/*
 * Drives the main tabs, the version check, the home screen, the recommendation list and the
 * article and web screens in Robolectric against the stub server. Tests change server.data and
 * then read the app's views, checking the Intents the app starts. Because answers arrive
 * asynchronously, each assertion waits first: either for a view's text through waitFor, or, when
 * the expected outcome is that nothing changes, for Volley's queue to empty through
 * waitForAnswers. Pulling and paging are driven with synthetic touch events and clicks on
 * XListView's own header and footer.
 */
package com.melretia.damei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melretia.damei.activity.ActiveListActivity;
import com.melretia.damei.activity.AlbumDetailActivity;
import com.melretia.damei.activity.AlbumListActivity;
import com.melretia.damei.activity.ArticleListActivity;
import com.melretia.damei.activity.BookListActivity;
import com.melretia.damei.activity.ExhibitListActivity;
import com.melretia.damei.activity.ImageBrowserActivity;
import com.melretia.damei.activity.MainActivity;
import com.melretia.damei.activity.RecommendListActivity;
import com.melretia.damei.activity.ShouYeActivity;
import com.melretia.damei.activity.SubmitListActivity;
import com.melretia.damei.activity.VideoDetailActivity;
import com.melretia.damei.activity.VideoListActivity;
import com.melretia.damei.activity.VipListActivity;
import com.melretia.damei.activity.WebActivity;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Image;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.TabsUtil;
import com.melretia.damei.view.xlist.XListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Tabs, version check, home, recommendations, articles. */
public class HomeTest extends AppTest {
	/**
	 * Text colour of the current tab's title.
	 */
	private static final int HIGHLIGHT = 0xff3cb1c3;
	/**
	 * Text colour of the other tabs' titles.
	 */
	private static final int GREY = 0xff999999;

	/**
	 * Tab tags are numbered from one ("tab1"), but setCurrentTab counts from zero, so
	 * setCurrentTab(2) highlights the third title.
	 */
	@Test
	public void startShowsThreeTabsAndHighlightsTheCurrent() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList("首页", "推荐", "我的"), tabs(false));
		assertEquals(Arrays.asList(HIGHLIGHT, GREY, GREY), tabs(true));
		// tabIntent(main, 1) reads the spec tagged "tab1", the home tab.
		assertEquals(ShouYeActivity.class.getName(), tabIntent(main, 1).getComponent().getClassName());
		main.getTabHost().setCurrentTab(2);
		assertEquals(Arrays.asList(GREY, GREY, HIGHLIGHT), tabs(true));
		main.getTabHost().setCurrentTab(1);
		assertEquals(Arrays.asList(GREY, HIGHLIGHT, GREY), tabs(true));
	}

	@Test
	public void startOffersAnUpdateOnlyForANewerVersion() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for the dialog here would only time out, so the test waits until the version
		// request has been answered and then checks that no dialog appeared.
		waitForAnswers();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		JsonObject version = server.data.getAsJsonObject("version");
		// Raising the version on the server makes the second launch see a newer one.
		version.addProperty("version", 2);
		version.addProperty("vname", "2.0");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 2.0", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void homeShowsTheSeedOpensItsScreensAndReloadsWhenPulled() throws Exception {
		ShouYeActivity home = startTab(ShouYeActivity.class, 1);
		// The seeded titles arrive asynchronously, so the test waits for the first one before
		// reading the rest.
		waitFor(() -> text(home.findViewById(R.id.tv_picture_title1)).equals("断桥残雪"));
		assertEquals("乌镇清晨", text(home.findViewById(R.id.tv_picture_title2)));
		assertEquals("构图的十个法则", text(home.findViewById(R.id.tv_video_title2)));
		ViewGroup articles = home.findViewById(R.id.ll_article);
		assertEquals(3, articles.getChildCount());
		assertEquals("人像摄影的用光", text(articles.getChildAt(1).findViewById(R.id.tv_title)));
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
		((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0).performClick();
		Intent banner = next(home);
		assertEquals(WebActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("如何拍好日出日落", banner.getStringExtra("title"));
		assertEquals("https://server.example/index.php?m=Api&c=Article&a=detail&aid=1", banner.getStringExtra("url"));

		// Each menu button is paired with the activity it should start.
		Object[][] menu = { { R.id.btn_shipin, VideoListActivity.class }, { R.id.btn_dianzishu, BookListActivity.class },
				{ R.id.btn_tupian, AlbumListActivity.class }, { R.id.btn_tougao, SubmitListActivity.class },
				{ R.id.btn_huodong, ActiveListActivity.class }, { R.id.btn_zhanlan, ExhibitListActivity.class },
				{ R.id.btn_wenzhang, ArticleListActivity.class }, { R.id.btn_huiyuan, VipListActivity.class } };
		for (Object[] button : menu) {
			home.findViewById((Integer) button[0]).performClick();
			// next consumes the started Intent, so each iteration checks only the one its own
			// click produced.
			assertEquals(((Class<?>) button[1]).getName(), next(home).getComponent().getClassName());
		}

		// The second picture slot opens the browser at position 1 (zero-based), with all five
		// seeded pictures, not only those shown on the home screen.
		home.findViewById(R.id.iv_picture2).performClick();
		Intent browser = next(home);
		assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(1, browser.getIntExtra("position", -1));
		@SuppressWarnings("unchecked")
		List<Image> photos = (List<Image>) browser.getSerializableExtra("photos");
		assertEquals(Arrays.asList("断桥残雪", "乌镇清晨", "稻城亚丁", "日照金山", "外滩灯火"), titles(photos));

		home.findViewById(R.id.iv_video3).performClick();
		Intent video = next(home);
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		// The third video slot passes period 3.
		assertEquals(3, video.getIntExtra("period", -1));

		articles.getChildAt(1).performClick();
		Intent article = next(home);
		assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
		// The second article row opens the detail page for article 2.
		assertEquals(HttpPath.ARTICLE_DETAIL + 2, article.getStringExtra("url"));

		// A pull shorter than the header's height only springs back; a longer one reloads, here
		// with two videos fewer, so the third video's slot then opens nothing.
		server.data.getAsJsonArray("pictures").get(0).getAsJsonObject().addProperty("title", "断桥新雪");
		// The home answer is cut to two videos so that, after a reload, the third slot has nothing
		// to open.
		server.data.getAsJsonObject("home").add("video", JsonParser.parseString("[1, 2]"));
		XListView list = home.findViewById(R.id.xListView);
		// An 80 px pull stays short of reloading, and waitForAnswers makes sure any request has
		// finished, so the old title shows that nothing was reloaded.
		pull(list, 80);
		waitForAnswers();
		assertEquals("断桥残雪", text(home.findViewById(R.id.tv_picture_title1)));
		pull(list, 200);
		waitFor(() -> text(home.findViewById(R.id.tv_picture_title1)).equals("断桥新雪"));
		assertEquals("断桥新雪", text(home.findViewById(R.id.tv_picture_title1)));
		// Once the reload finishes, the header has shrunk back to zero height.
		assertEquals(0, home.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
		home.findViewById(R.id.iv_video3).performClick();
		// next returns null when no activity was started.
		assertNull(next(home));
	}

	@Test
	public void backOnceToastsAndTwiceWithinTwoSecondsLeaves() {
		ShouYeActivity home = startTab(ShouYeActivity.class, 1);
		// The first back only shows a toast.
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A second back exactly 2000 ms later counts as a first press again and shows a second
		// toast.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
		back(home);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		// A back 1999 ms after the last one falls inside the window and finishes the activity.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1999));
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void recommendationsFilterByTypeAndRowsOpenTheirScreens() {
		RecommendListActivity rec = startTab(RecommendListActivity.class, 2);
		XListView list = rec.findViewById(R.id.xListView);
		// The first page holds 10 rows.
		waitFor(() -> count(list) == 10);
		assertEquals(Arrays.asList("构图的十个法则", "川西秋色", "如何拍好日出日落"), rows(list).subList(0, 3));

		// Click positions include XListView's single header, so positions 1, 2 and 3 are the first
		// three rows: a video (period 2), an album (id 3) and an article (id 1).
		list.performItemClick(null, 1, 1);
		Intent video = next(rec);
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(2, video.getIntExtra("period", -1));
		list.performItemClick(null, 2, 2);
		Intent album = next(rec);
		assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(3, ((Album) album.getSerializableExtra("album")).getId());
		list.performItemClick(null, 3, 3);
		Intent article = next(rec);
		assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("如何拍好日出日落", article.getStringExtra("title"));
		assertEquals(HttpPath.ARTICLE_DETAIL + 1, article.getStringExtra("url"));

		rec.findViewById(R.id.title_right_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView types = popup.getContentView().findViewById(R.id.lv_list);
		assertEquals(Arrays.asList("全部", "文章", "图片", "视频"), rows(types));
		// The plain popup list has no header, so position 3 is the fourth type; choosing it closes
		// the popup and reloads the list with only its 4 rows.
		types.performItemClick(null, 3, 3);
		assertFalse(popup.isShowing());
		waitFor(() -> count(list) == 4);
		assertEquals(Arrays.asList("构图的十个法则", "摄影入门：光圈与快门", "Lightroom 调色基础", "人像精修技巧"), rows(list));
	}

	@Test
	public void pagingAppendsLaterPagesAndPullingDownStartsAgainAtPageOne() {
		RecommendListActivity rec = startTab(RecommendListActivity.class, 2);
		XListView list = rec.findViewById(R.id.xListView);
		waitFor(() -> count(list) == 10);
		List<String> first = rows(list);
		assertEquals(10, first.size());
		// The footer is the adapter's last position, and the later visibility checks read this
		// same view object.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// The footer click loads page two, which adds 2 rows for 12 in all; the footer content
		// then hides, since no further page follows.
		footer.performClick();
		waitFor(() -> count(list) == 12);
		List<String> both = new ArrayList<String>(first);
		both.addAll(Arrays.asList("江南人家", "夜景长曝光指南"));
		assertEquals(both, rows(list));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// A full pull reloads from page one, so only the first 10 rows remain and the footer shows
		// again.
		pull(list, 200);
		waitFor(() -> count(list) == 10);
		assertEquals(first, rows(list));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void articlesAndWebPagesShowTheirTitleAndUrl() {
		Activity articles = Robolectric.buildActivity(ArticleListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)).setup().get();
		assertEquals("文章", text(articles.findViewById(R.id.layout_title)));
		// ArticleListActivity loads HttpPath.ARTICLE_LISTS into its WebView and titles itself with
		// the fixed text checked above.
		assertEquals(HttpPath.ARTICLE_LISTS, shadowOf((WebView) articles.findViewById(R.id.webview)).getLastLoadedUrl());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("title", "如何拍好日出日落");
		intent.putExtra("url", HttpPath.ARTICLE_DETAIL + 1);
		Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("如何拍好日出日落", text(web.findViewById(R.id.layout_title)));
		assertEquals(HttpPath.ARTICLE_DETAIL + 1, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// The left title image closes the web screen.
		web.findViewById(R.id.title_left_img).performClick();
		assertTrue(web.isFinishing());
	}

	/** The tabs' titles, or their colours. */
	private static List<Object> tabs(boolean colours) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 1; i <= 3; i++) {
			// Tabs are looked up through TabsUtil by their one-based tags; colours are boxed to
			// Object so that titles and colours fit the same list type.
			TextView title = TabsUtil.getTabView("tab" + i).findViewById(R.id.tvTitle);
			list.add(colours ? (Object) title.getCurrentTextColor() : title.getText().toString());
		}
		return list;
	}

	private static Intent tabIntent(MainActivity main, int tab) {
		// The TabHost shadow finds the spec by tag, and the spec's shadow gives the Intent the tab
		// would launch.
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab" + tab)).getContentAsIntent();
	}

	/** Starts MainActivity, then the given tab's activity from the tab's own Intent. */
	private static <T extends Activity> T startTab(Class<T> type, int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starting the tab's activity from that Intent makes it see the same extras MainActivity
		// would give it.
		return Robolectric.buildActivity(type, tabIntent(main, tab)).setup().get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The number of rows, without XListView's header and footer. */
	private static int count(XListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of a list's rows, without XListView's header and footer. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Rows lie between the header and footer positions; XListView rows show tv_title, and
		// popup rows show tv_type_name.
		for (int p = list.getHeaderViewsCount(); p < adapter.getCount() - list.getFooterViewsCount(); p++) {
			View row = adapter.getView(p, null, list);
			// The list's class decides which view id holds the row's text.
			texts.add(text(row.findViewById(list instanceof XListView ? R.id.tv_title : R.id.tv_type_name)));
		}
		return texts;
	}

	private static List<String> titles(List<Image> images) {
		List<String> texts = new ArrayList<String>();
		for (Image image : images) {
			texts.add(image.getTitle());
		}
		return texts;
	}

	/** A finger drawn down the list by distance pixels, in small steps, then lifted. */
	private static void pull(XListView list, int distance) {
		// All events share one timestamp; the finger goes down at y 20 and moves 10 px at a time,
		// so for a distance of 80 it makes eight moves to y 100 and is lifted there.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 10; y <= distance; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 20 + y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20 + distance, 0));
	}

	private static void back(Activity activity) {
		// Both the down and the up event are sent, as a real key press would send them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Waits until the app's Volley queue has answered every request made so far. */
	private static void waitForAnswers() throws Exception {
		// Reflection reaches the app's Volley queue and Volley's set of current requests, from
		// which Volley removes each request once it is finished.
		Field queue = HttpResponseUtils.class.getDeclaredField("mSingleQueue");
		queue.setAccessible(true);
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> requests = (Set<?>) current.get(queue.get(HttpResponseUtils.getInstace(RuntimeEnvironment.getApplication())));
		waitFor(() -> {
			// Volley changes this set under its own lock on the set, so the read takes the same
			// lock.
			synchronized (requests) {
				return requests.isEmpty();
			}
		});
	}
}
