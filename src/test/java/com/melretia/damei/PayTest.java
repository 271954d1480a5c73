/*
 * Exercises buying, charging and listing what the user owns, running PayActivity and the screens
 * around it against the stub server, whose data the tests read and change. A detail or list screen
 * starts the next activity through an Intent, and the test starts that activity with the same
 * Intent. A payment is then confirmed and a method is tapped in the chooser dialog. Results are
 * checked through toasts, whether the activity finishes and the order record on the server. The
 * order record is compared after dropping its id, user and time fields. Alipay answers come from
 * PayTask.answer, and enrolWithAlipay resets that answer afterwards.
 */
package com.melretia.damei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melretia.alipay.zhifubao.Result;
import com.melretia.damei.activity.ActiveDetailActivity;
import com.melretia.damei.activity.EnrollSuccessActivity;
import com.melretia.damei.activity.MainActivity;
import com.melretia.damei.activity.MyAccountChargeapplyActivity;
import com.melretia.damei.activity.MyBalanceActivity;
import com.melretia.damei.activity.MyDianzishuActivity;
import com.melretia.damei.activity.MyVideoActivity;
import com.melretia.damei.activity.PayActivity;
import com.melretia.damei.activity.VideoDetailActivity;
import com.melretia.damei.activity.WoActivity;
import com.melretia.damei.bean.Active;
import com.melretia.damei.bean.Book;
import com.melretia.damei.bean.Video;
import com.melretia.damei.utils.GsonHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying, balance and charging, my videos and e-books, enrolment success. */
public class PayTest extends AppTest {

	@Test
	public void buyVideoFromBalance() {
		// The server has to know the user before the detail screen asks whether the video has been
		// bought.
		login();
		ActivityController<VideoDetailActivity> detail = Robolectric.buildActivity(VideoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("period", 2)).setup();
		View buy = detail.get().findViewById(R.id.gaomai);
		// The buy button only gets its listener after the detail answer has arrived.
		waitFor(() -> buy.hasOnClickListeners());
		buy.performClick();
		PayActivity pay = next(detail.get(), PayActivity.class);
		assertEquals("构图的十个法则", text(pay, R.id.video_title));
		assertEquals("实付金额：￥10.0", text(pay, R.id.pay_amount));
		pay.findViewById(R.id.ib_queren).performClick();
		choose(2);
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("90.0", user().get("balance").getAsString());
		// The chooser's items map to payway values one higher, as these tests show: 0 gives "1", 1
		// gives "2" and 2 (balance) gives "3"; a balance payment is recorded as paid at once,
		// taking the seeded 100 down to 90.0.
		assertEquals("{\"ptype\":1,\"pid\":\"2\",\"amount\":\"10.0\",\"payway\":\"3\",\"paid\":1}", lastOrder());
		// Pausing and resuming reloads the detail; the button then loses its listener and shows
		// the bought background.
		detail.pause().resume();
		waitFor(() -> !buy.hasOnClickListeners());
		assertEquals(R.drawable.btn_yigoumai, shadowOf(buy.getBackground()).getCreatedFromResId());
	}

	@Test
	public void balanceAndCharge() {
		// With a minimum of 10, the first cell's 6.00 is refused.
		server.data.addProperty("minCharge", 10);
		WoActivity wo = wo();
		wo.findViewById(R.id.balance_l).performClick();
		ActivityController<MyBalanceActivity> balance = Robolectric.buildActivity(MyBalanceActivity.class,
				shadowOf(wo).getNextStartedActivity()).setup();
		// The balance text stays empty until the answer arrives, and it is shown with two
		// decimals.
		waitFor(() -> text(balance.get(), R.id.tv_balance).length() > 0);
		assertEquals("100.00", text(balance.get(), R.id.tv_balance));
		balance.get().findViewById(R.id.iv_chongzhi).performClick();
		MyAccountChargeapplyActivity charge = next(balance.get(), MyAccountChargeapplyActivity.class);
		GridView grid = (GridView) charge.findViewById(R.id.gv_gridview);
		grid.performItemClick(null, 0, 0);
		charge.findViewById(R.id.iv_chongzhi).performClick();
		choose(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("小于最低充值限额", ShadowToast.getTextOfLatestToast());
		// Choosing cell 2 gives it the amount_bg2 background, while cell 0 goes back to amount_bg.
		grid.performItemClick(null, 2, 2);
		assertEquals("50.0", cell(grid, 2, R.drawable.amount_bg2));
		assertEquals("6.00", cell(grid, 0, R.drawable.amount_bg));
		charge.findViewById(R.id.iv_chongzhi).performClick();
		choose(0);
		waitFor(() -> server.data.getAsJsonArray("orders").size() > 0);
		// A charge is sent as ptype 0 with an empty pid, and the amount goes as "50", not the
		// cell's "50.0"; Alipay leaves it unpaid, and the charge screen stays open.
		assertEquals("{\"ptype\":0,\"pid\":\"\",\"amount\":\"50\",\"payway\":\"1\",\"paid\":0}", lastOrder());
		assertFalse(charge.isFinishing());
		// Changing the balance on the server and resuming the balance screen shows that it fetches
		// the balance again on resume.
		user().addProperty("balance", 150);
		balance.pause().resume();
		waitFor(() -> text(balance.get(), R.id.tv_balance).equals("150.00"));
		assertEquals("150.00", text(balance.get(), R.id.tv_balance));
	}

	@Test
	public void myVideosAndBooks() {
		JsonObject bought = new JsonObject();
		bought.addProperty("uid", 1);
		bought.addProperty("ptype", 1);
		bought.addProperty("pid", 3);
		bought.addProperty("time", 1700000000);
		// A bought record ties user 1 to video 3, so the video list has one row.
		server.data.getAsJsonArray("bought").add(bought);
		WoActivity wo = wo();
		wo.findViewById(R.id.video_l).performClick();
		MyVideoActivity videos = next(wo, MyVideoActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.xListView);
		// The adapter also counts XListView's header and footer, so more than 2 items means at
		// least one row, and position 1 is that row.
		waitFor(() -> list.getAdapter().getCount() > 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("风光摄影实战", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("￥29.9", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
		list.performItemClick(row, 1, 1);
		Intent open = shadowOf(videos).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("period", 0));

		wo.findViewById(R.id.dianzishu_l).performClick();
		MyDianzishuActivity books = next(wo, MyDianzishuActivity.class);
		View empty = books.findViewById(R.id.tv_empty_view);
		// With no books bought, the empty view is shown with its text and picture.
		waitFor(() -> empty.isShown());
		assertEquals("大美君，这儿有点冷清呦", text(books, R.id.tv_empty_view));
		ImageView image = (ImageView) books.findViewById(R.id.iv_empty_view);
		assertEquals(R.drawable.kong_book, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void enrolWithAlipay() {
		// The stubbed PayTask answers "9000", the status under which the pay screen finishes and
		// opens the success screen; the finally block clears it so later tests get the default
		// answer.
		PayTask.answer("9000");
		try {
			login();
			Active active = bean("actives", 1, Active.class);
			ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class).putExtra("active", active))
					.setup().get();
			detail.findViewById(R.id.ib_baoming).performClick();
			PayActivity pay = next(detail, PayActivity.class);
			assertEquals("川西秋色摄影团", text(pay, R.id.tv_active_title));
			pay.findViewById(R.id.ib_queren).performClick();
			choose(0);
			waitFor(pay::isFinishing);
			// The success screen is started by PayActivity itself.
			EnrollSuccessActivity success = next(pay, EnrollSuccessActivity.class);
			assertEquals("报名成功", text(success, R.id.layout_title));
			success.findViewById(R.id.btn_back).performClick();
			assertTrue(success.isFinishing());
		} finally {
			PayTask.answer(null);
		}
	}

	@Test
	public void resultReadsResultStatusOnly() {
		// Only the braced value after the top-level resultStatus= is read, wherever it stands in
		// the string.
		assertEquals("9000", new Result("resultStatus={9000};memo={};result={total_fee=\"10.0\"}").getResultStatus());
		assertEquals("6001", new Result("memo={a;b={c}};resultStatus={6001};result={x={1}}").getResultStatus());
		// A resultStatus nested inside result is ignored.
		assertEquals("4000", new Result("resultStatus={4000};memo={};result={resultStatus={9000}}").getResultStatus());
		// Empty braces give "", while a value without braces, or a null input, gives null.
		assertEquals("", new Result("resultStatus={};memo={}").getResultStatus());
		assertNull(new Result("resultStatus=9000;memo=").getResultStatus());
		assertNull(new Result(null).getResultStatus());
	}

	@Test
	public void orderFieldsSent() {
		login();
		// The second book costs 25.0 and goes out as ptype 2, pid "2".
		PayActivity book = pay("book", bean("books", 1, Book.class));
		assertEquals("价格：￥25.0", text(book, R.id.tv_book_price));
		book.findViewById(R.id.ib_queren).performClick();
		choose(0);
		waitFor(() -> server.data.getAsJsonArray("orders").size() == 1);
		assertEquals("{\"ptype\":2,\"pid\":\"2\",\"amount\":\"25.0\",\"payway\":\"1\",\"paid\":0}", lastOrder());

		PayActivity active = pay("active", bean("actives", 0, Active.class));
		// An activity offers two prices, 180.0 and 50.0; the last one tapped before confirming is
		// the one charged.
		active.findViewById(R.id.ll_active_totalPrice).performClick();
		assertEquals("实付：￥180.0", text(active, R.id.pay_amount));
		active.findViewById(R.id.ll_active_price).performClick();
		assertEquals("实付：￥50.0", text(active, R.id.pay_amount));
		active.findViewById(R.id.ll_active_totalPrice).performClick();
		active.findViewById(R.id.ib_queren).performClick();
		choose(1);
		waitFor(() -> server.data.getAsJsonArray("orders").size() == 2);
		assertEquals("{\"ptype\":3,\"pid\":\"1\",\"amount\":\"180.0\",\"payway\":\"2\",\"paid\":0}", lastOrder());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A WeChat payment leaves the order unpaid, names order 2 in the toast and keeps the
		// screen open.
		assertEquals("微信支付不可用，订单2未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(active.isFinishing());
	}

	@Test
	public void orderPayStatuses() {
		login();
		// The bean is read before the server row changes, so the Intent keeps id 2 and price 10.
		Video item = bean("videos", 1, Video.class);
		JsonObject video = server.data.getAsJsonArray("videos").get(1).getAsJsonObject();
		user().addProperty("balance", 9.99);
		// A balance of 9.99 is below the 10 due, so the payment is refused and the balance screen
		// is opened; last holds the PayActivity of that call.
		assertEquals("余额不足", payFromBalance(item));
		assertEquals(MyBalanceActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
		user().addProperty("balance", 100);
		// The server's price of 12 no longer matches the 10 sent.
		video.addProperty("price", 12);
		assertEquals("金额不符", payFromBalance(item));
		video.addProperty("price", 10);
		// Id 99 on the server leaves pid 2 without a product.
		video.addProperty("id", 99);
		assertEquals("商品不存在", payFromBalance(item));
		video.addProperty("id", 2);
		JsonObject bought = new JsonObject();
		bought.addProperty("uid", 1);
		bought.addProperty("ptype", 1);
		bought.addProperty("pid", 2);
		server.data.getAsJsonArray("bought").add(bought);
		// A record saying the video was already bought makes order creation fail.
		assertEquals("生产订单失败", payFromBalance(item));
		// None of the four refusals records an order or takes money.
		assertEquals(0, server.data.getAsJsonArray("orders").size());
		assertEquals(100, user().get("balance").getAsDouble(), 0);
	}

	@Test
	public void alipayUnpaidKeepsPayActivityOpen() {
		login();
		PayActivity pay = pay("video", bean("videos", 2, Video.class));
		pay.findViewById(R.id.ib_queren).performClick();
		choose(0);
		waitFor(() -> server.data.getAsJsonArray("orders").size() == 1);
		// The deadline cuts the wait to about 1 s, since the expected outcome is that the screen
		// stays open.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> pay.isFinishing() || System.currentTimeMillis() > end);
		assertFalse(pay.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Nothing is started, no toast is shown and nothing is bought, while the order stays
		// recorded as unpaid.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals(0, server.data.getAsJsonArray("bought").size());
		assertEquals("{\"ptype\":1,\"pid\":\"3\",\"amount\":\"29.9\",\"payway\":\"1\",\"paid\":0}", lastOrder());
	}

	// ---- helpers ----

	private PayActivity last;

	/** 我的: MainActivity's third tab, as TabActivity starts it, after logging in. */
	private WoActivity wo() {
		// Logging in first lets WoActivity load the user's data.
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// "tab3" is the third tab; its Intent is used as TabActivity would use it.
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getSpecByTag("tab3");
		return Robolectric.buildActivity(WoActivity.class, shadowOf(tab).getContentAsIntent()).setup().get();
	}

	/** Starts what from started last, with the Intent it built. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the Intent; the class check fails first if a different
		// screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** PayActivity as a detail screen starts it: the item under its key. */
	private static PayActivity pay(String key, java.io.Serializable item) {
		// Keys used here are "video", "book" and "active", each naming the kind of item being paid
		// for.
		return Robolectric.buildActivity(PayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra(key, item)).setup().get();
	}

	/** Pays the video from the balance and answers the toast shown. */
	private String payFromBalance(Video video) {
		// Resetting first keeps an earlier toast from ending the wait below.
		ShadowToast.reset();
		last = pay("video", video);
		last.findViewById(R.id.ib_queren).performClick();
		choose(2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(last.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps an item of the payment chooser: 0 支付宝, 1 微信, 2 余额. */
	private static void choose(int which) {
		// Always the latest dialog, which is the chooser opened by the confirm button just before.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private <T> T bean(String table, int index, Class<T> type) {
		// Parses a row of the server's data into an app bean, as the app's own Gson does.
		return GsonHandler.getNoExportGson().fromJson(server.data.getAsJsonArray(table).get(index), type);
	}

	private JsonObject user() {
		// The first user row; tests change its balance directly to set up cases.
		return server.data.getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** The last order's fields as recorded, without id, user and time. */
	private String lastOrder() {
		JsonArray orders = server.data.getAsJsonArray("orders");
		// A deep copy lets the fields be removed without changing the server's record.
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject().deepCopy();
		order.remove("id");
		order.remove("uid");
		order.remove("time");
		return order.toString();
	}

	/** The amount a grid cell shows; its background tells the chosen one from the others. */
	private static String cell(GridView grid, int position, int background) {
		TextView cell = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_amount);
		// Each cell's background is checked along with its amount.
		assertEquals(background, shadowOf(cell.getBackground()).getCreatedFromResId());
		return cell.getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
