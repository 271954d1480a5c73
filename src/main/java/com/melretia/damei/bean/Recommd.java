/*
 * One recommendation: a type code, the target's pid, a title and a poster URL, all bound by
 * RecommendListAdapter.
 */
package com.melretia.damei.bean;

public class Recommd {
	/**
	 * 1 video, 2 article, 3 picture.
	 */
	private int rtype;
	private int pid;
	private String title;
	private String poster;

	public int getRtype() {
		return rtype;
	}

	public int getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public String getPoster() {
		return poster;
	}
}
