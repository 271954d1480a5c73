/*
 * One bought product as listed by MyDianzishuAdapter and MyVideoAdapter: id, title, poster URL and
 * price, all read-only.
 */
package com.melretia.damei.bean;

public class Product {
	/**
	 * Id of the bought video or book.
	 */
	private int productid;
	private String title;
	private String poster;
	private double price;

	public int getProductid() {
		return productid;
	}

	public String getTitle() {
		return title;
	}

	public String getPoster() {
		return poster;
	}

	public double getPrice() {
		return price;
	}
}
