package net.privatra.commons.jdbc.db.adapter;

import java.util.List;

import net.privatra.commons.jdbc.core.SQLErrorCodeSQLExceptionTranslator;
import net.privatra.commons.jdbc.core.SQLErrorCodes;
import net.privatra.commons.jdbc.core.SQLExceptionTranslator;

/**
 * Base adapter with no paging: supportsLimit is false and the limit methods throw
 * UnsupportedOperationException. Subclasses should override these methods together.
 */
public class DBAdapter {

	private SQLErrorCodes errorCodes = new SQLErrorCodes();

	private SQLExceptionTranslator exceptionTranslator;

	public DBAdapter() {
		super();
	}

	public boolean supportsLimit(String sql) {
		return false;
	}

	/**
	 * Apply a technology specific pagination strategy to the provided SQL
	 * String.
	 * 
	 * @param querySelect
	 *            the SQL query to which to apply the pagination logic
	 * @return the corresponding technology-specific paginated SQL query
	 * @throws UnsupportedOperationException
	 *             if paged queries are not supported
	 */
	public String getLimitString(String querySelect) {
		throw new UnsupportedOperationException("paged queries not supported");

	}
	public List declareLimitParam(List param) {
		throw new UnsupportedOperationException("paged queries not supported");
	}
	public Object[]  setLimitParamValue(Object []value,int offset, int maxrows) {
		throw new UnsupportedOperationException("paged queries not supported");
	}
	/**
	 * Wraps any query as derived table T. For example, "SELECT a FROM t" becomes " SELECT
	 * COUNT(1) FROM (SELECT a FROM t) T".
	 */
	public String getCountSql(String SQL) {
		StringBuffer countsql = new StringBuffer(SQL.length()+50); 
		countsql.append(" SELECT ").append(" COUNT(1) FROM (").append(SQL).append(") T");
		return countsql.toString();
	}

	/**
	 * @return Returns the errorCodes.
	 */
	public SQLErrorCodes getErrorCodes() {
		return errorCodes;
	}

	/**
	 * @param errorCodes
	 *            The errorCodes to set.
	 */
	public void setErrorCodes(SQLErrorCodes errorCodes) {
		this.errorCodes = errorCodes;
	}
	public SQLExceptionTranslator getExceptionTranslator() {
		// Built once from the errorCodes current at first use. A later setErrorCodes does not
		// affect a translator that already exists.
		if (exceptionTranslator == null) {
			exceptionTranslator = new SQLErrorCodeSQLExceptionTranslator(errorCodes);
		}		
		return exceptionTranslator;
	}

	/**
	 * 数据库分页查询SQL，以便优化ORALCE大数据量翻页查询,多数数据库不需要
	 * @param sql
	 * @param offset
	 * @param PageSize
	 * @return
	 */
	public String getStaticPageSQL(String sql, int offset, int PageSize){
		// Returns the query unchanged, without paging.
		System.out.println("该数据库不支持翻页查询SQL");
		return sql;
	}
	/**
	 * Does nothing here. SQLServerAdapter overrides it to record the index column for a query.
	 */
	public void setPageSqlContext(String sql,Object indexkey){
		
	}
	public Object getPageSqlContext(){
		return null;
	}
}
