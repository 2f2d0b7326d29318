package net.privatra.commons.jdbc.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A declared statement parameter: its JDBC type from java.sql.Types and, for stored procedures,
 * its name.
 */
public class SqlParameter {

	/**
	 * Null for an anonymous parameter. SqlCall and JdbcTemplate.call use it as the map key for
	 * input and output values.
	 */
	private String name;

	private int sqlType;

	/**
	 * An anonymous parameter, bound by position.
	 */
	public SqlParameter(int sqlType) {
		this.sqlType = sqlType;
	}

	public SqlParameter(String name, int sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}

	public String getName() {
		return name;
	}

	public int getSqlType() {
		return sqlType;
	}

	/**
	 * One anonymous parameter for each type, in order; a null array gives an empty list.
	 */
	public static List sqlTypesToAnonymousParameterList(int[] types) {
		List result = new ArrayList();
		if (types != null) {
			for (int i = 0; i < types.length; i++) {
				result.add(new SqlParameter(types[i]));
			}
		}
		return result;
	}
}
