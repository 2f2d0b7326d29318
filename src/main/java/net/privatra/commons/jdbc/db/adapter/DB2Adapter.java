package net.privatra.commons.jdbc.db.adapter;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.privatra.commons.jdbc.core.SqlParameter;

/**
 * @desc db2适配器
 */

public class DB2Adapter extends DBAdapter {
	/*
	 * select top 2 * from (select top 2 rn, sal from (SELECT rownumber() OVER()
	 * AS rn, sal FROM emp) as tt order by sal desc) as emp2 order by sal; ->
	 * select * from (SELECT FirstName,age,ROW_NUMBER() OVER(ORDER BY age,id )
	 * AS seq FROM Employee) T where seq(6,10) select tt from table t limit
	 * 6,15; or select top 15 from t where tt not in (select top 5 id from t
	 * order by orderby) order by orderby
	 */

	public boolean supportsLimit(String sql) {
		if (sql == null || sql.trim().equals(""))
			return false;

		// Uppercasing makes the keyword checks case-insensitive. Any DISTINCT disables paging.
		sql = sql.toUpperCase();
		if (sql.indexOf("DISTINCT") != -1)
			return false;
		// The search starts at index 6, which skips the leading SELECT. Any later SELECT means a
		// subquery, so paging is refused.
		if (sql.indexOf("SELECT ", 6) != -1)
			return false;
		return true;
	}

	/**
	 * Returns a new list: the caller's parameters followed by two INTEGER bounds for MYSEQ. The
	 * input list is not modified.
	 */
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
	 * The values must follow the placeholder order: offset first, then offset+maxrows. For
	 * example, offset 20 and maxrows 10 give MYSEQ>20 AND MYSEQ<=30, which is rows 21 to 30.
	 */
	public Object[] setLimitParamValue(Object[] value, int offset, int maxrows) {
		if (value == null) {
			return new Object[] { new Integer(offset), new Integer(offset + maxrows) };
		} else {
			Object[] newvalue = new Object[value.length + 2];
			System.arraycopy(value, 0, newvalue, 0, value.length);
			newvalue[newvalue.length - 2] = new Integer(offset);
			newvalue[newvalue.length - 1] = new Integer(offset + maxrows); 
			return newvalue;
		}
	}

	public String getStaticPageSQL(String sql, int offset, int PageSize) {
		if (sql == null || sql.trim().equals(""))
			return sql;

		// The query must contain " FROM" with a leading space. The first occurrence is taken as
		// the outer FROM, and the last " ORDER BY" as the outer ordering.
		int fromPos = sql.toUpperCase().indexOf(" FROM");
		int orderPos = sql.toUpperCase().lastIndexOf(" ORDER BY");
		String first = "";
		if (fromPos > 0) {
			first = sql.substring(0, fromPos);
		}
		String orderby = "";
		if (orderPos > 0) {
			orderby = sql.substring(orderPos);
		}

		String second = "";
		if (orderPos > 0) {
			second = sql.substring(fromPos, orderPos);
		} else {
			second = sql.substring(fromPos);
		}
		// DB2 takes no other select item beside a bare star, so such a query is read as a table
		if (first.trim().toUpperCase().matches("SELECT\\s+\\*")) {
			first = "SELECT MYT.*";
			second = " FROM (" + sql.substring(0, orderPos > 0 ? orderPos : sql.length()) + ") MYT";
		}
		StringBuffer sb = new StringBuffer(sql.length() + 150);
		// The ORDER BY moves into ROW_NUMBER() OVER(...). For example, "SELECT a FROM t ORDER BY
		// a" with offset 0 and size 10 becomes "SELECT * FROM (SELECT a,ROW_NUMBER() OVER( ORDER
		// BY a) AS MYSEQ  FROM t) T WHERE MYSEQ>0 AND MYSEQ<=10".
		sb.append("SELECT * FROM (").append(first).append(",ROW_NUMBER() OVER(").append(orderby).append(") AS MYSEQ ")
				.append(second);
		sb.append(") T WHERE MYSEQ>").append(offset).append(" AND MYSEQ<=").append(offset + PageSize);
		return sb.toString();

	}

	
	
	/**
	 * The same rewrite as getStaticPageSQL, but with ? bounds that setLimitParamValue fills.
	 */
	public String getLimitString(String sql) {
		if (sql == null || sql.trim().equals(""))
			return sql;

		int fromPos = sql.toUpperCase().indexOf(" FROM");
		int orderPos = sql.toUpperCase().lastIndexOf(" ORDER BY");
		String first = "";
		if (fromPos > 0) {
			first = sql.substring(0, fromPos);
		}
		String orderby = "";
		if (orderPos > 0) {
			orderby = sql.substring(orderPos);
		}

		String second = "";
		if (orderPos > 0) {
			second = sql.substring(fromPos, orderPos);
		} else {
			second = sql.substring(fromPos);
		}
		// DB2 takes no other select item beside a bare star, so such a query is read as a table
		if (first.trim().toUpperCase().matches("SELECT\\s+\\*")) {
			first = "SELECT MYT.*";
			second = " FROM (" + sql.substring(0, orderPos > 0 ? orderPos : sql.length()) + ") MYT";
		}
		StringBuffer sb = new StringBuffer(sql.length() + 150);
		sb.append("SELECT * FROM (").append(first).append(",ROW_NUMBER() OVER(").append(orderby).append(") AS MYSEQ ")
				.append(second);
		sb.append(") T WHERE MYSEQ>? AND MYSEQ<=?");
		return sb.toString();

	}
	
	
	/**
	 * 带OrderBy的
	 * @param sql
	 * @return
	 */
	public String getLimitString2(String sql){
		
		// Wraps the whole query as T1 and numbers its rows in T2, so the inner query is kept as
		// written.
		if (sql == null || sql.trim().equals(""))
			return sql;
		int orderPos1 = sql.toUpperCase().lastIndexOf(" ORDER BY");
		String orderstr="";
		String other=sql;
		if(orderPos1>0){
			orderstr="ORDER BY";
			// skip " ORDER BY" and the following space
			StringTokenizer st= new StringTokenizer(sql.substring(orderPos1+10),",");
			boolean first=true;
			while(st.hasMoreTokens()){
				if(first){
					first=false;
					orderstr+=" ";
				}else{
					orderstr+=",";
				}
				String tt= st.nextToken();
				int pos=-1;
				// A qualified column becomes T1-qualified because only the T1 alias is visible
				// outside. For example, "book1.id,name desc" becomes "ORDER BY T1.id,name desc".
				if((pos=tt.indexOf("."))>0){
					orderstr+="T1"+tt.substring(pos);
				}else{
					orderstr+=tt;
				}
			}
			// The original ORDER BY is cut from the inner query, so row order comes only from
			// ROW_NUMBER.
			other=sql.substring(0,orderPos1);
		}
		StringBuffer sb = new StringBuffer(sql.length() + 150);
		sb.append("SELECT T2.* FROM ( SELECT T1.*,ROW_NUMBER() OVER( ").append(orderstr).append(" ) AS MYSEQ  FROM ( ").append(other);
		sb.append(" ) T1 ) T2 WHERE MYSEQ>? AND MYSEQ<=?");
		return sb.toString();
	}
	
	public static void main(final String[] args){
		System.out.println(new DB2Adapter().getLimitString(" select distinct book1.id,book1.name from book1 where book1.id in(select id from book)  order by book1.id,book1.name desc"));
	}
}
