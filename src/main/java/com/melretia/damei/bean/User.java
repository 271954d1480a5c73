/*
 * Holds a user profile along with Base's status, so one object carries both, and its ids are kept
 * as strings. The nickname, poster, city and memo fields, the fans count and the follow flag have
 * setters, so an edit or a follow can update the object in place. The other counts and the ids are
 * read-only.
 */
package com.melretia.damei.bean;

public class User extends Base {
	private String id;
	private String uid;
	private String ucode;
	private String nickName;
	private String poster;
	private String city;
	private String memo;
	private int fans;
	private int fallow;
	private int score;
	private int works;
	/**
	 * 1 when the signed-in user follows this one, else 0.
	 */
	private int isfallow;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUcode() {
		return ucode;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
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

	public int getScore() {
		return score;
	}

	public int getWorks() {
		return works;
	}

	public int getIsfallow() {
		return isfallow;
	}

	public void setIsfallow(int isfallow) {
		this.isfallow = isfallow;
	}
}
