package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.DataAccessException;
import net.privatra.commons.jdbc.core.PageReader;
import net.privatra.commons.jdbc.core.PreparedStatementCreator;
import net.privatra.commons.jdbc.core.PreparedStatementCreatorFactory;
import net.privatra.commons.jdbc.core.RowMapper;
import net.privatra.commons.jdbc.db.adapter.DBAdapter;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;

/**
 * 抽象类,执行一条静态查询SQL语句.
 * 子类要形成各自的Sql,调用execute()执行这个查询.
 */
public abstract class SqlQuery extends SqlQueryNoPage{
	/**
	 * An unset selection or first row means start at row 0.
	 */
	protected static int getFirstRow(RowSelection selection) {
		if(selection!=null && selection.getFirstRow()!=null)
			return selection.getFirstRow().intValue();
		return 0;
	}

	/**
	 * 0 means no row limit was given.
	 */
	protected static int getMaxRows(RowSelection selection) {
		if(selection!=null && selection.getMaxRows()!=null)
			return selection.getMaxRows().intValue();
		return 0;
	}
    /**
     * Returns first row plus max rows, the end of the window; 0 if either value is unset.
     */
    protected static int getEndRows(RowSelection selection)
    {
    	if(selection!=null && selection.getFirstRow()!=null && selection.getMaxRows()!=null)
    		return selection.getFirstRow().intValue()+selection.getMaxRows().intValue();
    	return 0;
    }

	/**
	 * 是否通过SQL分页
	 */
	private boolean pageAble=true;
	
	/**
	 * 数据库方言是否支持SQL分页
	 */
	private boolean supportLimit = false;
	
	public final boolean isPageAble() {
		return pageAble;
	}

	/**
	 * 设置是否能使用Sql分页.
	 * 首先看数据库方言是否支持,其次看这个是否能使用Sql分页,最后使用jdbc的分页.
	 * @param b
	 */
	public final void setPageAble(boolean b) {
		this.pageAble = b;
	}
	
	/**
	 * 默认构造函数.
	 */
	public SqlQuery() {
	}

	/**
	 * Convenient constructor with DataSource and SQL string.
	 * @param ds DataSource to use to get connections
	 * @param sql SQL, possibly containing ? placeholders for parameters
	 */
	public SqlQuery(DataSource ds, String sql) {
		setDataSource(ds);
		setSql(sql);
	}


	//-------------------------------------------------------------------------
	// Methods dealing with a ResultSet
	//-------------------------------------------------------------------------

	/**
	 * Run the query and return a Page of result objects,
	 * one per row.
	 * Result objects will be created by mapRow.
	 * The algorithm used by this method is to simple iterate through
	 * the rows of the ResultSet, making a call to mapRow for each row.
	 * This method is not responsible for catching any exceptions.
	 * Note: This method would totally fail if the size of the table
	 * is too large.
	 * @param parameters array of parameters. Primitives must be passed
	 * as their wrapper types. Can be null if there are no parameters.
	 * @param context map of contextual information to be passed to the
	 * method to map each row, or null if this information is not required.
	 * @return the Page of objects, one per row
	 * @throws DataAccessException if there's a problem
	 */
	public final Page executePage(RowSelection selection,Object[] parameters, Map context) throws DataAccessException {
		validate();
		// A null selection returns every row as a single page whose size and total equal the row
		// count.
		if(selection==null)
		{
			List list=execute(parameters, context );
			// With no selection the rows come from execute, so they are mapped by mapRow, not
			// turned into column maps.
			return new Page(list,list.size(),0,list.size());
		}
		DBAdapter adapter=getDbAdapter();
		int offset=getFirstRow(selection);
		int maxrows=getMaxRows(selection);
		PreparedStatementCreator psc=null;
		PageReader rr=null;
		
		// SQL paging is used only when both this query allows it and the dialect supports it for
		// this SQL; otherwise the full result is read and windowed in Java.
		if(isPageAble() && supportLimit)
		{
			// The adapter extends the caller's parameters with the offset and limit values that
			// the rewritten paging SQL expects.
			Object[] newparams=adapter.setLimitParamValue(parameters,offset,maxrows);
			
			psc=newPagePreparedStatementCreator(newparams);
			// The reader gets the original parameters because they are passed to mapRow and to the
			// count query, which has no limit placeholders.
			rr=new PageReaderImpl(offset,maxrows,parameters,context);
		}else{
			psc=newPreparedStatementCreator(parameters);
			rr=new PageReaderImpl(offset,maxrows,parameters,context);
		}

		this.getJdbcTemplate().query(psc,rr);

		return rr.getPage();
	}

	/**
	 * Run the query and return a Page of rows, each row as a Map
	 * keyed by the upper-case column name.
	 * If selection is null, all rows are returned as created by mapRow.
	 * This method is not responsible for catching any exceptions.
	 * @param parameters array of parameters. Primitives must be passed
	 * as their wrapper types. Can be null if there are no parameters.
	 * @param context map of contextual information, or null if this
	 * information is not required.
	 * @return the Page of rows
	 * @throws DataAccessException if there's a problem
	 */
	public final Page executePage2Map(RowSelection selection,Object[] parameters, Map context) throws DataAccessException {
		validate();
		if(selection==null)
		{
			List list=execute(parameters, context );
			return new Page(list,list.size(),0,list.size());
		}
		DBAdapter adapter=getDbAdapter();
		int offset=getFirstRow(selection);
		int maxrows=getMaxRows(selection);
		PreparedStatementCreator psc=null;
		PageReader rr=null;
		
		if(isPageAble() && supportLimit)
		{
			Object[] newparams=adapter.setLimitParamValue(parameters,offset,maxrows);
			
			psc=newPagePreparedStatementCreator(newparams);
			// The count query run from getPage has no limit placeholders, so the reader gets the
			// caller's parameters.
			rr=new MapPageReaderImpl(offset,maxrows,parameters,context);
		}else{
			psc=newPreparedStatementCreator(parameters);
			rr=new MapPageReaderImpl(offset,maxrows,parameters,context);
		}

		this.getJdbcTemplate().query(psc,rr);

		return rr.getPage();
	}

	public final Page executePage(RowSelection selection,Object[] parameters) throws DataAccessException {
		return executePage(selection, parameters, null);
	}

	public final Page executePage(RowSelection selection,Map context) throws DataAccessException {
		return executePage(selection,(Object[]) null, context);
	}

	public final Page executePage(RowSelection selection) throws DataAccessException {
		return executePage(selection, (Object[]) null);
	}

	public final Page executePage(RowSelection selection,int value, Map context) throws DataAccessException {
		return executePage(selection, new Object[] {new Integer(value)}, context);
	}

	public final Page executePage(RowSelection selection,int value) throws DataAccessException {
		return executePage(selection, value, null);
	}

	public final Page executePage(RowSelection selection,int value1, int value2, Map context) throws DataAccessException {
		return executePage(selection, new Object[] {new Integer(value1),new Integer(value2)}, context);
	}

	public final Page executePage(RowSelection selection,int value1, int value2) throws DataAccessException {
		return executePage(selection, value1, value2, null);
	}

	public final Page executePage(RowSelection selection,long value, Map context) throws DataAccessException {
		return executePage(selection, new Object[] {new Long(value)}, context);
	}

	public final Page executePage(RowSelection selection,long value) throws DataAccessException {
		return executePage(selection, value, null);
	}

	public final Page executePage(RowSelection selection,String value, Map context) throws DataAccessException {
		return executePage(selection, new Object[] {value}, context);
	}

	public final Page executePage(RowSelection selection,String value) throws DataAccessException {
		return executePage(selection, value, null);
	}	
	
	/**
	 * Prepare the paging and counting statements if the database
	 * dialect supports SQL paging.
	 */
	@Override
  protected final void compileInternal() {
		// The base compile runs first so that getSql and the declared parameters are in place
		// before the paging variants are derived from them.
		super.compileInternal();
		
		DBAdapter adapter=getDbAdapter();
		supportLimit=adapter.supportsLimit(getSql());
		if(supportLimit){
		    String pageSql=adapter.getLimitString(getSql());
		    String countSql=adapter.getCountSql(getSql());
		    //在pageSql的情况下会改写参数的配置,所以先记住原有配置
            List newparam=adapter.declareLimitParam(getDeclaredParameters());
		    
		    // These factories exist only when the dialect supports limits; newPage and newCount
		    // creators rely on supportLimit being true.
		    pagePreparedStatementFactory = new PreparedStatementCreatorFactory(pageSql,newparam);
	        countPreparedStatementFactory = new PreparedStatementCreatorFactory(countSql,getDeclaredParameters());
		}
	}


	/**
	 * 把结果集映射成一条记录.
	 * 子类需要重写该方法处理业务.
	 * @param rs
	 * @param rowNum
	 * @param parameters
	 * @param context
	 * @return
	 * @throws SQLException
	 */
	protected abstract Object mapRow(ResultSet rs, int rowNum, Object[] parameters, Map context) throws SQLException;
	
    private PreparedStatementCreatorFactory pagePreparedStatementFactory;
    private PreparedStatementCreatorFactory countPreparedStatementFactory;	
    
	protected final PreparedStatementCreator newPagePreparedStatementCreator(Object[] params) {
		return pagePreparedStatementFactory.newPreparedStatementCreator(params);
	}

	protected final PreparedStatementCreator newCountPreparedStatementCreator(Object[] params) {
		return countPreparedStatementFactory.newPreparedStatementCreator(params);
	}		
	
	/**
	 * ResultReader implementation that just delegates to abstract SqlQuery.mapRow method.
	 */
	private class PageReaderImpl implements PageReader {

        private int offset=0;
		private int maxrows=0;
		private int count=0;
		
		
		private boolean useLimit=false;
		private Object[]  params;
		private Map context = null;
		private List datas=null;

		public PageReaderImpl(int offset,int maxrows,Object[] params,Map context) {

			this.useLimit=isPageAble() && supportLimit;
			// Negative offsets and row limits are clamped to zero, so a negative RowSelection
			// value behaves like an unset one.
			this.offset=offset>0?offset:0;
			this.maxrows=maxrows>0?maxrows:0;
			
			this.context = context;
			this.params=params;
			this.datas=new ArrayList(this.maxrows);
		}

		public Page getPage() {
			// With SQL paging the result set holds only one page, so the total comes from a
			// separate count query run with the original parameters, not the limit-extended ones.
			if(useLimit){
				List ret = getJdbcTemplate().query(newCountPreparedStatementCreator(params), RowMapper.ARRAY);
				Object[] array=(Object[])ret.get(0);
				// The first column of the first row of the count query is parsed through its
				// string form, so any numeric type the driver returns works.
				count=Integer.parseInt(String.valueOf(array[0]));
			}
			// The Page is built with maxrows as its page size, not the number of rows actually
			// read.
			return new Page(datas,maxrows,offset,count);
		}

		public void extractData(ResultSet rs)throws SQLException {
			while(rs.next()){
				if(this.useLimit){
					// The database has already applied the window, so every row is kept; rowNum
					// restarts at 0 for each page.
					this.datas.add(mymaprow(rs,this.count,params,context));
				}else{
					// Without SQL paging every row is still read and counted, but only rows in the
					// window [offset, offset+maxrows) are mapped; with offset 20 and maxrows 10,
					// rows 20 to 29 are kept. A maxrows of 0 sets no limit.
					if(this.count>=offset && (maxrows==0 || this.count<(offset+maxrows))){
					  this.datas.add(mymaprow(rs,this.count,params,context));
					}
				}
				// The counter advances for every row, so after the loop it holds the total row
				// count on the JDBC paging path.
				this.count++;
			}			
		}

		protected Object mymaprow(ResultSet rs,int rowNum,Object[] parameters, Map context)throws SQLException {
			return SqlQuery.this.mapRow(rs, rowNum, parameters, context);
		}

		public int getDataLength() {
			return this.datas.size();
		}
	}
	private class MapPageReaderImpl extends PageReaderImpl {

		private String[] columnName=null;

		public MapPageReaderImpl(int offset, int maxrows, Object[] params,Map context) {
			super(offset, maxrows, params, context);
		}
		protected Object mymaprow(ResultSet rs,int rowNum,Object[] parameters, Map context)throws SQLException {
			
			// Column names are read from metadata once, on the first row, and reused for every
			// following row of the same result set.
			if(columnName==null)
			{
				ResultSetMetaData rsmd=rs.getMetaData();
				int length=rsmd.getColumnCount();
				columnName=new String[length];
				for(int i=0;i<length;i++)
				{
					// Keys are upper-cased so that lookups do not depend on the case the driver
					// reports.
					columnName[i]=rsmd.getColumnName(i+1).toUpperCase();
				}
			}
			Map map=new HashMap();
			for(int i=0;i<columnName.length;i++)
			{
				map.put(columnName[i],rs.getObject(i+1));
			}
			return map;
		}

	}
	
	
}
