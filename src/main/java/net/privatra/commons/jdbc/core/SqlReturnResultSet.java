package net.privatra.commons.jdbc.core;

/**
 * A result set that a stored procedure returns, rather than a placeholder of its call. The
 * returned result sets are matched in order to these declarations, and each one's rows go to its
 * reader.
 */
public class SqlReturnResultSet extends SqlParameter {

	private ResultReader resultReader;

	public SqlReturnResultSet(String name, ResultReader resultReader) {
		// The SQL type is never read for this declaration: SqlCall skips it when binding and
		// registering.
		super(name, 0);
		this.resultReader = resultReader;
	}

	public ResultReader getResultReader() {
		return resultReader;
	}
}
