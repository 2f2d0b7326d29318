package net.privatra.commons.jdbc.object;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.core.JdbcTemplate;
import net.privatra.commons.jdbc.core.PreparedStatementCreator;
import net.privatra.commons.jdbc.core.PreparedStatementCreatorFactory;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.db.adapter.DBAdapter;
import net.privatra.commons.jdbc.db.adapter.DbAdapterFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 一条SQL语句的操作对象: 设置数据源、SQL和参数声明后编译, 然后执行.
 * A new SQL makes the next compile, or the next execution, prepare it again.
 */
public abstract class SqlOperation {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Starts without a data source. setDataSource fills in this template, while setJdbcTemplate
	 * replaces it.
	 */
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();

	private String sql;

	private List declaredParameters = new ArrayList();

	private boolean compiled = false;

	private PreparedStatementCreatorFactory preparedStatementFactory;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate.setDataSource(dataSource);
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setSql(String sql) {
		this.sql = sql;
		// Clearing compiled makes the next compile or validate rebuild the statement factory for
		// the new SQL.
		this.compiled = false;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Declares one anonymous parameter for each type, in placeholder order.
	 */
	public void setTypes(int[] types) {
		// Appends to any parameters already declared rather than replacing them; null adds
		// nothing.
		if (types != null) {
			for (int i = 0; i < types.length; i++) {
				declareParameter(new SqlParameter(types[i]));
			}
		}
	}

	/**
	 * Parameters are declared in placeholder order; a subclass may declare more while compiling.
	 */
	public void declareParameter(SqlParameter param) {
		// A parameter declared after compile is not used until setSql clears compiled, since
		// compile runs once per SQL.
		declaredParameters.add(param);
	}

	public List getDeclaredParameters() {
		return declaredParameters;
	}

	/**
	 * Prepares the operation once for its current SQL.
	 */
	public final void compile() {
		// compiled is set only after compileInternal returns, so a failed compile is retried next
		// time.
		if (!compiled) {
			if (sql == null) {
				throw new InvalidDataAccessApiUsageException("属性sql不能为空");
			}
			if (jdbcTemplate.getDataSource() == null) {
				throw new InvalidDataAccessApiUsageException("属性dataSource不能为空");
			}
			compileInternal();
			compiled = true;
		}
	}

	protected void compileInternal() {
		preparedStatementFactory = new PreparedStatementCreatorFactory(sql, declaredParameters);
	}

	/**
	 * Compiles the operation when it has not been compiled for its current SQL.
	 */
	protected void validate() {
		compile();
	}

	protected final PreparedStatementCreator newPreparedStatementCreator(Object[] params) {
		// Uses the factory from the last compile; validate must have run first.
		return preparedStatementFactory.newPreparedStatementCreator(params);
	}

	/**
	 * The adapter of the database behind the data source.
	 */
	public DBAdapter getDbAdapter() {
		return DbAdapterFactory.getInstance().getDBAdapter(jdbcTemplate.getDataSource());
	}
}
