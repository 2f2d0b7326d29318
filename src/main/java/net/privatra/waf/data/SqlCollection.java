package net.privatra.waf.data;

import java.util.Collection;

import javax.sql.DataSource;

import net.privatra.commons.jdbc.object.QueryDao;

/**
 * Runs a fixed SQL statement through a new QueryDao on every call, with no caching.
 */
public class SqlCollection implements ICollection{
	private String sql;

	private DataSource dataSource ;
	public Collection getCollection() {
		QueryDao queryDao=new QueryDao();
		queryDao.setDataSource(dataSource);
		return queryDao.query(sql);
	}

	/**
	 * @return Returns the sql.
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @param sql The sql to set.
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * @return Returns the data source.
	 */
	public DataSource getDs() {
		return dataSource;
	}

	/**
	 * @param dataSource The data source to set.
	 */
	public void setDs(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
