/*
 * Runs ad hoc SQL against the configured data source and returns each row as whatever MapRowMaper
 * builds, either as a plain list or as a Page for the given RowSelection. Each call builds and
 * compiles a fresh SimpleQuery, so setDataSource must be called first.
 */
package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;

import org.ld.dao.MapRowMaper;

/**
 * 供前端页面调用生成分页数据对象的工具类
 * 
 */
public class QueryDao {
	protected static class SimpleQuery extends MappingSqlQuery {

		protected SimpleQuery(DataSource ds, String sql) {
			super(ds, sql);
		}

		protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new MapRowMaper().mapRow(rs, rowNum);
		}
	}

	public Page query(String sql, RowSelection rowSel) {
		SimpleQuery simpleQuery = new SimpleQuery(getDataSource(), sql);
		// Paging is enabled before compile and executePage.
		simpleQuery.setPageAble(true);
		simpleQuery.compile();
		Page page = simpleQuery.executePage(rowSel);
		return page;
	}

	public List query(String sql) {
		SimpleQuery simpleQuery = new SimpleQuery(getDataSource(), sql);
		simpleQuery.compile();
		return simpleQuery.execute();
	}

	private DataSource dataSource;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource source) {
		dataSource = source;
	}
}
