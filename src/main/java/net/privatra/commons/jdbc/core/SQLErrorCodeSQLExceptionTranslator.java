package net.privatra.commons.jdbc.core;

import java.sql.SQLException;
import java.util.Arrays;

import net.privatra.commons.dao.DataAccessException;
import net.privatra.commons.dao.DataIntegrityViolationException;
import net.privatra.commons.dao.InvalidDataAccessResourceUsageException;

/**
 * Translates an SQLException by its vendor error code, looked up in the adapter's SQLErrorCodes.
 */
public class SQLErrorCodeSQLExceptionTranslator implements SQLExceptionTranslator {

	private final SQLErrorCodes errorCodes;

	public SQLErrorCodeSQLExceptionTranslator(SQLErrorCodes errorCodes) {
		this.errorCodes = errorCodes;
	}

	public DataAccessException translate(String task, String sql, SQLException ex) {
		// The vendor code is looked up as a string; for example, error code 100 is searched as
		// "100".
		String code = String.valueOf(ex.getErrorCode());
		String msg = task + "; SQL [" + sql + "]; " + ex.getMessage();
		// the code lists are sorted by SQLErrorCodes, so a binary search finds them
		if (Arrays.binarySearch(errorCodes.getBadSqlGrammarCodes(), code) >= 0) {
			return new InvalidDataAccessResourceUsageException(msg, ex);
		}
		// Checked only after the grammar codes, so a code listed in both counts as bad grammar.
		if (Arrays.binarySearch(errorCodes.getDataIntegrityViolationCodes(), code) >= 0) {
			return new DataIntegrityViolationException(msg, ex);
		}
		// Any code in neither list ends up here, including 0, the default vendor code of an
		// SQLException.
		return new UncategorizedSQLException(task, sql, ex);
	}
}
