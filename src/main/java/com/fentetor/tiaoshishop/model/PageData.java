package com.fentetor.tiaoshishop.model;

/**
 * The paging block shared by the list replies (Gson): the rows and where the page stands.
 */
public class PageData<T> {

	/**
	 * nextPage and totalCount arrive as text, limit and currentPage as ints; a missing int reads
	 * as 0.
	 */
	private String nextPage;
	private String totalCount;
	private int limit;
	private int currentPage;
	private T list;

	public String getNextPage() {
		return nextPage;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public int getLimit() {
		return limit;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public T getList() {
		return list;
	}
}
