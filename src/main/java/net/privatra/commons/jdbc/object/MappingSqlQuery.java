package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

/**
 * A query whose subclasses map each row from the result set alone, without the parameters or the
 * context.
 */
public abstract class MappingSqlQuery extends SqlQuery {

	public MappingSqlQuery() {
	}

	public MappingSqlQuery(DataSource ds, String sql) {
		super(ds, sql);
	}

	/**
	 * Final so every row goes through the two-argument form; parameters and context are dropped.
	 */
	protected final Object mapRow(ResultSet rs, int rowNum, Object[] parameters, Map context) throws SQLException {
		return mapRow(rs, rowNum);
	}

	protected abstract Object mapRow(ResultSet rs, int rowNum) throws SQLException;
}
