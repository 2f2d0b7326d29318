package org.ld.soa.util;

/**
 * One page of a query: the first row (from 0), the page size, and the total row count once the
 * query has counted it.
 */
public class PageInfo {

	private int start;

	private int pageSize;

	/**
	 * Stays 0 until setTotalCount is called, so 0 means either not yet counted or no rows.
	 */
	private int totalCount;

	public PageInfo(int start, int pageSize) {
		this.start = start;
		this.pageSize = pageSize;
	}

	public int getStart() {
		return start;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
