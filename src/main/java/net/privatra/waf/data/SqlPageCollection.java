/*
 * Answers a paged query by running the SQL through a new QueryDao on the configured data source,
 * limited by a RowSelection, and returning the resulting Page.
 */
package net.privatra.waf.data;

import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.jdbc.object.QueryDao;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;

public class SqlPageCollection implements IPageCollection {
	private DataSource dataSource;
	
	/* (non-Javadoc)
	 * @see net.privatra.waf.data.IPageCollection#getCollection(java.lang.String, int, int, java.util.Map)
	 */
	public Page getCollection(String sql, int startRow, int size, Map para) {
		QueryDao queryer = new QueryDao();
		queryer.setDataSource(this.getDataSource());
		// startRow becomes the first row and size the row limit: startRow 20 with size 10 asks for
		// at most 10 rows starting at first row 20.
		RowSelection rowSelection = new RowSelection();
		rowSelection.setFirstRow(new Integer(startRow));
		rowSelection.setMaxRows(new Integer(size));
		return queryer.query(sql, rowSelection);
	}
	
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
