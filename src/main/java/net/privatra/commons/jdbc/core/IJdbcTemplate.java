package net.privatra.commons.jdbc.core;

import java.util.List;
import java.util.Map;

import net.privatra.commons.dao.DataAccessException;

/**
 * JDBC operations that report failures as DataAccessException instead of SQLException.
 */
public interface IJdbcTemplate {


	/**
	 * Execute a query this JDBC data access operation.
	 * @param sql SQL query to execute
	 * @param rch a callback that will process each row
	 * @throws DataAccessException if there is any problem
	 */
	void query(String sql, RowCallbackHandler rch) throws DataAccessException;

	/**
	 * Execute a query and use ResultSetExtractor to handle the
	 * entire ResultSet.
	 * @param sql SQL query to execute. This is in a fixed form.
	 * @param rse a callback that will extract all rows of results
	 */
	void query(String sql, ResultSetExtractor rse) throws DataAccessException;


	/**
	 * Execute a query this JDBC data access operation.
	 * @param psc a custom PreparedStatement creator
	 * @param rch a callback that will process each row
	 * @throws DataAccessException if there is any problem
	 */
	void query(PreparedStatementCreator psc, RowCallbackHandler rch) throws DataAccessException;

	/**
	 * Execute a query and use ResultSetExtractor to handle the
	 * entire ResultSet.
	 * @param psc a custom PreparedStatement creator
	 * @param rse a callback that will extract all rows of results
	 * @throws DataAccessException if there is any problem
	 */
	void query(PreparedStatementCreator psc, ResultSetExtractor rse) throws DataAccessException;

	/**
	 * Execute a query this JDBC data access operation.
	 * @param sql SQL query to execute
	 * @param pss a callback that will set query parameters on a PreparedStatement
	 * @param rch a callback that will process each row
	 * @throws DataAccessException if there is any problem
	 */
	void query(String sql, PreparedStatementSetter pss, RowCallbackHandler rch) throws DataAccessException;

	/**
	 * Issue a single SQL update operation (such as an insert, update or delete statement)
	 * @param sql SQL containing the statement to execute.
	 * This is expected to be an update, as we're not expecting a result set.
	 */
	int update(String sql) throws DataAccessException;


	/**
	 * Issue a single SQL update operation (such as an insert, update or delete statement)
	 * @param psc needed to create a PreparedStatement, providing SQL and any necessary parameters.
	 */
	int update(PreparedStatementCreator psc) throws DataAccessException;

	/**
	 * Issue multiple SQL updates
	 * @param psc needed to create a PreparedStatement, providing SQL and any necessary parameters.
	 */
	int[] update(PreparedStatementCreator[] psc) throws DataAccessException;


	/**
	 * Issue a single SQL update operation (such as an insert, update or delete statement)
	 * @param sql SQL containing the statement to execute.
	 * This is expected to be an update, as we're not expecting a result set.
	 * @param pss object to set any parameters for the PreparedStatement
	 * @throws DataAccessException if there is any problem
	 */
	int update(String sql, PreparedStatementSetter pss) throws DataAccessException;

	/**
	 * Issue multiple update statements using JDBC batch updates.
	 * @param sql defining PreparedStatement that will be reused. All statements
	 * in the batch will use the same SQL.
	 * @param pss object to set any parameters on the PreparedStatement
	 * created by this method
	 * @return an array of the number of rows affected by each statement
	 */
	int[] update(String sql, BatchPreparedStatementSetter pss) throws DataAccessException;


	/**
	 * Execute a stored procedure via a CallableStatementCreator, with a
	 * given collection of parameter declarations.
	 * @param csc a CallableStatementCreator implementation that will use the
	 * given Connection to create a CallableStatement to execute
	 * @param declaredParameters list of parameters, which may be anonymous
	 * (i.e. just type definitions) or named (each entry is a SqlParameter)
	 * @return Map with output parameters
	 * @throws DataAccessException if there is any problem
	 */
	Map execute(CallableStatementCreator csc, List declaredParameters) throws DataAccessException;




}
