/*
 * Builds a single JDBC prepared statement with its parameters bound. The constructor requires one
 * value per declared parameter. createPreparedStatement logs the SQL, values and declared types
 * through V3SQLLog.log, prepares the statement and binds each value by its declared SQL type. If
 * binding fails, the statement is closed before the exception propagates; otherwise the caller
 * owns it.
 */
package net.privatra.commons.jdbc.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import net.privatra.commons.dao.InvalidDataAccessApiUsageException;

import org.codehaus.plexus.util.IOUtil;

public class V3PreparedStatementCreator implements PreparedStatementCreator {
	private String sql;

	private List parameters;

	private List declaredParameters;

	/**
	 * The value count must equal the declared count. For example, 2 values against 3 declared
	 * parameters throws InvalidDataAccessApiUsageException with "given 2 parameter but expected
	 * 3".
	 */
	public V3PreparedStatementCreator(String sql, List declaredParameters, List params) {
		if (params.size() != declaredParameters.size()) {
			throw new InvalidDataAccessApiUsageException("SQL='" + sql + "': given " + params.size()
					+ " parameter but expected " + declaredParameters.size());
		}
		this.sql = sql;
		this.declaredParameters = declaredParameters;
		this.parameters = params;
	}

	/**
	 * Value i binds to JDBC index i+1 with the declared parameter at the same position. The
	 * constructor's size check ensures every value has a declared parameter.
	 */
	private void setParameterValues(PreparedStatement ps, List parameters) throws SQLException {
		for (int i = 0; i < parameters.size(); i++) {
			SqlParameter declaredParameter = (SqlParameter) declaredParameters.get(i);
			Object value = parameters.get(i);
			if (value == null) {
				// A null value is bound as SQL NULL of the declared type, whatever that type is.
				ps.setNull(i + 1, declaredParameter.getSqlType());
			} else {
				switch (declaredParameter.getSqlType()) {
					case java.sql.Types.VARCHAR:
						ps.setString(i + 1, (String) value);
						break;
					case java.sql.Types.DATE:
						// A java.util.Date is turned into a java.sql.Date through its millisecond
						// value, so a Date of 0 ms binds as java.sql.Date(0).
						if (value instanceof Date) {
							Date d = (Date) value;
							ps.setDate(i + 1, new java.sql.Date(d.getTime()));
						} else if (value instanceof java.sql.Date) {
							ps.setDate(i + 1, (java.sql.Date) value);
						}
						break;
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.BLOB:
						// As with the batch creator, binary values are tested as InputStream, then
						// byte[], then Blob, before falling back to setObject.
						if (value instanceof InputStream) {
							InputStream input = (InputStream) value;
							try {
								// The whole stream is read first, so its length is known.
								byte[] bytes = IOUtil.toByteArray(input);
								ps.setBinaryStream(i + 1, new ByteArrayInputStream(bytes), bytes.length);
							} catch (SQLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (value instanceof byte[]) {
							byte[] data = (byte[]) value;
							InputStream input = new ByteArrayInputStream(data);
							ps.setBinaryStream(i + 1, input, data.length);
						} else if (value instanceof Blob) {
							ps.setBlob(i + 1, (Blob) value);
						} else {
							ps.setObject(i + 1, parameters.get(i));
						}
						break;
					default:
						ps.setObject(i + 1, parameters.get(i));
						break;
				}
			}
		}
	}

	/**
	 * 创建PreparedStatement，设置参数，并返回该PreparedStatement. 
	 * @see net.privatra.commons.jdbc.core.PreparedStatementCreator#createPreparedStatement(java.sql.Connection)
	 */
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		// The log keeps references to the same parameter and type lists rather than copies.
		V3SQLLog.log(conn, sql, parameters, declaredParameters);
		PreparedStatement ps = conn.prepareStatement(sql);

		// A value that fails to bind closes the statement.
		try {
			setParameterValues(ps, parameters);
		} catch (Exception e) {
			ps.close();
			throw e;
		}

		return ps;
	}

	/**
	 * The parameter list is printed through its own toString, e.g. sql={...}:params={[a, 1]}.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("sql={").append(sql).append("}");
		sb.append(":");
		sb.append("params={");
		sb.append(parameters);
		sb.append("}");
		return sb.toString();
	}

}
