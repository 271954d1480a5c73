/*
 * Holds one video with its details and Base's status. Its fields are ids, title, poster and cover,
 * file length as text, teacher, category name, price, praise count, description, tags and a
 * purchase flag. Only praise has a setter, so the praise count can be changed in place.
 */
package com.melretia.damei.bean;

public class Video extends Base {
	private int id;
	/**
	 * What the player plays.
	 */
	private String vid;
	private String title;
	private String poster;
	private String cover;
	private String fileLength;
	private String teacher;
	private String cname;
	private double price;
	private int praise;
	private String desc;
	private String tags;
	/**
	 * 1 when the signed-in user has bought it, else 0.
	 */
	private int isbuy;

	public int getId() {
		return id;
	}

	public String getVid() {
		return vid;
	}

	public String getTitle() {
		return title;
	}

	public String getPoster() {
		return poster;
	}

	public String getCover() {
		return cover;
	}

	public String getFileLength() {
		return fileLength;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getCname() {
		return cname;
	}

	public double getPrice() {
		return price;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public String getDesc() {
		return desc;
	}

	public String getTags() {
		return tags;
	}

	public int getIsbuy() {
		return isbuy;
	}
}
