/*
 * Result of generating an order: the order id and a notify URL, plus Base's status.
 */
package com.melretia.damei.bean;

public class OrderGenResult extends Base {
	private String orderid;
	/**
	 * URL the payment service calls back.
	 */
	private String notify;

	public String getOrderid() {
		return orderid;
	}

	public String getNotify() {
		return notify;
	}
}
