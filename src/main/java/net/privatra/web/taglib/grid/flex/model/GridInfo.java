package net.privatra.web.taglib.grid.flex.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A grid: its query and columns as its tag configures them, kept on the server, and the sort
 * and the selected rows that a request asks for.
 */
public class GridInfo implements Serializable {

	/**
	 * The class is Serializable because FlexGridTag keeps it in the session.
	 */
	private String sql;

	/** column name to title, in the order shown */
	private Map queryColumns;

	/** the column whose values identify the rows */
	private String primaryKey;

	/**
	 * QueryTool always sets a list here, empty when no rows are selected.
	 */
	private List primaryKeyValue;

	private String sortName;

	private String sortType;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Map getQueryColumns() {
		return queryColumns;
	}

	public void setQueryColumns(Map queryColumns) {
		this.queryColumns = queryColumns;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * The keys of the rows selected in the grid.
	 */
	public List getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(List primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	/**
	 * ASC or DESC.
	 */
	public String getSortType() {
		// QueryTool sets only ASC or DESC, and only together with a sort name. Both stay null when
		// there is no sort.
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
