/*
 * Holds one album: id, name, cover path, category id and name, hit and praise counts, picture
 * count and creation time. Most fields have setters, so an album can be filled in or edited in
 * place. picnums and createTime are read-only. Serializable, so the whole object can be written
 * out.
 */
package com.melretia.damei.bean;

import java.io.Serializable;

public class Album implements Serializable {
	private int id;
	private String name;
	private String covers;
	/**
	 * cid and cname are separate fields, so setting one does not update the other.
	 */
	private int cid;
	private String cname;
	private int hits;
	private int praise;
	private int picnums;
	/**
	 * Seconds since 1970.
	 */
	private int createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCovers() {
		return covers;
	}

	public void setCovers(String covers) {
		this.covers = covers;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getPicnums() {
		return picnums;
	}

	public int getCreateTime() {
		return createTime;
	}
}
