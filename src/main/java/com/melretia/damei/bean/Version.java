/*
 * Version info from a response: a version code, a display name and a url, all read-only.
 */
package com.melretia.damei.bean;

public class Version {
	/**
	 * Compared with the app's versionCode.
	 */
	private int version;
	private String vname;
	private String url;

	public int getVersion() {
		return version;
	}

	public String getVname() {
		return vname;
	}

	public String getUrl() {
		return url;
	}
}
