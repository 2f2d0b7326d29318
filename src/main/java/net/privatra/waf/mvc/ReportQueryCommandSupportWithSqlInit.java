/*
 * Runs a configured SQL query for a report request and publishes the rows. Spring calls
 * afterPropertiesSet once, and init turns each "name,TYPE" entry into a name and a java.sql.Types
 * code, declares them on one Queryer and gives it the data source. Each doExecute lets the
 * subclass set request attributes in processParameter, binds them by name, runs sql plus any
 * appendSql, lets processList adjust the rows and stores them under "report.data". The same
 * Queryer is reused and re-compiled on every execution.
 */
package net.privatra.waf.mvc;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.object.MappingSqlQuery;
import net.privatra.commons.jdbc.object.Queryer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public abstract class ReportQueryCommandSupportWithSqlInit extends CommandSupport implements InitializingBean {
    private static Log log = LogFactory.getLog(QueryCommandSupportWithSqlInit.class);
    private String sql = null;
    private DataSource dataSource = null;
    // property
	private String[] parameter = null;
	private String[] paramName = null;
	private int[] varType = null;
	private Queryer queryer = null;
	private String appendSql=null;//根据页面条件生成的sql


	/**
	 * Returns whatever processParameter returns; the query runs after it because getDataList reads
	 * the request attributes that processParameter sets.
	 */
	protected String doExecute() throws Exception {
		HttpServletRequest req = ServletCommandContext.getRequest();
		HttpServletResponse rep = ServletCommandContext.getResponse();

		String rtn = processParameter(req, rep);

		List list = this.getDataList(req);

		processList(req, list);

		req.setAttribute("report.data", list);

		return rtn;
	}
	abstract public String processParameter(HttpServletRequest req, HttpServletResponse rep);


	/**
	 * Builds the bind values in paramName order; with no parameter configured, value stays null
	 * and the query runs without arguments.
	 */
	private List getDataList(HttpServletRequest request){
		Object[] value = null;
		if(this.getParamName() != null){
			value = new Object[this.getParamName().length];
			for(int i=0; i < this.getParamName().length; i++){
				String name = this.getParamName()[i];
				Object o = null;

				if(o == null){
					o = request.getAttribute(name);
				}

				// A missing attribute fails the whole request instead of binding null.
				if(o == null){
					throw new RuntimeException("配置参数 " + name + " 在 HttpServletRequest 里为空. process(HttpServletRequest req)方法中请设置其值");
				}

				value[i] = o;
				log.debug("get parameter-value for SqlCollection:name[" + name + "]value[" + o + "]");
			}
		}
		// The strings are joined with no separator, so appendSql needs its own leading space, e.g.
		// "select * from t where 1=1" + " and status=?".
		if(this.getAppendSql()!=null) queryer.setSql(this.getSql()+this.getAppendSql());
		else queryer.setSql(this.getSql());
		queryer.compile();
		return queryer.execute(value);
	}

//	抽象方法供子类实现
	public abstract void processList(HttpServletRequest req,List list);


	private void init() {

		queryer = new Queryer();
		if(this.getParameter() != null){
			paramName = new String[this.getParameter().length];
			varType = new int[this.getParameter().length];

			for(int i=0; i < this.getParameter().length; i++){
				// Splits at the first comma; the text after it must exactly name a public field of
				// java.sql.Types, so "id, INTEGER" with a space fails the lookup.
				int ipos = this.getParameter()[i].indexOf(",");

				if(ipos < 0) throw new RuntimeException("参数配置格式不正确,必须以逗号分割");

				this.paramName[i] = this.getParameter()[i].substring(0, ipos);
				try {
					Field f = Types.class.getField(this.getParameter()[i].substring(ipos + 1));

					this.varType[i] = f.getInt(Types.class);
				} catch(Throwable t){
					throw new RuntimeException("取对应的参数类型出错:" + this.getParameter()[i]);
				}
			}

			// Declaration order follows the configured order, which must match the order of the ?
			// placeholders in the SQL.
			for(int i=0; i < this.varType.length; i++){
				queryer.declareParameter(new SqlParameter(this.varType[i]));
			}
		}
		queryer.setDataSource(getDataSource());

	}

	public String[] getParameter() {
		return parameter;
	}

	public void setParameter(String[] parameter) {
		this.parameter = parameter;
	}

	public String[] getParamName() {
		return paramName;
	}



	public int[] getVarType() {
		return varType;
	}


	// inner class

	protected static class QueryObject extends MappingSqlQuery{
		protected QueryObject(DataSource ds, String sql){
			super(ds, sql);
		}
		protected QueryObject(){

		}

		/**
		 * Each row becomes a Map keyed by column name; a repeated column name keeps only the last
		 * column's value.
		 */
		protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Map map = new HashMap();

			ResultSetMetaData metadata = rs.getMetaData();
			int n = metadata.getColumnCount();
			for(int i=1; i <= n; i++){
				String name = metadata.getColumnName(i);

				Object value = rs.getObject(i);

				map.put(name, value);
			}
			return map;
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public String getSql() {
		return sql;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}


	public String getAppendSql() {
		return appendSql;
	}


	public void setAppendSql(String appendSql) {
		this.appendSql = appendSql;
	}


	public void afterPropertiesSet() throws Exception {
		init();
	}



}
