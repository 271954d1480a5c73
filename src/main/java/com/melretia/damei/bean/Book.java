/*
 * Holds one e-book with its details and, through Base, the response status, so one object carries
 * both. Besides the fields used for listing, it has the table of contents, a purchase flag, the
 * page count and the folder of page images. All fields are read-only.
 */
package com.melretia.damei.bean;

public class Book extends Base {
	private int id;
	private String title;
	private String photo;
	private String author;
	private String publish;
	/**
	 * Seconds since 1970.
	 */
	private int pubTime;
	private double price;
	private String desc;
	/**
	 * Table of contents as HTML.
	 */
	private String dir;
	private String tags;
	/**
	 * 1 when the signed-in user has bought it, else 0.
	 */
	private int isbuy;
	private int pages;
	/**
	 * Folder of the page images.
	 */
	private String links;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPhoto() {
		return photo;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublish() {
		return publish;
	}

	public int getPubTime() {
		return pubTime;
	}

	public double getPrice() {
		return price;
	}

	public String getDesc() {
		return desc;
	}

	public String getDir() {
		return dir;
	}

	public String getTags() {
		return tags;
	}

	public int getIsbuy() {
		return isbuy;
	}

	public int getPages() {
		return pages;
	}

	public String getLinks() {
		return links;
	}
}
