package com.fentetor.tiaoshishop.model;

import java.io.Serializable;

/**
 * A page of a list, parsed with fastjson: list holds the JSON text of the items, which the caller
 * parses into its own type. Serializable, as it is passed on in an Intent.
 */
public class PageModel implements Serializable {

	/**
	 * Raw JSON text of the items, left unparsed, so one page type serves every list.
	 */
	private String list;
	private String nextPage;
	/**
	 * Stays false unless it is set.
	 */
	private boolean hasNextPage;

	public String getList() {
		return list;
	}

	public String getNextPage() {
		return nextPage;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}

	public void setList(String list) {
		this.list = list;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}
}
