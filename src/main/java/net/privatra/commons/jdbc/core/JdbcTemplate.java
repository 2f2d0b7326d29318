/*
 * Every public operation ends in the private execute, which takes a connection, runs one callback
 * on it and releases the connection in finally. The query overloads build on one another: a SQL
 * string becomes a PreparedStatementCreator, a RowMapper becomes a RowCallbackHandler, and that
 * becomes a ResultSetExtractor. Updates run their creators one after another on a single
 * connection. The call method routes a procedure's returned result sets and output parameters into
 * a map. A data source must be set before any operation.
 */
package net.privatra.commons.jdbc.core;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.DataAccessException;
import net.privatra.commons.jdbc.datasource.DataSourceUtils;
import net.privatra.commons.jdbc.db.adapter.DbAdapterFactory;

/**
 * Runs statements on connections taken through DataSourceUtils, closes every statement and
 * result set it opens, gives the connection back, and reports an SQLException as the
 * DataAccessException that the database's adapter translates it to.
 */
public class JdbcTemplate implements IJdbcTemplate {

	private DataSource dataSource;

	public JdbcTemplate() {
	}

	public JdbcTemplate(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Fails with IllegalArgumentException when no data source has been set.
	 */
	public void afterPropertiesSet() {
		if (dataSource == null) {
			throw new IllegalArgumentException("JdbcTemplate配置错误,属性dataSource不能为空");
		}
	}

	/** The work done on one connection. */
	private interface ConnectionCallback {
		Object doInConnection(Connection con) throws SQLException;
	}

	/**
	 * The task and the statement's toString go into the translated exception; for creators built
	 * by creator, the toString is the SQL. Runtime exceptions from the callback pass through
	 * untranslated, but the connection is still released.
	 */
	private Object execute(String task, Object sql, ConnectionCallback action) throws DataAccessException {
		Connection con = DataSourceUtils.getConnection(getDataSource());
		try {
			return action.doInConnection(con);
		} catch (SQLException ex) {
			throw DbAdapterFactory.getInstance().getDBAdapter(getDataSource()).getExceptionTranslator()
					.translate(task, String.valueOf(sql), ex);
		} finally {
			DataSourceUtils.releaseConnection(con, getDataSource());
		}
	}

	/**
	 * Closes the result set before its statement and swallows close failures, so a failed close
	 * never replaces the real result or exception. Either argument may be null.
	 */
	private static void close(Statement stmt, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException ignored) {
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ignored) {
		}
	}

	/**
	 * The cursor is moved here, so a handler only reads the current row; a handler that called
	 * next itself would skip rows.
	 */
	private static void processRows(ResultSet rs, RowCallbackHandler rch) throws SQLException {
		while (rs.next()) {
			rch.processRow(rs);
		}
	}

	public void query(String sql, RowCallbackHandler rch) throws DataAccessException {
		query(creator(sql, null), rch);
	}

	public void query(String sql, ResultSetExtractor rse) throws DataAccessException {
		query(creator(sql, null), rse);
	}

	public void query(final PreparedStatementCreator psc, final ResultSetExtractor rse) throws DataAccessException {
		execute("executing prepared query", psc, new ConnectionCallback() {
			public Object doInConnection(Connection con) throws SQLException {
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					// The statement and result set are closed even if extraction throws. Nothing
					// from the extractor is returned, so results must be kept by the extractor
					// itself.
					ps = psc.createPreparedStatement(con);
					rs = ps.executeQuery();
					rse.extractData(rs);
					return null;
				} finally {
					close(ps, rs);
				}
			}
		});
	}

	public void query(PreparedStatementCreator psc, final RowCallbackHandler rch) throws DataAccessException {
		query(psc, new ResultSetExtractor() {
			public void extractData(ResultSet rs) throws SQLException {
				processRows(rs, rch);
			}
			public int getDataLength() {
				return 0;
			}
		});
	}

	/**
	 * The rows mapped by the mapper, in order.
	 */
	public List query(PreparedStatementCreator psc, final RowMapper rowMapper) throws DataAccessException {
		// results.size() before each add is the zero-based number of the row being mapped, so the
		// mapper sees 0, 1, 2 and so on.
		final List results = new ArrayList();
		query(psc, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				results.add(rowMapper.mapRow(rs, results.size()));
			}
		});
		return results;
	}

	/** Prepares the SQL and lets the setter, when there is one, bind its parameters. */
	private static PreparedStatementCreator creator(final String sql, final PreparedStatementSetter pss) {
		return new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement(sql);
				if (pss != null) {
					pss.setValues(ps);
				}
				return ps;
			}
			// Lets execute's error message name the statement.
			public String toString() {
				return sql;
			}
		};
	}

	public void query(String sql, PreparedStatementSetter pss, RowCallbackHandler rch) throws DataAccessException {
		query(creator(sql, pss), rch);
	}

	public int update(String sql) throws DataAccessException {
		// The cast picks the PreparedStatementSetter overload over the
		// BatchPreparedStatementSetter one, which a bare null would leave ambiguous.
		return update(sql, (PreparedStatementSetter) null);
	}

	public int update(String sql, PreparedStatementSetter pss) throws DataAccessException {
		return update(creator(sql, pss));
	}

	public int update(PreparedStatementCreator psc) throws DataAccessException {
		// Wrapping the creator in a one-element array reuses the array form, and element 0 is its
		// row count.
		return update(new PreparedStatementCreator[] {psc})[0];
	}

	/**
	 * Runs each statement in turn on one connection.
	 */
	public int[] update(final PreparedStatementCreator[] psc) throws DataAccessException {
		// A single creator is reported by its own toString and several just as "batch". A failure
		// stops the loop, and the counts of statements already run are lost with the exception.
		return (int[]) execute("executing update", psc.length == 1 ? psc[0] : "batch", new ConnectionCallback() {
			public Object doInConnection(Connection con) throws SQLException {
				int[] counts = new int[psc.length];
				for (int i = 0; i < psc.length; i++) {
					PreparedStatement ps = psc[i].createPreparedStatement(con);
					try {
						counts[i] = ps.executeUpdate();
					} finally {
						close(ps, null);
					}
				}
				return counts;
			}
		});
	}

	public int[] update(final String sql, final BatchPreparedStatementSetter pss) throws DataAccessException {
		return (int[]) execute("executing batch update", sql, new ConnectionCallback() {
			public Object doInConnection(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement(sql);
				try {
					// getBatchSize is read on every pass. Each index binds one row and adds it to
					// the batch, and executeBatch returns one count per row.
					for (int i = 0; i < pss.getBatchSize(); i++) {
						pss.setValues(ps, i);
						ps.addBatch();
					}
					return ps.executeBatch();
				} finally {
					close(ps, null);
				}
			}
		});
	}

	/**
	 * Calls the procedure; the result sets it returns go, in order, to the readers of the declared
	 * SqlReturnResultSet parameters. The map holds each output parameter's value and each
	 * SqlReturnResultSet's rows under its name.
	 */
	public Map execute(CallableStatementCreator csc, List declaredParameters) throws DataAccessException {
		// Readers are collected in declaration order, which decides the returned result set each
		// one receives.
		List readers = new ArrayList();
		for (int i = 0; i < declaredParameters.size(); i++) {
			if (declaredParameters.get(i) instanceof SqlReturnResultSet) {
				readers.add(((SqlReturnResultSet) declaredParameters.get(i)).getResultReader());
			}
		}
		return call(csc, declaredParameters,
				(RowCallbackHandler[]) readers.toArray(new RowCallbackHandler[readers.size()]));
	}

	/**
	 * Calls the procedure; the result sets it returns go, in order, to the handlers. The map holds
	 * the output parameters by name, a cursor's rows being handed to its own handler.
	 */
	public Map call(final CallableStatementCreator csc, final List declaredParameters, final RowCallbackHandler[] rch)
			throws DataAccessException {
		return (Map) execute("executing call", csc, new ConnectionCallback() {
			public Object doInConnection(Connection con) throws SQLException {
				CallableStatement cs = csc.createCallableStatement(con);
				try {
					Map out = new HashMap();
					// The loop walks every result: it ends only when the current result is not a
					// result set and getUpdateCount gives -1, which JDBC uses for no more results.
					boolean isResultSet = cs.execute();
					int returned = 0;
					while (isResultSet || cs.getUpdateCount() != -1) {
						if (isResultSet) {
							// a result set with no handler of its own is passed over
							ResultSet rs = cs.getResultSet();
							try {
								// returned counts only result sets, not update counts, so rch[0]
								// gets the first result set, rch[1] the second, and so on.
								if (returned < rch.length) {
									processRows(rs, rch[returned]);
								}
							} finally {
								close(null, rs);
							}
							returned++;
						}
						isResultSet = cs.getMoreResults();
					}
					// Output values are read only after all results have been consumed. index
					// follows the call's placeholders, counting input and output parameters but
					// not SqlReturnResultSet declarations.
					int index = 1;
					for (int i = 0; i < declaredParameters.size(); i++) {
						SqlParameter p = (SqlParameter) declaredParameters.get(i);
						if (p instanceof SqlReturnResultSet) {
							// The reader was already fed in the result loop, so only its collected
							// results are stored here.
							out.put(p.getName(), ((SqlReturnResultSet) p).getResultReader().getResults());
							continue;
						}
						if (p instanceof SqlOutParameter) {
							SqlOutParameter op = (SqlOutParameter) p;
							Object value = cs.getObject(index);
							// A cursor output is drained into its handler and closed. The map then
							// holds the handler's results when it is a ResultReader, otherwise
							// null. Without a handler, the raw value is stored as it is.
							if (op.isResultSetSupported() && value instanceof ResultSet) {
								try {
									processRows((ResultSet) value, op.getRowCallbackHandler());
								} finally {
									close(null, (ResultSet) value);
								}
								value = op.getRowCallbackHandler() instanceof ResultReader
										? ((ResultReader) op.getRowCallbackHandler()).getResults() : null;
							}
							out.put(p.getName(), value);
						}
						// Input parameters get no map entry, but they still advance the
						// placeholder index.
						index++;
					}
					return out;
				} finally {
					close(cs, null);
				}
			}
		});
	}
}
