/*
 * Holds a table's primary key as one string of column names joined by COL_DELM, which Table splits
 * to flag columns and build its select.
 */
package net.privatra.waf.ext.service.dbmap;

public class PrimaryKey {

	public final static String COL_DELM = ",";

	private Table table = null;

	private String cols;

	public PrimaryKey() {

	}

	public Table getTable() {
		return table;
	}


	public void setTable(Table table) {
		this.table = table;
	}


	public String getCols() {
		return cols;
	}


	public void setCols(String cols) {
		this.cols = cols;
	}

}
