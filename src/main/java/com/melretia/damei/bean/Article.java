/*
 * Holds an article with id, title, cover path, author, time and tags, all read-only; Home carries
 * a list of these.
 */
package com.melretia.damei.bean;

public class Article {
	private int id;
	private String title;
	private String cover;
	private String author;
	/**
	 * Seconds since 1970.
	 */
	private int time;
	private String tags;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getAuthor() {
		return author;
	}

	public int getTime() {
		return time;
	}

	public String getTags() {
		return tags;
	}
}
