/*
 * Answers a list query by handing the SQL string to a new QueryDao bound to the configured data
 * source and returning the list it produces. Making a fresh QueryDao on each call means no query
 * state is kept between calls.
 */
package net.privatra.waf.data;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.jdbc.object.QueryDao;

/**
 * 返回List对象<br>
 */
public class SqlListCollection implements IListCollection {
	private DataSource dataSource;
    public DataSource getDataSource() {
        return dataSource;
    }
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
	/* (non-Javadoc)
	 * @see net.privatra.waf.data.IListCollection#getCollection(java.lang.String, java.util.Map)
	 */
	public List getCollection(String sql, Map para) {
		QueryDao queryer = new QueryDao();
		queryer.setDataSource(this.getDataSource());
		return queryer.query(sql);
	}
}
