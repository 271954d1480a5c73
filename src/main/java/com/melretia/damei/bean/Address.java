/*
 * Carries an address string along with Base's status and url.
 */
package com.melretia.damei.bean;

public class Address extends Base {
	/**
	 * Fields separated by '|', the city second, e.g. CN|北京|...
	 */
	private String address;

	public String getAddress() {
		return address;
	}
}
