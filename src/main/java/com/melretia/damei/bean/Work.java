/*
 * One work with a title, a file path and an author, all read-only.
 */
package com.melretia.damei.bean;

public class Work {
	private String title;
	private String filePath;
	private String author;

	public String getTitle() {
		return title;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getAuthor() {
		return author;
	}
}
