package net.privatra.commons.jdbc.core;

import java.sql.SQLException;

import net.privatra.commons.dao.DataAccessException;

/**
 * Strategy interface for translating between SQLExceptions and Dao's data
 * access strategy-agnostic DataAccessException hierarchy. Implementations can
 * be generic, for instance using JDBC SQLException's SQLState codes, or
 * proprietary, for example using Oracle error codes, for greater precision.
 * 
 *
 */
public interface SQLExceptionTranslator {
	
	/**
	 * Translate the given SQLException into a generic DataAccessException.
	 * @param task readable text describing the task being attempted
	 * @param sql SQL query or update that caused the problem (may be <code>null</code>)
	 * @param ex the offending SQLException
	 * @return the DataAccessException, wrapping the SQLException
	 */
	DataAccessException translate(String task, String sql, SQLException ex);

	
}
