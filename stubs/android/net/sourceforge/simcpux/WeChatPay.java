/*
 * Amount and notify are ignored, and WeChat is never opened.
 */
package net.sourceforge.simcpux;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the WeChat Pay wrapper (a billing service that can't be had here). No payment
 * happens: the order stays unpaid and the user is told that WeChat Pay is unavailable.
 */
public class WeChatPay {
	private final Context context;

	public WeChatPay(Context context) {
		this.context = context;
	}

	public void sendPayReq(String orderid, double amount, String notify) {
		Toast.makeText(context, "微信支付不可用，订单" + orderid + "未支付", Toast.LENGTH_SHORT).show();
	}
}
