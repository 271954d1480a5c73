/*
 * Holds one show: id, title, image links, info, poster, a count and hits. Only hits has a setter,
 * so the hit count can be changed after the object is loaded. Serializable, so the whole object
 * can be written out.
 */
package com.melretia.damei.bean;

import java.io.Serializable;

public class Show implements Serializable {
	private int id;
	private String title;
	/**
	 * Image paths separated by commas.
	 */
	private String links;
	private String info;
	private String poster;
	private int nums;
	private int hits;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLinks() {
		return links;
	}

	public String getInfo() {
		return info;
	}

	public String getPoster() {
		return poster;
	}

	public int getNums() {
		return nums;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}
}
