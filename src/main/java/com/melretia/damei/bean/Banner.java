/*
 * Holds one banner's image, title and link, all read-only; Home carries a list of them.
 */
package com.melretia.damei.bean;

public class Banner {
	private String img;
	private String title;
	private String links;

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getLinks() {
		return links;
	}
}
