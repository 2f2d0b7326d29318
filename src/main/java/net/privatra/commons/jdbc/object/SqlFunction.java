/*
 * Runs a query expected to yield a single row and reads its first column as one value, whose Java
 * type is chosen by the return type set at construction. The run methods unbox that value to int,
 * and the runGeneric methods return it unconverted.
 */
package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.core.support.JdbcUtils;

/**
 * 对应sql function
 */
public class SqlFunction extends SqlQueryNoPage {
	/**
	 * JDBC type code that picks the getter in mapRow; it is INTEGER unless a constructor sets it
	 * from a translated code.
	 */
	private int retType;

	public SqlFunction() {
	}

	/**
	 * 返回类型为int (Types.INTEGER)
	 */
	public SqlFunction(DataSource ds, String sql, int[] types) {
		setDataSource(ds);
		setSql(sql);
		setTypes(types);
		setReturnType(Types.INTEGER);
	}

	/**
	 * 返回类型为指定的类型
	 */
	public SqlFunction(DataSource ds, String sql, int[] types, int retType) {
		setDataSource(ds);
		setSql(sql);
		setTypes(types);
		setReturnType(JdbcUtils.translateType(retType));
	}

	/**
	 * 返回类型为int (Types.INTEGER) ，无需输入参数
	 */
	public SqlFunction(DataSource ds, String sql) {
		setDataSource(ds);
		setSql(sql);
		setReturnType(Types.INTEGER);
	}

	/**
	 * 返回类型为指定的类型 ，无需输入参数
	 */
	public SqlFunction(DataSource ds, String sql, int retType) {
		setDataSource(ds);
		setSql(sql);
		setReturnType(JdbcUtils.translateType(retType));
	}

	/**
	 * 无需输入参数的无参数函数
	 */
	public int run() {
		// The cast needs an INTEGER return type; other types go through runGeneric. A null result
		// gives 0.
		Integer I = (Integer) super.findObject((Object[]) null);
		if (I == null)
			return 0;
		return I;
	}

	public int run(int arg) {
		Integer I = (Integer) super.findObject(arg);
		if (I == null)
			return 0;
		return I;
	}

	public int run(Object[] args) {
		Integer I = (Integer) super.findObject(args);
		if (I == null)
			return 0;
		return I;
	}

	/**
	 * 泛型版，无需输入参数的无参数函数
	 */
	public Object runGeneric() {
		return super.findObject((Object[]) null);
	}

	public Object runGeneric(int arg) {
		return super.findObject(arg);
	}

	public Object runGeneric(Object[] args) {
		return super.findObject(args);
	}

	private void setReturnType(int type) {
		retType = type;
	}

	protected Object mapRow(ResultSet rs, int rowNum, Object[] parameters, Map context) throws SQLException {
		// A second row aborts the call, so the query must return at most one row.
		if (rowNum != 0)
			throw new InvalidDataAccessApiUsageException("SQL function '" + getSql() + "' can't return more than one row");
		Object obj = null;
		switch (retType) {
		case java.sql.Types.BIGINT:
			obj = new Long(rs.getLong(1));
			break;
		case java.sql.Types.NUMERIC:
			obj = new Double(rs.getDouble(1));
			break;
		// getInt yields 0 for SQL NULL, so this case never maps to null.
		case java.sql.Types.INTEGER:
			obj = new Integer(rs.getInt(1));
			break;
		case java.sql.Types.VARCHAR:
			obj = rs.getString(1);
			break;
		// Any other type code is returned as the driver's default object for the column.
		default:
			obj = rs.getObject(1);
		}
		return obj;
	}
}
