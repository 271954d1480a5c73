/*
 * Holds one picture with id, title, full image URL and description. Every field has a setter, so
 * an Image can be filled in by hand as well as read. Serializable, so the whole object can be
 * written out.
 */
package com.melretia.damei.bean;

import java.io.Serializable;

public class Image implements Serializable {
	/**
	 * The picture's id; below 1 for pictures that cannot be praised.
	 */
	private int id;
	private String title;
	/**
	 * Full URL of the image.
	 */
	private String path;
	private String desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
