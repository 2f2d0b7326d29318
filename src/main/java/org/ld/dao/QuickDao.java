/*
 * Static JDBC shortcuts that run a raw SQL string; whenever the given DataSource is null, they
 * look up the "dataSource" bean from ComponentFactory. Queries return a List of Maps built by
 * MapRowMaper, so every value is a String. Paging goes two ways: the PageInfo overload asks a
 * DBAdapter for a paging SQL and a count SQL and builds the Page itself, while the RowSelection
 * overloads hand the work to QueryDao. The firstRow/pageSize and SQL-only overloads only wrap
 * their arguments and delegate.
 */
package org.ld.dao;

import java.util.List;

import javax.sql.DataSource;

import net.privatra.commons.jdbc.db.adapter.DBAdapter;
import net.privatra.commons.jdbc.db.adapter.DbAdapterFactory;
import net.privatra.commons.jdbc.object.QueryDao;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;
import net.privatra.waf.ComponentFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ld.soa.util.PageInfo;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.SqlUpdate;

/**
 * 简单的jdbc 调用
 * 
 */

public class QuickDao {
	private static Log log = LogFactory.getLog(QuickDao.class);

	/**
	 * 采用默认PATCH
	 * 
	 * @param sql
	 * @return
	 */
	public static int excuteUpdateSql(DataSource dataSource, String sql) {
		log.debug("执行更新SQL ：" + sql);
		if (dataSource == null) {
			dataSource = (DataSource) ComponentFactory.getBean("dataSource");
		}
		SqlUpdate quickUpdater = new SqlUpdate();
		quickUpdater.setDataSource(dataSource);
		quickUpdater.setSql(sql);
		quickUpdater.compile();
		// Returns the number of rows the statement affected.
		int r = quickUpdater.update();
		return r;
	}

	public static List excuteQuerySql(DataSource dataSource, String sql) {
		log.debug("执行查询SQL ：" + sql);
		if (dataSource == null) {
			dataSource = (DataSource) ComponentFactory.getBean("dataSource");
		}
		JdbcTemplate j = new JdbcTemplate(dataSource);
		List y = j.query(sql, new MapRowMaper());
		return y;

	}

	/**
	 * 采用默认的PATCH
	 * 
	 * @param sql
	 * @return
	 */
	public static List excuteQuerySql(String sql) {
		return QuickDao.excuteQuerySql(null, sql);
	}

	/**
	 * 计算分页长度，采用DB的原子方法
	 * 
	 * @param dataSource
	 * @param sql
	 * @param pageInfo
	 * @return
	 */
	public static Page excuteQueryPageSql(DataSource dataSource, String sql, PageInfo pageInfo) {
		log.debug("执行查询SQL ：" + sql);
		if (dataSource == null) {
			dataSource = (DataSource) ComponentFactory.getBean("dataSource");
		}
		DBAdapter db = DbAdapterFactory.getInstance().getDBAdapter(dataSource);
		// Built from the original SQL with pageInfo's start and page size; the exact form depends
		// on the DBAdapter chosen for this DataSource.
		String pagesql = db.getStaticPageSQL(sql.toString(), pageInfo.getStart(), pageInfo.getPageSize());
		log.debug("翻页查询：SQL:" + pagesql);
		JdbcTemplate j = new JdbcTemplate(dataSource);
		List list = j.query(pagesql, new MapRowMaper());
		String countSql = db.getCountSql(sql.toString());
		// The total comes from a second query and is stored on pageInfo, so the caller's PageInfo
		// object is changed by this call.
		int count = j.queryForInt(countSql);
		pageInfo.setTotalCount(count);
		// Arguments go to Page in the order list, page size, start, total count.
		Page page = new Page(list, pageInfo.getPageSize(), pageInfo.getStart(), pageInfo.getTotalCount());
		return page;
	}

	/**
	 * 计算分页长度，采用数据查询的结果直接进行分页
	 * 
	 * @param dataSource
	 * @param sql
	 * @param r
	 * @return
	 */
	public static Page excuteQueryPageSql(DataSource dataSource, String sql, RowSelection r) {
		log.debug("执行查询SQL: " + sql);
		if (dataSource == null) {
			dataSource = (DataSource) ComponentFactory.getBean("dataSource");
		}
		QueryDao s = new QueryDao();
		s.setDataSource(dataSource);
		Page page = s.query(sql, r);

		return page;
	}

	/**
	 * 使用默认的PATCH
	 * 
	 * @param sql
	 * @param r
	 * @return
	 */
	public static Page excuteQueryPageSql(String sql, RowSelection r) {
		log.debug("执行查询SQL ：" + sql);
		return QuickDao.excuteQueryPageSql(null, sql, r);
	}

	public static Page excuteQueryPageSql(DataSource dataSource, String sql, int firstRow, int pageSize) {
		// Both int overloads route through the PageInfo version, so they also run the count query.
		PageInfo pageInfo = new PageInfo(firstRow, pageSize);
		return excuteQueryPageSql(dataSource, sql, pageInfo);
	}

	public static Page excuteQueryPageSql(String sql, int firstRow, int pageSize) {
		PageInfo pageInfo = new PageInfo(firstRow, pageSize);
		return excuteQueryPageSql(null, sql, pageInfo);
	}

}
