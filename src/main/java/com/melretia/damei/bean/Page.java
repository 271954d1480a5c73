package com.melretia.damei.bean;

import java.util.List;

/**
 * One page of a paged list of T, holding the total page count, the items and Base's status.
 */
public class Page<T> extends Base {
	/**
	 * Number of pages; pages are counted from 1.
	 */
	private int pageAll;
	private List<T> lists;

	public int getPageAll() {
		return pageAll;
	}

	public List<T> getLists() {
		return lists;
	}
}
