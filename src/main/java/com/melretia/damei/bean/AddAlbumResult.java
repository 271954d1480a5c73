/*
 * Result object that adds an album id to the fields Base holds.
 */
package com.melretia.damei.bean;

public class AddAlbumResult extends Base {
	private int albumid;

	public int getAlbumid() {
		return albumid;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}
}
