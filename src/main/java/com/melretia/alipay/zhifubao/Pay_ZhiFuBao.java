/*
 * Builds an Alipay order string from the server's order number, amount and notify URL, and runs
 * PayTask on a new thread. The SDK's result text is then posted to the caller's Handler as a
 * Message whose what is SDK_PAY_FLAG and whose obj is that text, to be read with Result. The
 * Handler's looper decides on which thread the result is handled.
 */
package com.melretia.alipay.zhifubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order the server has made to Alipay. The result string comes back to the caller's
 * handler as message 11; Result reads it.
 */
public class Pay_ZhiFuBao {

	/**
	 * Callers' handlers switch on this value to tell the pay result apart from their other
	 * messages.
	 */
	public static final int SDK_PAY_FLAG = 11;

	/**
	 * @param orderid
	 *            the server's order number
	 * @param amount
	 *            the sum in yuan, as text
	 * @param notify
	 *            the URL Alipay calls back with the outcome
	 */
	public static void pay_zhifubao(String orderid, String amount, String notify, final Activity activity,
			final Handler handler) {
		final String orderInfo = getOrderInfo(orderid, amount, notify);
		// PayTask.pay blocks until the payment ends, so it must not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo, true);
				// The activity and handler are captured by this thread and stay referenced until
				// pay returns.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Joins the fields as key="value" pairs with & in a fixed order. Example: orderid 123 and
	 * amount 0.01 give
	 * out_trade_no="123"&subject="订单支付"&body="订单号123"&total_fee="0.01"&notify_url=..., followed by
	 * the fixed service, payment_type, charset and it_b_pay pairs.
	 */
	private static String getOrderInfo(String orderid, String amount, String notify) {
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("out_trade_no=\"").append(orderid).append("\"");
		orderInfo.append("&subject=\"订单支付\"");
		orderInfo.append("&body=\"订单号").append(orderid).append("\"");
		orderInfo.append("&total_fee=\"").append(amount).append("\"");
		orderInfo.append("&notify_url=\"").append(notify).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		orderInfo.append("&it_b_pay=\"30m\"");
		return orderInfo.toString();
	}
}
