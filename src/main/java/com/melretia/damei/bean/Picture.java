/*
 * Holds one picture item: id, title, file path, description and cover, all read-only.
 */
package com.melretia.damei.bean;

public class Picture {
	private int id;
	private String title;
	private String filePath;
	private String desc;
	private String cover;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getDesc() {
		return desc;
	}

	public String getCover() {
		return cover;
	}
}
