/*
 * Holds the fields shared by responses, a status code and a url; classes such as User, Book and
 * Page extend it.
 */
package com.melretia.damei.bean;

import java.io.Serializable;

public class Base implements Serializable {
	/**
	 * 0 means success; other codes are the call's own.
	 */
	private int status;
	private String url;

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
