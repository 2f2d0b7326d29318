/*
 * Builds a JDBC prepared statement for a batch update. It logs the SQL and row count through
 * V3SQLLog.log2, prepares the statement on the given connection, then binds each row of the
 * BatchUpdateData and adds it to the batch. Each value is bound according to the declared SQL type
 * at its position in declaredParameters. The caller gets the statement with its batch filled, and
 * runs and closes it.
 */
package net.privatra.commons.jdbc.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.codehaus.plexus.util.IOUtil;

public class V3BatchPreparedStatementCreator implements BatchPreparedStatementCreator {
	private String sql;

	private List declaredParameters;

	private BatchUpdateData data;

	public V3BatchPreparedStatementCreator(String sql, List declaredParameters, BatchUpdateData data) {
		this.sql = sql;
		this.data = data;
		this.declaredParameters = declaredParameters;
	}

	/**
	 * Binds one row. Value i goes to JDBC index i+1 using the declared parameter at the same list
	 * position, so declaredParameters needs at least as many entries as the row. For example, row
	 * {"a", null} with types VARCHAR, INTEGER gives setString(1, "a") and setNull(2, INTEGER).
	 */
	private void setParameterValues(PreparedStatement ps, Object[] parameters) throws SQLException {
		for (int i = 0; i < parameters.length; i++) {
			SqlParameter declaredParameter = (SqlParameter) declaredParameters.get(i);
			Object value = parameters[i];
			if (value == null) {
				ps.setNull(i + 1, declaredParameter.getSqlType());
			} else {
				switch (declaredParameter.getSqlType()) {
					case java.sql.Types.VARCHAR:
						// A VARCHAR value must be a String, or the cast throws ClassCastException;
						// createPreparedStatement then closes the statement and rethrows.
						ps.setString(i + 1, (String) value);
						break;
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.BLOB:
						// Binary values are tested in order as InputStream, byte[] and Blob, and
						// any other object falls back to setObject.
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
							// The array is passed as a stream whose length is exactly the array
							// length, e.g. 3 bytes gives length 3.
							ps.setBinaryStream(i + 1, input, data.length);
						} else if (value instanceof Blob) {
							ps.setBlob(i + 1, (Blob) value);
						} else {
							ps.setObject(i + 1, value);
						}
						break;
					default:
						ps.setObject(i + 1, value);
						break;
				}
			}
		}
	}

	/**
	 * 创建PreparedStatement，设置参数，并返回该PreparedStatement. 
	 * @see net.privatra.commons.jdbc.core.BatchPreparedStatementCreator#createPreparedStatement(java.sql.Connection)
	 */
	public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
		// The entry is logged before preparing, so it is recorded even if prepareStatement fails.
		V3SQLLog.log2(conn, sql, data.getRowNum());
		PreparedStatement ps = conn.prepareStatement(sql);
		// With zero rows nothing is added, and the statement comes back with an empty batch. A
		// row that fails to bind closes the statement.
		try {
			for (int i = 0; i < data.getRowNum(); i++) {
				setParameterValues(ps, data.getRow(i));
				ps.addBatch();
			}
		} catch (Exception e) {
			ps.close();
			throw e;
		}
		return ps;
	}

	/**
	 * Only the SQL is shown, not the row data.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("sql={").append(sql).append("}");
		return sb.toString();
	}
}
