/*
 * Shows a confirm-purchase screen for one video, book or activity passed in the intent extras,
 * then pays for it. onCreate takes the first non-null of video, book and active, in that order. It
 * sets ptype to 1, 2 or 3 along with pid and amount, then fills and reveals the matching panel.
 * The confirm button opens a payment-method dialog. The balance choice goes through pay(), which
 * settles with one ORDER_PAY request, while the other two go through pay(int), which creates an
 * order first and then hands its id to the Alipay or WeChat SDK. Alipay reports back through
 * handler, which finishes the activity on success.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.alipay.zhifubao.Pay_ZhiFuBao;
import com.melretia.alipay.zhifubao.Result;
import com.melretia.damei.R;
import com.melretia.damei.bean.AccountBalance;
import com.melretia.damei.bean.Active;
import com.melretia.damei.bean.Book;
import com.melretia.damei.bean.OrderGenResult;
import com.melretia.damei.bean.User;
import com.melretia.damei.bean.Video;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.simcpux.WeChatPay;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class PayActivity extends MyActivity implements View.OnClickListener {

	// Used only for the book's publication time, formatted as year and month.
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM");
	
	private SharePreferenceUtil preferenceUtil;
	private User user;

	private LinearLayout ll_video;
	private Video video;

	private LinearLayout ll_book;
	private Book book;

	// ll_pay1 holds the total and paid lines for a video or book; ll_pay2 is revealed instead for
	// an activity.
	private LinearLayout ll_pay1;
	private LinearLayout ll_pay2;
	private TextView tv_total_amount;
	private TextView tv_pay_amount;

	// Static, so the value is shared by every instance. handler reads it to pick the screen shown
	// after an Alipay success, and both pay requests send it as the product type.
	public static int ptype;
	private int pid;
	// The amount sent to the server and the payment SDK. For an activity it changes with the price
	// row tapped in onClick.
	private double amount;
	private Active active;
	private ImageButton ib_queren;
	
	private ImageView iv_poster;
	private TextView tv_title;
	private TextView tv_lens;
	private TextView tv_catagray;
	private TextView tv_amount;
	
	private ImageView iv_book_poster;
	private TextView tv_book_title;
	private TextView tv_book_author;
	private TextView tv_book_publish;
	private TextView tv_book_pubTime;
	private TextView tv_book_price;
	
	private ImageView iv_active_poster;
	private TextView tv_active_title;
	private TextView tv_active_people;
	private TextView tv_active_praise;
	private LinearLayout ll_active_price;
	private TextView tv_active_price;
	private ImageView iv_active_price;
	private LinearLayout ll_active_totalPrice;
	private TextView tv_active_totalPrice;
	private ImageView iv_active_totalPrice;

	// Only the Alipay callback, SDK_PAY_FLAG, is handled.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Pay_ZhiFuBao.SDK_PAY_FLAG: // 三方支付宝回调
				// Result is built from the SDK's string reply. Only status "9000" reaches the
				// branch that finishes the activity; any other status leaves the screen open with
				// no message.
				Result result = new Result((String) msg.obj);
				try {
					if (result.getResultStatus().equals("9000")) {
						// ptype 3, set for an activity, opens the enrollment success screen
						// instead of showing a toast. In both cases the activity then finishes.
						if (ptype == 3) {
							Intent intent = new Intent(PayActivity.this,
									EnrollSuccessActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(PayActivity.this, "支付宝支付成功", Toast.LENGTH_SHORT).show();
						}
						PayActivity.this.finish();
					}
				} catch (NullPointerException e) {
					Toast.makeText(PayActivity.this, "网络已断", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		user = preferenceUtil.getUser();
		// Without a stored user the screen hands off to login and finishes, so the pay methods
		// that read user.getUcode() never run for that instance.
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setTitle("确认购买");
			setTitleLeftImg(R.drawable.nav_back_white);
			
			// All three extras are read, but the if chain below uses only one: video wins over
			// book, and book wins over active.
			video = (Video) getIntent().getExtras().get("video");
			book = (Book) getIntent().getExtras().get("book");
			active = (Active) getIntent().getExtras().get("active");

			ll_pay1 = (LinearLayout) findViewById(R.id.ll_pay1);
			ll_pay2 = (LinearLayout) findViewById(R.id.ll_pay2);
			tv_total_amount = (TextView) findViewById(R.id.total_amount);
			tv_pay_amount = (TextView) findViewById(R.id.pay_amount);
			ib_queren = (ImageButton) findViewById(R.id.ib_queren);
			if (video != null) {
				ptype = 1;
				pid = video.getId();
				amount = video.getPrice();
				
				ll_video = (LinearLayout) findViewById(R.id.ll_video);
				iv_poster = (ImageView) findViewById(R.id.iv_poster);
				tv_title = (TextView) findViewById(R.id.video_title);
				tv_lens = (TextView) findViewById(R.id.lens);
				tv_catagray = (TextView) findViewById(R.id.catagray);
				tv_amount = (TextView) findViewById(R.id.amount);
				ImageLoader.getInstance().displayImage(video.getPoster(), iv_poster);
				tv_title.setText(video.getTitle());
				tv_lens.setText(video.getFileLength() + " / " + video.getTeacher());
				tv_catagray.setText("类型：" + video.getCname());
				tv_amount.setText("价格：￥" + amount);
				
				tv_total_amount.setText("￥" + amount);
				tv_pay_amount.setText("实付金额：￥" + amount);
				ll_pay1.setVisibility(View.VISIBLE);
				ll_video.setVisibility(View.VISIBLE);
			} else if (book != null) {
				ptype = 2;
				pid = book.getId();
				amount = book.getPrice();
				
				ll_book = (LinearLayout) findViewById(R.id.ll_book);
				iv_book_poster = (ImageView) findViewById(R.id.iv_book_poster);
				tv_book_title = (TextView) findViewById(R.id.tv_book_title);
				tv_book_author = (TextView) findViewById(R.id.tv_book_author);
				tv_book_publish = (TextView) findViewById(R.id.tv_book_publish);
				tv_book_pubTime = (TextView) findViewById(R.id.tv_book_pubTime);
				tv_book_price = (TextView) findViewById(R.id.tv_book_price);
				ImageLoader.getInstance().displayImage("http://img.media-host.example/" + book.getPhoto(), iv_book_poster);
				tv_book_title.setText(book.getTitle());
				tv_book_author.setText("作者：" + book.getAuthor());
				tv_book_publish.setText("出版社：" + book.getPublish());
				// getPubTime is scaled from seconds to milliseconds. The 1000L literal makes the
				// multiplication happen in long arithmetic, so large second counts cannot overflow
				// int.
				tv_book_pubTime.setText("出版时间：" + DATE_FORMAT.format(new Date(book.getPubTime() * 1000L)));
				tv_book_price.setText("价格：￥" + amount);
				
				tv_total_amount.setText("￥" + amount);
				tv_pay_amount.setText("实付金额：￥" + amount);
				ll_pay1.setVisibility(View.VISIBLE);
				ll_book.setVisibility(View.VISIBLE);
				
			} else if (active != null) {
				// An activity carries two prices. amount starts at getPrice(), and onClick can
				// switch it to getTotalPrice().
				ptype = 3;
				pid = active.getId();
				amount = active.getPrice();
				
				iv_active_poster = (ImageView) findViewById(R.id.iv_active_poster);
				tv_active_title = (TextView) findViewById(R.id.tv_active_title);
				tv_active_people = (TextView) findViewById(R.id.tv_active_people);
				tv_active_praise = (TextView) findViewById(R.id.tv_active_praise);
				ll_active_price = (LinearLayout) findViewById(R.id.ll_active_price);
				tv_active_price = (TextView) findViewById(R.id.tv_active_price);
				iv_active_price = (ImageView) findViewById(R.id.iv_active_price);
				ll_active_totalPrice = (LinearLayout) findViewById(R.id.ll_active_totalPrice);
				tv_active_totalPrice = (TextView) findViewById(R.id.tv_active_totalPrice);
				iv_active_totalPrice = (ImageView) findViewById(R.id.iv_active_totalPrice);
				setTitle("确认报名");
				
				ImageLoader.getInstance().displayImage("http://img.media-host.example/" + active.getPoster(), iv_active_poster);
				tv_active_title.setText(active.getTitle());
				tv_active_people.setText(active.getMaxnums() + "人限制    " + active.getNumberPeople() + "人已报名");
				// The praise count is always shown as 0 here.
				tv_active_praise.setText("0");
				tv_active_price.setText("￥" + active.getPrice());
				tv_active_totalPrice.setText("￥" + active.getTotalPrice());
				
				// These two rows are only wired in this branch, so their onClick cases only fire
				// for an activity.
				ll_active_price.setOnClickListener(this);
				ll_active_totalPrice.setOnClickListener(this);
				
				tv_pay_amount.setText("实付：￥" + amount);
				ll_pay2.setVisibility(View.VISIBLE);
			}
			// The confirm button is wired even when no extra matched. In that case pid and amount
			// keep their default 0.
			ib_queren.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_active_price: 
			// Example: with price 50 and total price 80, tapping this row sets amount to 50 and
			// shows "实付：￥50.0". Tapping the other row sets 80 and shows "实付：￥80.0", because a
			// double is concatenated.
			amount = active.getPrice();
			tv_pay_amount.setText("实付：￥" + amount);
			iv_active_price.setImageResource(R.drawable.cell_fukuanfangshi_xuanzhong);
			iv_active_totalPrice.setImageResource(R.drawable.cell_fukuanfangshi_weixuan);
			break;
		case R.id.ll_active_totalPrice: 
			amount = active.getTotalPrice();
			tv_pay_amount.setText("实付：￥" + amount);
			iv_active_price.setImageResource(R.drawable.cell_fukuanfangshi_weixuan);
			iv_active_totalPrice.setImageResource(R.drawable.cell_fukuanfangshi_xuanzhong);
			break;
		case R.id.ib_queren:
			// The array order fixes the mapping: index 0 → payway 1 (Alipay), index 1 → 2
			// (WeChat), index 2 → 3 (balance).
			final String[] items = new String[] { "支付宝", "微信", "余额"};// 支付方式选择框
			final AlertDialog.Builder selectDialog = new AlertDialog.Builder(
					PayActivity.this).setTitle("选择支付方式").setSingleChoiceItems(
					items, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking an item pays at once, with no second confirm step. Item 0 is
							// pre-checked but still needs a tap.
							dialog.dismiss();
							int payway = which + 1;
							if(payway == 3){
								pay();
							} else {
								pay(payway);
							}
						}
					});
			// show() returns the created dialog, so tapping outside it cancels without paying.
			selectDialog.show().setCanceledOnTouchOutside(true);/*点击空白取消返回*/
			break;	
		default:
			break;
		}
		
	}

	// Balance path: a single ORDER_PAY request carries the user code, pid, ptype and amount, and
	// its status alone decides the outcome. No payment SDK is involved.
	private void pay() {
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils
				.getInstace(this)
				.postJson(
						HttpPath.ORDER_PAY,
						HttpPostParams.getInstance().getOrderPayParams(
								user.getUcode(), pid, ptype, amount),
						new PostCommentResponseListener() {

							@Override
							public void requestCompleted(String response)
									throws JSONException {
								MyProgressDialog.cancleProgress();
								// A null response only dismisses the progress dialog; nothing else
								// is shown.
								if (response != null) {
									AccountBalance result = GsonHandler
											.getNoExportGson().fromJson(response,
													AccountBalance.class);
									// Only status 0 finishes the activity. Statuses 1 to 4 show a
									// message and keep the screen open, and any other status is
									// ignored.
									switch (result.getStatus()) {
									case 0: // 支付成功
										Toast.makeText(PayActivity.this,
												"支付成功", Toast.LENGTH_SHORT)
												.show();
										PayActivity.this.finish();
										break;
									case 1: // 商品不存在
										Toast.makeText(PayActivity.this,
												"商品不存在", Toast.LENGTH_SHORT)
												.show();
										break;
									case 2: // 生产订单失败
										Toast.makeText(PayActivity.this,
												"生产订单失败", Toast.LENGTH_SHORT)
												.show();
										break;
									case 3: // 金额不符
										Toast.makeText(PayActivity.this, "金额不符",
												Toast.LENGTH_SHORT).show();
										break;
									case 4: // 余额不足
										// Insufficient balance opens the balance screen on top of
										// this one, so going back from it returns here, where
										// payment can be tried again.
										Intent intent = new Intent(PayActivity.this, MyBalanceActivity.class);
										startActivity(intent);
										Toast.makeText(PayActivity.this,
												"余额不足", Toast.LENGTH_SHORT)
												.show();
										break;
									default:
										break;
									}
								}
							}
						});
	}

	// Third-party path: ORDER_GEN creates an order that includes payway. On status 0, the returned
	// order id and notify value go to the chosen SDK together with the local amount.
	private void pay(final int payway) {
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils
		.getInstace(this)
		.postJson(
				HttpPath.ORDER_GEN,
				HttpPostParams.getInstance().getOrderGenParams(
						user.getUcode(), pid, ptype, amount, payway),
				new PostCommentResponseListener() {
	
					@Override
					public void requestCompleted(String response)
							throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							OrderGenResult result = GsonHandler
									.getNoExportGson().fromJson(response,
											OrderGenResult.class);
							// Unlike pay(), this switch has no case 4. Statuses other than 0 to 3
							// are ignored, and the screen stays open.
							switch (result.getStatus()) {
							case 0: // 下单成功
								switch (payway) {
								case 1:
									// amount + "" uses Double.toString, so 10 is sent as "10.0"
									// and 9.9 as "9.9". The outcome returns through handler as
									// SDK_PAY_FLAG.
									Pay_ZhiFuBao.pay_zhifubao(result.getOrderid(), amount + "", result.getNotify(), PayActivity.this, handler);
									break;
								case 2:
									// The WeChat request is only sent here. This activity stays
									// open, and handler does not receive its result.
									WeChatPay chatPay = new WeChatPay(PayActivity.this);
									chatPay.sendPayReq(result.getOrderid(), amount, result.getNotify());
									break;
								default:
									break;
								}
								break;
							case 1: // 商品不存在
								Toast.makeText(PayActivity.this,
										"商品不存在", Toast.LENGTH_SHORT)
										.show();
								break;
							case 2: // 生产订单失败
								Toast.makeText(PayActivity.this,
										"生产订单失败", Toast.LENGTH_SHORT)
										.show();
								break;
							case 3: // 金额不符
								Toast.makeText(PayActivity.this, "金额不符",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					}
				});
	}
}
