/*
 * Holds one activity: title, poster, a start and end time in seconds, sign-ups against a cap, a
 * price and a total price. All fields are read-only, and the class is Serializable so the whole
 * object can be written out.
 */
package com.melretia.damei.bean;

import java.io.Serializable;

public class Active implements Serializable {
	private int id;
	private String title;
	private String poster;
	/**
	 * Seconds since 1970.
	 */
	private int startTime;
	/**
	 * Seconds since 1970.
	 */
	private int endTime;
	/**
	 * Count of people so far; maxnums is the cap, and nothing here checks one against the other.
	 */
	private int numberPeople;
	private int maxnums;
	private double price;
	private double totalPrice;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPoster() {
		return poster;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getNumberPeople() {
		return numberPeople;
	}

	public int getMaxnums() {
		return maxnums;
	}

	public double getPrice() {
		return price;
	}

	public double getTotalPrice() {
		return totalPrice;
	}
}
