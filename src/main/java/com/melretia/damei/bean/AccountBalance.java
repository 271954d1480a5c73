/*
 * Holds an account balance as text, along with the status and url from Base.
 */
package com.melretia.damei.bean;

public class AccountBalance extends Base {
	private String balance;

	public String getBalance() {
		return balance;
	}
}
