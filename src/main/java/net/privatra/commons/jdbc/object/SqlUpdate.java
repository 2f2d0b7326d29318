package net.privatra.commons.jdbc.object;

import javax.sql.DataSource;

import net.privatra.commons.dao.DataAccessException;

/**
 * An insert, update or delete statement.
 */
public class SqlUpdate extends SqlOperation {

	public SqlUpdate() {
	}

	public SqlUpdate(DataSource ds, String sql) {
		setDataSource(ds);
		setSql(sql);
	}

	/**
	 * @return the number of rows affected
	 */
	public int update(Object[] params) throws DataAccessException {
		// Compiles on first use so the statement factory exists before a creator is made.
		validate();
		return getJdbcTemplate().update(newPreparedStatementCreator(params));
	}
}
