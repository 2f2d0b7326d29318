package net.privatra.commons.jdbc.object;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.core.CallableStatementCreator;
import net.privatra.commons.jdbc.core.ParameterMapper;
import net.privatra.commons.jdbc.core.SqlOutParameter;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.core.SqlReturnResultSet;

/**
 * A stored procedure call: the SQL is the procedure's name, and every declared parameter but a
 * returned result set is one placeholder of the call.
 */
public abstract class SqlCall extends SqlOperation {

	/**
	 * Keeps beforeCompileInternal to a single run, even when setSql forces a recompile.
	 */
	private boolean beforeCompiled = false;

	private String callString;

	/**
	 * Runs once, at the first compile, before the call string is built.
	 */
	protected void beforeCompileInternal() {
	}

	protected void compileInternal() {
		if (!beforeCompiled) {
			// Runs before placeholders are counted, so parameters it declares get placeholders.
			beforeCompileInternal();
			beforeCompiled = true;
		}
		StringBuffer sb = new StringBuffer("{call ").append(getSql()).append("(");
		int placeholders = 0;
		List params = getDeclaredParameters();
		for (int i = 0; i < params.size(); i++) {
			if (!(params.get(i) instanceof SqlReturnResultSet)) {
				// Returned result sets get no placeholder. For example, two inputs, one output and
				// one returned result set give {call name(?, ?, ?)}.
				sb.append(placeholders++ > 0 ? ", ?" : "?");
			}
		}
		callString = sb.append(")}").toString();
	}

	/**
	 * For example {call name(?, ?)}.
	 */
	public String getCallString() {
		return callString;
	}

	protected CallableStatementCreator newCallableStatementCreator(Map inParams) {
		return new CallableStatementCreatorImpl(inParams, null);
	}

	protected CallableStatementCreator newCallableStatementCreator(ParameterMapper inParamMapper) {
		return new CallableStatementCreatorImpl(null, inParamMapper);
	}

	/**
	 * Registers the output parameters by their declared types and binds each input parameter to
	 * the value held under its name.
	 */
	private class CallableStatementCreatorImpl implements CallableStatementCreator {

		private final Map inParams;

		private final ParameterMapper inParamMapper;

		private CallableStatementCreatorImpl(Map inParams, ParameterMapper inParamMapper) {
			this.inParams = inParams;
			this.inParamMapper = inParamMapper;
		}

		public CallableStatement createCallableStatement(Connection con) throws SQLException {
			// When a mapper is given, it builds the input values on this connection; otherwise the
			// fixed map is used.
			Map values = inParamMapper != null ? inParamMapper.createMap(con) : inParams;
			CallableStatement cs = con.prepareCall(callString);
			List params = getDeclaredParameters();
			int index = 1;
			for (int i = 0; i < params.size(); i++) {
				SqlParameter p = (SqlParameter) params.get(i);
				if (p instanceof SqlReturnResultSet) {
					continue;
				}
				if (p instanceof SqlOutParameter) {
					// Outputs are only registered, never bound, so they need no entry in the input
					// values.
					cs.registerOutParameter(index, p.getSqlType());
				} else {
					// Uses containsKey, so an input mapped to null is bound as SQL NULL while an
					// absent one fails. The statement is closed before throwing.
					if (values == null || !values.containsKey(p.getName())) {
						cs.close();
						throw new InvalidDataAccessApiUsageException("缺少存储过程" + getSql() + "的输入参数" + p.getName());
					}
					Object value = values.get(p.getName());
					if (value == null) {
						cs.setNull(index, p.getSqlType());
					} else {
						cs.setObject(index, value, p.getSqlType());
					}
				}
				// index advances for outputs and inputs but not for returned result sets, matching
				// the placeholders built in compileInternal.
				index++;
			}
			return cs;
		}

		public String toString() {
			return callString;
		}
	}
}
