package net.privatra.commons.jdbc.db.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc sql server db adapter
 * 
 */

public class SQLServerAdapter extends DBAdapter {
	
	/**
	 * Maps exact SQL text to the index column set through setPageSqlContext. It is shared by all
	 * callers of this adapter instance.
	 */
	Map context=new HashMap();
	String indexKey;


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.privatra.commons.jdbc.db.adapter.DBAdapter#getLimitString(java.lang.String
	 * )
	 */
	public String getLimitString(String sql) {
		if (sql == null || sql.trim().equals("")) return sql;
		
		// Needs a prior setPageSqlContext for this exact SQL text. The entry is removed below, so
		// it must be set again before each call.
		String indexKey= (String)context.get(sql);
		StringBuffer sb=new StringBuffer(100);
		// Keyset paging: take the top ? rows whose key is greater than the largest key among the
		// first ? rows ordered by that key.
		sb.append("select top ").append('?').append(" * from (").append(sql).append(") as t1 ")
			.append(" where (t1.").append(indexKey).append(" > (select max(t3.").append(indexKey).append(")")
			.append(" from (select top ").append('?').append(" t2.").append(indexKey).append(" from (")
			.append(sql).append(") as t2 order by t2.").append(indexKey).append(") as t3")
			.append(" )) order by t1.").append(indexKey);
		context.remove(sql);
		return sb.toString();
	}
	/**
	 * 优化翻页
	 */
	public String getStaticPageSQL(String sql, int offset, int PageSize) {
		String indexKey= (String)context.get(sql);
		StringBuffer sb=new StringBuffer(100);
		// For example, offset 20 and PageSize 10 give page 3. A PageSize of 0 throws
		// ArithmeticException.
		int pageNum=offset/PageSize+1;
		/*
		 * select top ? * from (
			select top ? rn, sal from (SELECT rownum AS rn, sal FROM emp) as tt order by sal desc
		) as emp2  order by sal;
		select top 15 * from (select top 15 rn,sal from (SELECT rownum as rn,sal FROM emp)as tt order by sal desc) as emp2 order by sal;
		 
		 select top 5 * from (
		 select top 5 row_id,sal from (select top 15 row_id ,sal from emp order by sal desc) as emp2 order by sal)
		 as emp3 order by sal desc
		 
		 */
		if (pageNum == 1) {
			// The first page skips nothing, so no key filter is needed.
			sb.append("select top ").append(PageSize).append(" * from (").append(sql).append(") as t1 ");
		} else {
			sb.append("select top ").append(PageSize).append(" * from (").append(sql).append(") as t1 ")
			.append(" where (t1.").append(indexKey).append(" > (select max(t3.").append(indexKey).append(")")
			.append(" from (select top ").append((pageNum-1)*PageSize).append(" t2.").append(indexKey).append(" from (")
			.append(sql).append(") as t2 order by t2.").append(indexKey).append(") as t3")
			.append(" )) order by t1.").append(indexKey);
		}
		context.remove(sql);//用后立即删除
		return sb.toString();
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.privatra.commons.jdbc.db.adapter.DBAdapter#setPageSqlContext(java.lang
	 * .String, java.lang.Object)
	 */
	public void setPageSqlContext(String sql, Object indexkey) {
		context.put(sql, indexkey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.privatra.commons.jdbc.db.adapter.DBAdapter#getPageSqlContext()
	 */
	public Object getPageSqlContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.privatra.commons.jdbc.db.adapter.DBAdapter#supportsLimit(java.lang.String
	 * ) top n
	 */
	public boolean supportsLimit(String sql) {
		// Paging is offered only for queries whose index column is registered.
		if (context.get(sql) != null)
			return true;
		else
			return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.privatra.commons.jdbc.db.adapter.DBAdapter#setLimitParamValue()
	 */
	public Object[] setLimitParamValue(Object[] value, int offset, int maxrows) {
		// maxrows is the page size, as for the other adapters. When it is zero the next division
		// throws ArithmeticException.
		int PageSize = maxrows;
		int pageNum = offset / PageSize + 1;
		if (value == null) {
			// PageSize fills the outer "top ?" and offset, the rows to skip, fills the inner "top ?".
			return new Object[] { new Integer(PageSize), new Integer(offset) };
		} else {
			Object[] newvalue = new Object[value.length + 2];
			System.arraycopy(value, 0, newvalue, 0, value.length);
			newvalue[newvalue.length - 2] = new Integer(PageSize);
			newvalue[newvalue.length - 1] = new Integer(offset);
			return newvalue;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.privatra.commons.jdbc.db.adapter.DBAdapter#declareLimitParam()
	 */
	public List declareLimitParam(List param) {
		// No parameter declarations are added. The two values are still appended by
		// setLimitParamValue.
		return param;
	}

}
