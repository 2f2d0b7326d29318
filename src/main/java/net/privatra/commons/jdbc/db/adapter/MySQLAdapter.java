/*
 * MySQL paging: getLimitString appends LIMIT ? OFFSET ?. declareLimitParam adds two INTEGER
 * parameters after the caller's, and setLimitParamValue fills them with the page size, then the
 * offset.
 */
package net.privatra.commons.jdbc.db.adapter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import net.privatra.commons.jdbc.core.SqlParameter;

/**
 * @desc MYSQLAdapter
 */
public class MySQLAdapter extends DBAdapter {

	/**
	 * Answers false for every statement, even though the methods below build a LIMIT query.
	 */
	public boolean supportsLimit(String sql) {
		return false;
	}

	public List declareLimitParam(List param) {
		if (param == null) {
			List newparam = new ArrayList(2);
			newparam.add(new SqlParameter(Types.INTEGER));
			newparam.add(new SqlParameter(Types.INTEGER));
			return newparam;
		} else {
			List newparam = new ArrayList(2 + param.size());
			newparam.addAll(param);
			newparam.add(new SqlParameter(Types.INTEGER));
			newparam.add(new SqlParameter(Types.INTEGER));
			return newparam;
		}
	}

	public Object[]  setLimitParamValue(Object []value,int offset, int maxrows) {
		if (value == null) {
			// Order matches the placeholders, LIMIT then OFFSET; offset 20 and maxrows 10 give
			// [10, 20].
			return new Object[] {new Integer(maxrows),new Integer( offset) };
		} else {
			Object[] newvalue = new Object[value.length + 2];
			System.arraycopy(value, 0, newvalue, 0, value.length);
			newvalue[newvalue.length - 2] = new Integer(maxrows);
			newvalue[newvalue.length - 1] = new Integer(offset);
			return newvalue;
		}
	}

	public String getLimitString(String sql) {
		return sql + " LIMIT ? OFFSET ?";
	}

}
