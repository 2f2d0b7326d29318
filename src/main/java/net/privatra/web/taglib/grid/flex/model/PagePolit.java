package net.privatra.web.taglib.grid.flex.model;

/**
 * Which page of a grid a request asks for: the index counts from 1.
 */
public class PagePolit {

	private final int currentPageIndex;

	private final int pageSize;

	public PagePolit(int currentPageIndex, int pageSize) {
		// No checks are made here; QueryTool.getPagePolit clamps both values to at least 1 first.
		this.currentPageIndex = currentPageIndex;
		this.pageSize = pageSize;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}
}
