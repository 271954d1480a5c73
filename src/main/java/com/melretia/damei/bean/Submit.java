/*
 * Holds one Submit entry: id, title, photo path, organiz text, HTML content and an end time in
 * seconds. All fields are read-only, and the class is Serializable so the whole object can be
 * written out.
 */
package com.melretia.damei.bean;

import java.io.Serializable;

public class Submit implements Serializable {
	private int id;
	private String title;
	private String photo;
	private String organiz;
	/**
	 * HTML.
	 */
	private String content;
	/**
	 * Seconds since 1970.
	 */
	private int endTime;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPhoto() {
		return photo;
	}

	public String getOrganiz() {
		return organiz;
	}

	public String getContent() {
		return content;
	}

	public int getEndTime() {
		return endTime;
	}
}
