package net.privatra.commons.jdbc.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.beanutils.ConstructorUtils;
import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.util.PropertyConfigure;
import org.codehaus.plexus.util.IOUtil;

/**
 * Helper class that efficiently creates multiple PreparedStatementCreator
 * objects with different parameters based on a SQL statement and a single
 * set of declared parameters.
 * 
 *
 */
public class PreparedStatementCreatorFactory {
	
	/** The SQL, which won't change when the parameters change */
	protected String sql;

	/** List of SqlParameter objects */
	protected List declaredParameters = null;


	/**
	 * Create a new factory. Will need to add parameters via the
	 * addParameter() method.
	 * @param sql SQL, which won't change when the parameters change
	 */
	public PreparedStatementCreatorFactory(String sql) {
		// Starts with an empty, modifiable list, so addParameter can be used.
		this(sql, new ArrayList());
	}

	/**
	 * Create a new factory with the specified SQL and JDBC types
	 * @param sql SQL, which won't change when the parameters change
	 * @param types int array of JDBC types
	 */
	public PreparedStatementCreatorFactory(String sql, int[] types) {
		// Declares one unnamed parameter for each JDBC type, in the same order as the
		// placeholders.
		this(sql, SqlParameter.sqlTypesToAnonymousParameterList(types));
	}

	/**
	 * Create a new factory with the specified SQL and parameters
	 * @param sql SQL, which won't change when the parameters change
	 * @param declaredParameters list of SqlParameter
	 */
	public PreparedStatementCreatorFactory(String sql, List declaredParameters) {
		this.sql = sql;
		this.declaredParameters = declaredParameters;
	}

	// add parameter to this statement creator factory.
	public void addParameter(SqlParameter parameter) {
		// Parameters must be added in placeholder order, because values are bound by position.
		declaredParameters.add(parameter);
	}

	/**
	 * Return a new PreparedStatementCreator instance given these parameters.
	 * @param params List of parameters. May be <code>null</code>.
	 * @return a statement creator object with SQL and parameters
	 */
	public PreparedStatementCreator newPreparedStatementCreator(Object[] params) {
		// A configured class replaces the built-in creator. It must have a constructor taking
		// (String sql, List declared, List params).
		String className = PropertyConfigure.getString("jdbc.PreparedStatementCreator.classname",null);
		if (className != null) {
			try {
				// A null params array is treated as no parameters.
				List paramList = params!=null ? Arrays.asList(params) : Collections.EMPTY_LIST;
				List declaredList = declaredParameters!=null ? declaredParameters : Collections.EMPTY_LIST;
				Class clasz = Class.forName(className);
				
				return (PreparedStatementCreator) ConstructorUtils.invokeConstructor(
						clasz,
						new Object[] { sql, declaredList,paramList }
				);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Throws if the number of values differs from the number of declared parameters.
		return new PreparedStatementCreatorImpl(params!=null ? Arrays.asList(params) : Collections.EMPTY_LIST);
	}

	/**
	 * Return a new BatchPreparedStatementCreator instance given the batch data.
	 * @param data data to be used to insert in, one Object[] for each single row.
	 * @return a statement creator object with SQL and parameters
	 */
	public BatchPreparedStatementCreator newBatchPreparedStatementCreator(BatchUpdateData data) {
		// A configured class must have a constructor taking (String sql, List declared,
		// BatchUpdateData data). If it fails, the built-in creator is used.
		String className = PropertyConfigure.getString("jdbc.BatchPreparedStatementCreator.classname",null);
		if (className != null) {
			try {
				Class clasz = Class.forName(className);
				return (BatchPreparedStatementCreator) ConstructorUtils.invokeConstructor(
						clasz,
						new Object[] { sql, declaredParameters,data }
				);
				
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return new BatchPreparedStatementCreatorImpl(data);
	}


	/**
	 * Implementation of PreparedStatementCreator interface that will
	 * be returned by the newPreparedStatementCreator method.
	 */
	private class PreparedStatementCreatorImpl implements PreparedStatementCreator {

		private List parameters;

		private PreparedStatementCreatorImpl(List parameters) {
			// Checks the count here, so a mismatch is caught before any connection is used.
			if (parameters.size() != declaredParameters.size()) {
			throw new InvalidDataAccessApiUsageException("SQL='" + sql + "': given " + parameters.size() +
			" parameter but expected " + declaredParameters.size());
			}

			this.parameters = parameters;
		}

		public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
			PreparedStatement ps = conn.prepareStatement(sql);
			// A value that fails to bind closes the statement.
			try {
				setParameterValues(ps, parameters.toArray());
			} catch (Exception e) {
				ps.close();
				throw e;
			}
			return ps;
		}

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


	/**
	 * Implementation of BatchPreparedStatementCreator interface that will
	 * be returned by the newBatchPreparedStatementCreator method.
	 */
	private class BatchPreparedStatementCreatorImpl implements BatchPreparedStatementCreator {

		private BatchUpdateData data;

		private BatchPreparedStatementCreatorImpl(BatchUpdateData data) {
			this.data = data;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("sql={").append(sql).append("}");
			sb.append(":size=").append(data.getRowNum());
			return sb.toString();
		}

		public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
			PreparedStatement ps = conn.prepareStatement(sql);
			// Every row is bound and added to the same statement. With zero rows the batch stays
			// empty.
			try {
				for (int i=0;i<data.getRowNum();i++) {
					setParameterValues(ps, data.getRow(i));
					ps.addBatch();
				}
			} catch (Exception e) {
				ps.close();
				throw e;
			}
			return ps;
		}

	}
	
	/**
	 * Parses text into the Number type that matches the JDBC type. Bad text throws
	 * NumberFormatException. BIT is 1 only for "true", ignoring case; anything else gives 0.
	 */
	private Number getNumber(String str,int type) {
		switch (type) {
			case Types.BIT:
				boolean b = "true".equalsIgnoreCase(str);
				return b ? new Integer(1) : new Integer(0);
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				return Integer.valueOf(str);
			case Types.BIGINT:
				return Long.valueOf(str);
			case Types.DOUBLE:
			case Types.FLOAT:
				return Double.valueOf(str);
			case Types.REAL:
				return Float.valueOf(str);
			case Types.DECIMAL:
			case Types.NUMERIC:
			default:
				// Unlisted types are parsed as BigDecimal, for example "12.50" becomes 12.50.
				return new BigDecimal(str);
		}
	}
	
	/**
	 * Narrowing can cut values short, for example Long 3000000000 bound as INTEGER loses its high
	 * bits. If the type is not listed, nothing is bound.
	 */
	private void setNumericObject(PreparedStatement ps,int parameterIndex,Number parameterObj,int type) throws SQLException {

		switch (type) {
			case Types.BIT:
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
				ps.setInt(parameterIndex, parameterObj.intValue());
				break;
			case Types.BIGINT:
				ps.setLong(parameterIndex, parameterObj.longValue());
				break;
			case Types.DOUBLE:
			case Types.FLOAT:
				ps.setDouble(parameterIndex, parameterObj.doubleValue());
				break;
			case Types.REAL:
				ps.setFloat(parameterIndex, parameterObj.floatValue());
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				if (parameterObj instanceof BigDecimal) {
					ps.setBigDecimal(parameterIndex, (BigDecimal) parameterObj);
				}
				else if (parameterObj instanceof BigInteger) {
					ps.setBigDecimal(parameterIndex, new BigDecimal((BigInteger) parameterObj));
				}
				else {
					// Going through double can bring in binary rounding, for example Float 0.1f
					// becomes 0.100000001490116...
					ps.setBigDecimal(parameterIndex, new BigDecimal(parameterObj.doubleValue()));
				}
				break;
		}
		
	}

	/**
	 * Values are matched to the declared parameters by position, and JDBC parameter indexes start
	 * at 1. Extra values beyond the declared count cause an IndexOutOfBoundsException.
	 */
	private void setParameterValues(PreparedStatement ps, Object[] parameters) throws SQLException {
		for (int i = 0; i < parameters.length; i++) {
			SqlParameter declaredParameter = (SqlParameter) declaredParameters.get(i);
			Object value = parameters[i];
			int type = declaredParameter.getSqlType();
			if (value == null) {
				// The declared SQL type is passed so the driver knows the column type even though
				// the value is null.
				ps.setNull(i + 1, type);
			}
			else {
				switch (type) {
					case Types.VARCHAR:
					case Types.CHAR:
					case Types.LONGVARCHAR:
						if (value instanceof String) {
							String s = (String) value;
							// an empty string is stored as NULL
							if (s.equals("")) {
								ps.setNull(i + 1, type);
								break;
							}
							ps.setString(i + 1, s);
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					case Types.BIT:
					case Types.TINYINT:
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.BIGINT:
					case Types.DOUBLE:
					case Types.FLOAT:
					case Types.REAL:
					case Types.DECIMAL:
					case Types.NUMERIC:
						if (value instanceof Number) {
							setNumericObject(ps, i + 1, (Number)value, type); 
						}
						else if (value instanceof String) {
							setNumericObject(ps, i + 1, getNumber((String)value, type), type); 
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					case Types.DATE:
						// This Date is java.sql.Date, from the imports. A plain java.util.Date is
						// converted in the next branch.
						if (value instanceof Date) {
							ps.setDate(i + 1,(java.sql.Date)value);
						}
						else if (value instanceof java.util.Date) {
							ps.setDate(i + 1,new java.sql.Date(((java.util.Date)value).getTime()));
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					case Types.TIME:
						if (value instanceof Time) {
							ps.setTime(i + 1,(java.sql.Time)value);
						}
						else if (value instanceof Timestamp){
							Timestamp xT = (Timestamp)value;
							ps.setTime(i + 1,new java.sql.Time(xT.getTime()));
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					case Types.TIMESTAMP:
						if (value instanceof Timestamp) {
							ps.setTimestamp(i + 1,(java.sql.Timestamp)value);
						}
						else if (value instanceof java.util.Date){
							ps.setTimestamp(i + 1,new java.sql.Timestamp(((java.util.Date)value).getTime()));
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					case Types.CLOB:
						if (value instanceof Clob) {
							ps.setClob(i + 1,(java.sql.Clob)value);
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					case Types.BLOB:
					case Types.LONGVARBINARY:
					case Types.VARBINARY:
					case Types.BINARY:
						if (value instanceof InputStream) {
							InputStream input = (InputStream)value;
							try {
								// The whole stream is read first, so its length is known. An error
								// here is printed and the parameter is left unbound.
								byte[] bytes = IOUtil.toByteArray(input);
								ps.setBinaryStream(i + 1, new ByteArrayInputStream(bytes), bytes.length);
							} catch (SQLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else if (value instanceof byte[]) {
							byte[] data = (byte[]) value;
							InputStream input = new ByteArrayInputStream(data);
							// A byte array is sent as a stream of exactly its length.
							ps.setBinaryStream(i + 1, input, data.length);
						} 
						else if (value instanceof Blob) {
							ps.setBlob(i + 1, (Blob)value);
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					case Types.BOOLEAN:
						if (value instanceof Boolean) {
							ps.setBoolean(i + 1,((Boolean)value).booleanValue());
						}
						else {
							ps.setObject(i + 1, value);
						}
						break;
					default:
						ps.setObject(i + 1, value);
				}
			}
		}
	}

	
}
