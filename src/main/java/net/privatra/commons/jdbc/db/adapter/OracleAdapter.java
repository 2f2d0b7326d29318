/*
 * Oracle paging wraps the whole query in two selects. The inner one keeps rows up to the page end
 * and exposes ROWNUM as ROWNUM_; the outer one drops rows up to the offset. getLimitString leaves
 * both bounds as placeholders, which declareLimitParam declares and setLimitParamValue fills.
 * getStaticPageSQL writes the bounds in as literals.
 */
package net.privatra.commons.jdbc.db.adapter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import net.privatra.commons.jdbc.core.SqlParameter;

/**
 * @desc oracle 数据库适配器
 */

public class OracleAdapter extends DBAdapter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.privatra.commons.jdbc.db.adapter.DBAdapter#supportsLimit(java.lang.String)
	 */
	public boolean supportsLimit(String sql) {
		// Any non-blank statement is accepted, including DISTINCT or nested selects, because the
		// query is wrapped whole.
		if (sql == null || sql.trim().equals(""))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.privatra.commons.jdbc.db.adapter.DBAdapter#getLimitString(java.lang.String
	 * )
	 */
	public String getLimitString(String sql) {
		if (sql == null || sql.trim().equals("")) return sql;
		StringBuffer pagingSelect = new StringBuffer(100);
		pagingSelect.append("SELECT * FROM ( SELECT ROW_.*, ROWNUM ROWNUM_ FROM ( ");
		pagingSelect.append(sql);
		// ROWNUM is assigned as rows are produced, so only the upper bound can filter it directly;
		// the lower bound uses the ROWNUM_ alias in the outer select.
		pagingSelect.append(" ) ROW_ WHERE ROWNUM <= ?) WHERE ROWNUM_ > ?");
	return pagingSelect.toString();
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
	/**
	 * 数据库分页查询SQL，以便优化ORALCE大数据量翻页查询,多数数据库不需要
	 * @param sql
	 * @param offset
	 * @param PageSize
	 * @return
	 */
	public String getStaticPageSQL(String sql, int offset, int PageSize){
		if (sql == null || sql.trim().equals("")) return sql;
		StringBuffer pagingSelect = new StringBuffer(100);
		pagingSelect.append("SELECT * FROM ( SELECT ROW_.*, ROWNUM ROWNUM_ FROM ( ");
		pagingSelect.append(sql);
		// Offset 20 and PageSize 10 give ROWNUM <= 30 and ROWNUM_ > 20, which is rows 21 to 30.
		pagingSelect.append(" ) ROW_ WHERE ROWNUM <= ").append(offset+PageSize).append( ") WHERE ROWNUM_ > ").append(offset);
	return pagingSelect.toString();
	}
	public Object[]  setLimitParamValue(Object []value,int offset, int maxrows) {
		if (value == null) {
			// Values follow placeholder order, page end and then offset, after any caller values;
			// offset 20 and maxrows 10 give [30, 20].
			return new Object[] {new Integer(offset+maxrows),new Integer( offset) };
		} else {
			Object[] newvalue = new Object[value.length + 2];
			System.arraycopy(value, 0, newvalue, 0, value.length);
			newvalue[newvalue.length - 2] = new Integer(offset+maxrows);
			newvalue[newvalue.length - 1] = new Integer(offset);
			return newvalue;
		}
	}
}
