/*
 * pay() returns at once and ignores isShowPayLoading, whereas Alipay's pay() blocks behind its
 * payment screen.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (a billing service that can't be had here). No payment happens:
 * pay() answers unpaid in Alipay's result format. Only a test's own call to answer() sets another
 * resultStatus.
 */
public class PayTask {
	private static final String UNPAID = "6001";
	private static String resultStatus = UNPAID;

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus the next payments answer; null goes back to unpaid. */
	public static void answer(String status) {
		resultStatus = status == null ? UNPAID : status;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String memo = UNPAID.equals(resultStatus) ? "支付宝支付不可用" : "";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
