package net.privatra.commons.jdbc.core.support;

import java.sql.Types;

public class JdbcUtils {

	/**
	 * The family of a JDBC type: integer kinds give INTEGER, character kinds VARCHAR, decimal kinds
	 * NUMERIC; any other type is returned as it is.
	 */
	public static int translateType(int sqlType) {
		switch (sqlType) {
		// BIT is grouped with the integer kinds. Types not listed, such as DATE or BLOB, pass
		// through unchanged.
		case Types.BIT:
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Types.INTEGER;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return Types.VARCHAR;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return Types.NUMERIC;
		default:
			return sqlType;
		}
	}
}
