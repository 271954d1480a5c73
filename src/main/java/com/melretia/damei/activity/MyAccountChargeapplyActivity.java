/*
 * Lets a logged-in user recharge their account balance by choosing a fixed amount and a payment
 * method. A grid shows the amount labels, and tapping a cell moves the shared index current, which
 * decides the amount charged. Tapping the recharge button opens a method picker, then pay asks the
 * server to create an order and passes the returned order id and notify value to the chosen
 * payment SDK. The first method reports back through handler, and the screen closes only on its
 * success status. Users who are not logged in are sent to the login screen.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.melretia.alipay.zhifubao.Pay_ZhiFuBao;
import com.melretia.alipay.zhifubao.Result;
import com.melretia.damei.R;
import com.melretia.damei.adapter.MyAccountChargeapplyAdapter;
import com.melretia.damei.bean.OrderGenResult;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import net.sourceforge.simcpux.WeChatPay;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MyAccountChargeapplyActivity extends MyActivity implements AdapterView.OnItemClickListener {
	private SharePreferenceUtil preferenceUtil;
	private GridView gv_gridview;
	private ImageView iv_chongzhi;
	private MyAccountChargeapplyAdapter adapter;
	private User user;
	// Parallel to amounts: the label at index i is shown for the amount at index i, so both arrays
	// must keep the same length and order.
	private String[] amountLabels={"6.00","25.0","50.0","98.0"};
	private int[] amounts={6,25,50,98};
	// Index into amounts. It is shared with the adapter so the selected cell is highlighted, and
	// it starts on the first amount, 6.
	private int current=0;
	
	// SDK_PAY_FLAG carries the payment result string. Only status "9000" shows success and closes
	// the screen. Every other status leaves the screen open with no message.
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Pay_ZhiFuBao.SDK_PAY_FLAG:
				Result result=new Result((String)msg.obj);
				// If the result carries no status, status.equals throws NullPointerException, and
				// the catch below shows the disconnected message instead of staying silent.
				try {
					String status=result.getResultStatus();
					if(status.equals("9000")){
						Toast.makeText(MyAccountChargeapplyActivity.this, "支付宝支付成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (NullPointerException e) {
					Toast.makeText(MyAccountChargeapplyActivity.this, "网络已断", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_chargeapply);
		preferenceUtil=SharePreferenceUtil.getInstance(this);
		
		setTitle("充值");
		setTitleLeftImg(R.drawable.nav_back_white);
		gv_gridview=(GridView)findViewById(R.id.gv_gridview);
		iv_chongzhi=(ImageView)findViewById(R.id.iv_chongzhi);
		user=preferenceUtil.getUser();
		if(user==null){
			Intent intent=new Intent(MyAccountChargeapplyActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			iv_chongzhi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The amount is captured when the button is tapped, so tapping the grid while
					// the picker is open does not change what gets charged.
					final int amount=amounts[current];
					
					//选择支付方式
					final String[] items={"支付宝","微信"};
					AlertDialog.Builder selectDialog = new AlertDialog.Builder(MyAccountChargeapplyActivity.this)
							.setTitle("选择支付方式")
							.setSingleChoiceItems(items, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// The dialog index is zero-based and the server's
											// payway is one-based: the first item (index 0) gives
											// payway 1 and goes to Pay_ZhiFuBao, and the second
											// gives payway 2 and goes to WeChatPay.
											int payway=which+1;
											pay(payway,amount);
										}

							});
					selectDialog.show().setCanceledOnTouchOutside(true);
				}
			});
			adapter=new MyAccountChargeapplyAdapter(this, amountLabels, current);
			gv_gridview.setOnItemClickListener(this);
			gv_gridview.setAdapter(adapter);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selecting position 2, for example, makes the next charge use amounts[2], which is 50.
		current=position;
		adapter.setCurrent(current);
		adapter.notifyDataSetChanged();
	}
	
	// Shows a progress dialog, then posts the user code, amount and payway to create an order. The
	// callback dismisses the dialog before anything else, so it closes even when the result is
	// null. Status 0 starts the chosen payment, statuses 1 to 3 each show their own toast, and any
	// other status is ignored.
	private void pay(final int payway,final int amount){
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ACCOUNT_CHARGEAPPLY, HttpPostParams.getInstance().getAccountChargeapplyParams(user.getUcode(),amount,payway), new PostCommentResponseListener() {
			
			@Override
			public void requestCompleted(String result) throws JSONException {
				MyProgressDialog.cancleProgress();
				if(result!=null){
					OrderGenResult orderGen=GsonHandler.getNoExportGson().fromJson(result, OrderGenResult.class);
					switch (orderGen.getStatus()) {
					case 0:
						switch (payway) {
						case 1://支付宝支付
							// The amount is sent as its decimal string, for example "50". The
							// outcome comes back asynchronously through handler with SDK_PAY_FLAG.
							Pay_ZhiFuBao.pay_zhifubao(orderGen.getOrderid(), ""+amount, orderGen.getNotify(), MyAccountChargeapplyActivity.this, handler);
							break;
						case 2://微信支付
							WeChatPay chatPay=new WeChatPay(MyAccountChargeapplyActivity.this);
							chatPay.sendPayReq(orderGen.getOrderid(), amount, orderGen.getNotify());
							break;

						default:
							break;
						}
						
						break;
					case 1://失败
						Toast.makeText(MyAccountChargeapplyActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						break;
					case 2://用户不存在
						Toast.makeText(MyAccountChargeapplyActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						break;
					case 3://小于最低充值限额
						Toast.makeText(MyAccountChargeapplyActivity.this, "小于最低充值限额", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		});
	}
}
