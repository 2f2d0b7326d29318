/*
 * Implements the paged query by running configured SQL. query first calls processParameter, which
 * must place each parameter's value in a request attribute. getPage then parses the "name,TYPE"
 * parameter specs through init, declares their JDBC types on a new Queryer and reads the values
 * back from the request. It runs sql plus appendSql as a paged query over the base class's
 * RowSelection, stores the Page on the QueryHelper and passes its rows to processList.
 */
package net.privatra.waf.mvc;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.object.Queryer;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通过在配置文件中配置参数来进行查询.执行queryer.executePage()完成的. sql查询在此类中实现.
 */
public abstract class QueryCommandSupportWithSqlInit extends
		QueryCommandSupportWithInit {
	private static Log log = LogFactory
			.getLog(QueryCommandSupportWithSqlInit.class);

	/**
	 * sql查询语句执行的配置,例如select * from person
	 */
	private String sql = null;

	/**
	 * 数据源
	 */
	private DataSource dataSource = null;

	/**
	 * 参数.参数变量名称,变量类型.每个参数用","隔开.
	 */
	private String[] parameter = null;

	/**
	 * Filled by init from parameter; paramName, varType and the values array all share the same
	 * index order.
	 */
	private volatile String[] paramName = null;

	/**
	 * 根据配置文件中指定的参数名的类型，指定参数的类型。
	 */
	private volatile int[] varType = null;

	/**
	 * 添加到SQL后面的SQL语句
	 */
	private String appendSql = null;

	public String query(HttpServletRequest req, HttpServletResponse rep,
			QueryHelper queryHelper, Map map) {
		// Must run before getPage, because getParameterValue reads the request attributes this
		// step is expected to set.
		String forward = processParameter(req, rep, queryHelper, map);

		Page page = getPage(req, queryHelper.getRowSelection());
		queryHelper.setPage(page);

		List list = page.getDatas();
		processList(req, list);
		return forward;
	}

	/**
	 * 调用queryer.executePage()完成查询
	 */
	private Page getPage(HttpServletRequest req, RowSelection rowSelection) {
		// Reparses the parameter config on every query; it has to run before getQueryer, which
		// declares types from varType.
		init();
		Queryer queryer = getQueryer();
		Object[] value = getParameterValue(req);
		// appendSql is joined with no separator, so it needs its own leading space.
		if (getAppendSql() != null) {
			queryer.setSql(getSql() + getAppendSql()); // 添加在SQL后面的语句,例如 加某种查询条件
		} else {
			queryer.setSql(getSql());
		}
		queryer.setPageAble(true);
		queryer.compile(); // sql语句中各参数变量与数据库字段对应
		Page page = queryer.executePage(rowSelection, value);
		return page;
	}

	public abstract void processList(HttpServletRequest req, List list);

	public abstract String processParameter(HttpServletRequest req,
			HttpServletResponse rep, QueryHelper queryHelper, Map map);

	public void afterPropertiesSet() throws Exception {

		super.afterPropertiesSet();
	}

	/**
	 * Returns null when no parameters are configured; otherwise every configured name needs a
	 * non-null request attribute, and the first missing one throws a RuntimeException.
	 */
	private Object[] getParameterValue(HttpServletRequest request) {
		// 查询参数的初始化
		Object[] value = null;
		if (getParamName() != null) {
			value = new Object[getParamName().length];
			for (int i = 0; i < getParamName().length; i++) {
				String name = getParamName()[i];
				Object o = null;
				if (o == null) {
					o = request.getAttribute(name); // 从request中找参数设定的值
				}
				if (o == null) {
					throw new RuntimeException("配置参数 " + name
							+ " 在 HttpServletRequest 里为空. " + "process(HttpServletRequest req)方法中请设置其值");
				}
				value[i] = o;
				log.debug("get parameter-value for SqlCollection:name[" + name
						+ "]value[" + o + "]");
			}
			return value;
		}
		return value;
	}

	/**
	 * 初始化参数，得到参数名称，参数类型值，分别放在一个数组中。
	 *  
	 */
	private void init() {
		if (getParameter() != null) { // 配置文件中参数不为空
			String[] paramName = new String[getParameter().length];
			int[] varType = new int[getParameter().length];

			// For "userId,INTEGER" the name is userId and the type is the Types.INTEGER constant
			// read by reflection. The split is at the first comma; a missing comma or an unknown
			// type name throws, and i advances only after a successful parse.
			for (int i = 0; i < getParameter().length;) {
				int index = getParameter()[i].indexOf(",");
				if (index < 0) {
					throw new RuntimeException("参数配置格式不正确,必须以逗号分割");
				}
				paramName[i] = getParameter()[i].substring(0, index); // 用","分隔.得到参数名称，在数组paramName中

				try {
					varType[i] = Types.class.getField(
							getParameter()[i].substring(index + 1)).getInt(
							Types.class); // 根据名称，取Types类中的正确的类型.int(For be speed)
					i++;
				} catch (Throwable t) {
					throw new RuntimeException("取对应的参数类型出错:"
							+ getParameter()[i]);
				}
			}
			// Published once filled, so another request never reads an unfilled array
			this.paramName = paramName;
			this.varType = varType;
		}
	}

	/**
	 * Declares one SqlParameter per parsed type in config order, matching the value order from
	 * getParameterValue.
	 */
	private Queryer getQueryer() {
		Queryer queryer = new Queryer();
		if (varType != null) {
			for (int i = 0; i < varType.length; i++) {
				queryer.declareParameter(new SqlParameter(varType[i]));
			}
		}
		queryer.setDataSource(getDataSource());
		return queryer;
	}

	public String[] getParameter() {
		return parameter;
	}

	public void setParameter(String[] strings) {
		parameter = strings;
	}

	public String[] getParamName() {
		return paramName;
	}

	public int[] getVarType() {
		return varType;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public String getSql() {
		return sql;
	}

	public void setDataSource(DataSource source) {
		dataSource = source;
	}

	public void setSql(String string) {
		sql = string;
	}

	public String getAppendSql() {
		return appendSql;
	}

	public void setAppendSql(String string) {
		appendSql = string;
	}
}
