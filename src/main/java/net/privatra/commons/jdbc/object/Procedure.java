/*
 * Wraps a call to a stored procedure whose name is the SQL, including procedures that return
 * result sets. Subclasses call setNumberOfResultSet. On an Oracle data source,
 * beforeCompileInternal then appends that many ref-cursor parameters, and execute swaps those
 * trailing parameters for out parameters that carry the caller's row handlers. On other databases
 * the handlers go straight to JdbcTemplate.call.
 */
package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.core.JdbcTemplate;
import net.privatra.commons.jdbc.core.OracleRefCursor;
import net.privatra.commons.jdbc.core.ResultReader;
import net.privatra.commons.jdbc.core.RowCallbackHandler;
import net.privatra.commons.jdbc.core.SqlOutParameter;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.db.adapter.DbAdapterFactory;
import net.privatra.commons.jdbc.db.adapter.OracleAdapter;

/**
 * 针对RDB的存储过程封装</br>
 * 主要针对oracle存储过程访问设计
 * 
 */
public abstract class Procedure extends SqlCall {
	/**
	 * Count of result sets; execute requires exactly this many handlers.
	 */
	private int rsNumber = 0;// 结果集的数量

	/**
	 * Row handler that maps each row and gathers the results in order; rowNum is never reset, so
	 * use one instance per result set.
	 */
	protected abstract class ResultReaderImpl implements ResultReader {
		private List results;
		private int rowNum = 0;

		public ResultReaderImpl() {
			results = new ArrayList();
		}

		public void processRow(ResultSet rs) throws SQLException {
			results.add(mapRow(rs, rowNum++));
		}

		protected abstract Object mapRow(ResultSet rs, int rowNum) throws SQLException;

		public List getResults() {
			return results;
		}

	}

	protected void setNumberOfResultSet(int num) {
		rsNumber = num;
	}

	protected void beforeCompileInternal() {
		// Cursors are appended after the parameters declared so far, and execute assumes they are
		// the last rsNumber entries.
		if (DbAdapterFactory.getInstance().getDBAdapter(getJdbcTemplate().getDataSource()) instanceof OracleAdapter) {
			for (int i = 0; i < rsNumber; i++) {
				declareParameter(new OracleRefCursor("resultset" + i));
			}
		}
	}

	protected Procedure() {
	}

	protected Procedure(DataSource ds, String name) {
		setDataSource(ds);
		setSql(name);
	}

	protected Procedure(JdbcTemplate jdbcTemplate, String name) {
		setJdbcTemplate(jdbcTemplate);
		setSql(name);
	}

	public void declareParameter(SqlParameter p) throws InvalidDataAccessApiUsageException {
		// Names are required, and the Oracle path in execute copies each cursor's name into its
		// out parameter.
		if (p.getName() == null) {
			throw new InvalidDataAccessApiUsageException("Parameters to stored procedures must have names as well as types");
		}
		super.declareParameter(p);
	}

	public Map execute(Map inParams) throws InvalidDataAccessApiUsageException {
		return execute(inParams, null);
	}

	private final RowCallbackHandler[] emptyA = new RowCallbackHandler[0];

	public Map execute(Map inParams, RowCallbackHandler[] rch) throws InvalidDataAccessApiUsageException {
		validate();
		// A null handler array is allowed only when no result sets are expected.
		if (rch == null) {
			if (rsNumber > 0) {
				throw new InvalidDataAccessApiUsageException("需要" + rsNumber + "个结果集处理器");
			}
		} else if (rsNumber != rch.length) {
			throw new InvalidDataAccessApiUsageException("需要" + rsNumber + "个结果集处理器");
		}
		if (rsNumber > 0) {
			if (DbAdapterFactory.getInstance().getDBAdapter(getJdbcTemplate().getDataSource()) instanceof OracleAdapter) {
				// The declared list is copied so the stored parameters stay unchanged. Handlers
				// pair with the trailing parameters in order: with 5 parameters and 2 result sets,
				// index 4 gets rch[1] and index 3 gets rch[0].
				List newList = getDeclaredParameters();
				newList = new ArrayList(newList);
				for (int i = 0; i < rsNumber; i++) {
					SqlParameter p = (SqlParameter) newList.get(newList.size() - 1 - i);
					newList.set(newList.size() - 1 - i, new SqlOutParameter(p.getName(), p.getSqlType(), rch[rsNumber - 1 - i]));
				}
				// The handlers now ride on the out parameters, so an empty array is passed.
				return getJdbcTemplate().call(newCallableStatementCreator(inParams), newList, emptyA);
			} else {
				return getJdbcTemplate().call(newCallableStatementCreator(inParams), getDeclaredParameters(), rch);
			}
		} else {
			return getJdbcTemplate().call(newCallableStatementCreator(inParams), getDeclaredParameters(), emptyA);
		}
	}

}
