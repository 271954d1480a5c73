/*
 * Holds one member's public profile: a string id, nickname, avatar path, city, counts of works,
 * fans and followed, the follow flag, and a string of image paths. Only fans and isfallow have
 * setters, so these two can be changed in place after a follow or unfollow. Serializable.
 */
package com.melretia.damei.bean;

import java.io.Serializable;

public class Member implements Serializable {
	private String id;
	private String nickName;
	private String avator;
	private String city;
	private int works;
	private int fans;
	private int fallow;
	/**
	 * 1 when the signed-in user follows this member, else 0.
	 */
	private int isfallow;
	/**
	 * Image paths separated by ';'.
	 */
	private String pictures;

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvator() {
		return avator;
	}

	public String getCity() {
		return city;
	}

	public int getWorks() {
		return works;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getFallow() {
		return fallow;
	}

	public int getIsfallow() {
		return isfallow;
	}

	public void setIsfallow(int isfallow) {
		this.isfallow = isfallow;
	}

	public String getPictures() {
		return pictures;
	}
}
