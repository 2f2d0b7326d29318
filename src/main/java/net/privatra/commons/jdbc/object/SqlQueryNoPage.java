package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.DataAccessException;
import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.core.ResultReader;
import net.privatra.commons.jdbc.util.PropertyConfigure;

/**
 * 抽象类,执行一条静态查询SQL语句.
 * 子类要形成各自的Sql,调用execute()执行这个查询.
 */
public abstract class SqlQueryNoPage extends SqlOperation{
	
	/**
	 * 默认构造函数.
	 */
	public SqlQueryNoPage() {
	}

	/**
	 * Convenient constructor with DataSource and SQL string.
	 * @param ds DataSource to use to get connections
	 * @param sql SQL, possibly containing ? placeholders for parameters
	 */
	public SqlQueryNoPage(DataSource ds, String sql) {
		setDataSource(ds);
		setSql(sql);
	}




	/**
	 * Run the query and return a List of result objects,
	 * one per row.
	 * Result objects will be created by mapRow.
	 * The algorithm used by this method is to simple iterate through
	 * the rows of the ResultSet, making a call to mapRow for each row.
	 * This method is not responsible for catching any exceptions.
	 * Note: This method would totally fail if the size of the table
	 * is too large.
	 * @param parameters array of parameters. Primitives must be passed
	 * as their wrapper types. Can be null if there are no parameters.
	 * @param context map of contextual information to be passed to the
	 * method to map each row, or null if this information is not required.
	 * @return the List of objects, one per row of the table
	 * @throws DataAccessException if there's a problem
	 */
	public final List execute(Object[] parameters, Map context) throws DataAccessException {
		// validate runs before any statement is created, so an unfinished setup fails before
		// touching the database.
		validate();
		ResultReader rr = new ResultReaderImpl(parameters, context);
		this.getJdbcTemplate().query(newPreparedStatementCreator(parameters), rr);
		return rr.getResults();
	}

	public final List execute(Object[] parameters) throws DataAccessException {
	        // execute(parameters, context) validates again, so this call repeats the check.
	        validate();
		return execute(parameters, null);
	}

	public final List execute(Map context) throws DataAccessException {
		return execute((Object[]) null, context);
	}

	public final List execute() throws DataAccessException {
		return execute((Object[]) null);
	}

	public final List execute(int value, Map context) throws DataAccessException {
		return execute(new Object[] {new Integer(value)}, context);
	}

	public final List execute(int value) throws DataAccessException {
		return execute(value, null);
	}

	public final List execute(int value1, int value2, Map context) throws DataAccessException {
		return execute(new Object[] {new Integer(value1), new Integer(value2)}, context);
	}

	public final List execute(int value1, int value2) throws DataAccessException {
		return execute(value1, value2, null);
	}

	public final List execute(long value, Map context) throws DataAccessException {
		return execute(new Object[] {new Long(value)}, context);
	}

	public final List execute(long value) throws DataAccessException {
		return execute(value, null);
	}

	public final List execute(String value, Map context) throws DataAccessException {
		return execute(new Object[] {value}, context);
	}

	public final List execute(String value) throws DataAccessException {
		return execute(value, null);
	}	

	
	public final Object findObject(Object[] parameters, Map context) throws DataAccessException {
		List l = execute(parameters, context);
		// An empty result gives null, so a found null row and no row look the same to the caller.
		if (l.size() == 0) {
			return null;
		}
		else if (l.size() > 1) {
			throw new InvalidDataAccessApiUsageException(
				"Result is not unique. Found "  +l.size());
		}
		else {
			return l.get(0);
		}
	}

	public final Object findObject(Object[] parameters) throws DataAccessException {
		return findObject(parameters, null);
	}

	public final Object findObject(int value, Map context) throws DataAccessException {
		return findObject(new Object[] {new Integer(value)}, context);
	}

	public final Object findObject(int value) throws DataAccessException {
		return findObject(value, null);
	}

	public final Object findObject(int value1, int value2, Map context) throws DataAccessException {
		return findObject(new Object[] {new Integer(value1), new Integer(value2)}, context);
	}

	public final Object findObject(int value1, int value2) throws DataAccessException {
		return findObject(value1, value2, null);
	}	
	
	public final Object findObject(String value, Map context) throws DataAccessException {
		return findObject(new Object[] {value}, context);
	}

	public final Object findObject(String value) throws DataAccessException {
		return findObject(value, null);
	}
	
	public final Object findObject(long value, Map context) throws DataAccessException {
		return findObject(new Object[] {new Long(value)}, context);
	}

	public final Object findObject(long value) throws DataAccessException {
		return findObject(value, null);
	}	


	/**
	 * 把结果集映射成一条记录.
	 * 子类需要重写该方法处理业务.
	 * @param rs
	 * @param rowNum
	 * @param parameters
	 * @param context
	 * @return
	 * @throws SQLException
	 */
	protected abstract Object mapRow(ResultSet rs, int rowNum, Object[] parameters, Map context) throws SQLException;

	/**
	 * ResultReader implementation that just delegates to abstract SqlQueryNoPage.mapRow method.
	 */
	private class ResultReaderImpl implements ResultReader {

		private List results;

		private Object[] params;

		private Map context;

		private int rowNum = 0;

		public ResultReaderImpl(Object[] parameters, Map context) {
			results = new ArrayList();
			this.params = parameters;
			this.context = context;
		}

		public void processRow(ResultSet rs) throws SQLException {
            // A positive jdbc.result.maxrow caps the rows mapped; the default of -1 turns the
            // check off. Reading row MAX_ROW+1 throws, so with a limit of 1000 exactly 1000 rows
            // are allowed.
            if(MAX_ROW > 0 && results.size() >= MAX_ROW){
                throw new InvalidDataAccessApiUsageException("查询结果的大小超出限制范围:"+MAX_ROW);
            }
			// rowNum is zero-based and counts only rows passed to this reader.
			this.results.add(mapRow(rs, this.rowNum++, this.params, this.context));
		}
		public List getResults() {
			return results;
		}
	}
	
	/**
	 * Read once at class load, so a change to the property takes effect only after a restart.
	 */
	private static int MAX_ROW = PropertyConfigure.getInt("jdbc.result.maxrow",-1);
}
