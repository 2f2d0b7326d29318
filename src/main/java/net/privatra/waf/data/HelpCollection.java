/*
 * Runs a configured SQL query against a DataSource and returns each row as a map from column name
 * to value. Parameter names live in parameters and their JDBC types in types, and setParams
 * usually fills both from "name,TYPE" strings. getDetail builds a fresh HelpQuery on every call,
 * which declares types and compiles. It then binds values looked up in the caller's map by each
 * parameter name, in order.
 */
package net.privatra.waf.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.DataAccessException;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.object.MappingSqlQuery;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelpCollection implements IHelpCollection {

	private static Log log = LogFactory.getLog(HelpCollection.class);

	/**
	 * Reads the outer dataSource, sql and types when it is constructed, so setter changes apply
	 * from the next getDetail call.
	 */
	class HelpQuery extends MappingSqlQuery {

		protected HelpQuery() {
			super(HelpCollection.this.dataSource, HelpCollection.this.sql);
			if (HelpCollection.this.types != null) {
				for (int i = 0; i < HelpCollection.this.types.length; i++) {
					this.declareParameter(new SqlParameter(HelpCollection.this.types[i]));
				}
			}
			this.compile();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see net.privatra.commons.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet,
		 *      int)
		 */
		@SuppressWarnings("unchecked")
		protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			// LinkedHashMap keeps result columns in query order. If two columns share a name, the
			// later value overwrites the earlier.
			Map map = new LinkedHashMap();
			ResultSetMetaData metadata = rs.getMetaData();
			int n = metadata.getColumnCount();
			for (int i = 1; i <= n; i++) {
				String name = metadata.getColumnName(i);
				Object value = rs.getObject(i);
				map.put(name, value);
			}
			return map;
		}

	}

	private DataSource dataSource;

	private String[] head;

	private String[] parameters;

	/**
	 * Raw "name,TYPE" strings from which parameters and types are derived.
	 */
	private String[] params;

	private String sql;

	private int[] types;

	public DataSource getDataSource() {
		return dataSource;
	}

	public List getDetail(Map map) throws DataAccessException {
		if (log.isDebugEnabled()) {
			log.debug("in HelpCollection map=[" + map + "]");
		}
		HelpQuery helpQuery = new HelpQuery();
		Object[] objects = null;
		// With no parameters, null is passed as the argument array. A name missing from map binds
		// null.
		if (parameters != null) {
			objects = new Object[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				objects[i] = map.get(parameters[i]);
			}
		}
		return helpQuery.execute(objects);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.privatra.waf.data.IHelpCollection#getHead()
	 */
	public String[] getHead() {
		return head;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.privatra.waf.data.IHelpCollection#getParameters()
	 */
	public String[] getParameters() {
		return parameters;
	}

	public String[] getParams() {
		return params;
	}

	/**
	 * @return Returns the sql.
	 */
	public String getSql() {
		return sql;
	}

	public int[] getTypes() {
		return types;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setHead(String[] head) {
		this.head = head;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * Each entry has the form "name,TYPE" where TYPE is a field name of java.sql.Types.
	 */
	public void setParams(String[] params) throws IllegalAccessException, NoSuchFieldException {
		// Null params leaves parameters and types unchanged. Otherwise it replaces both, so
		// whichever setter runs last wins.
		this.params = params;
		if (params == null)
			return;
		this.parameters = new String[params.length];
		this.types = new int[params.length];
		for (int i = 0; i < params.length; i++) {

			// Splits at the first comma. "userId,VARCHAR" gives name "userId" and type
			// Types.VARCHAR, while "a,b,VARCHAR" looks up the field "b,VARCHAR" and fails.
			int j = params[i].indexOf(",");
			if (j < 0) {
				throw new RuntimeException("传入的参数类型不正确,必须以逗号分割");
			}
			parameters[i] = params[i].substring(0, j);

			try {
				// Reflection reads the static int constant whose name follows the comma. An
				// unknown name is logged and rethrown as NoSuchFieldException.
				types[i] = Types.class.getField(params[i].substring(j + 1)).getInt(Types.class);
			} catch (IllegalArgumentException e) {
				log.error(params[i] + " IllegalArgumentException!");
				throw e;
			} catch (SecurityException e) {
				log.error(params[i] + " SecurityException!");
				throw e;
			} catch (IllegalAccessException e) {
				log.error(params[i] + " IllegalAccessException!");
				throw e;
			} catch (NoSuchFieldException e) {
				log.error(params[i] + " NoSuchFieldException!");
				throw e;
			}

		}
	}

	/**
	 * @param sql The sql to set.
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setTypes(int[] types) {
		this.types = types;
	}

}
