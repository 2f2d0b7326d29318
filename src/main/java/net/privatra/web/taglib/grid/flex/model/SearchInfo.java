package net.privatra.web.taglib.grid.flex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The search conditions of a grid, kept in the session between requests.
 */
public class SearchInfo implements Serializable {

	/**
	 * Conditions keep the order they were added. getWhereColumns returns this list itself, not a
	 * copy.
	 */
	private final ArrayList whereColumns = new ArrayList();

	public void addColumn(WhereColumn column) {
		whereColumns.add(column);
	}

	/**
	 * An ArrayList of WhereColumn.
	 */
	public List getWhereColumns() {
		return whereColumns;
	}
}
