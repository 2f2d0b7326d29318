/*
 * Static JDBC helpers for metadata lookups, SQL execution, DDL text building, script splitting,
 * connection opening and HTML table listing. Methods that receive a null DataSource fetch the bean
 * named "dataSource" from ComponentFactory. The metadata methods that take a DataSource open and
 * close their own connection, while the Connection overload of getTablesFromDB leaves closing to
 * its caller, which lets getOutTable reuse one connection for several lookups. Updates go through
 * Spring's SqlUpdate, queries through JdbcTemplate, and paged queries are handed to QuickDao. The
 * null2String overloads supply the defaults that getDBConnection relies on when reading its map.
 */
package org.ld.soa.util;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.privatra.util.Page;
import net.privatra.waf.ComponentFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ld.dao.QuickDao;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.SqlUpdate;

public class DBUtil {
	/**
	 * Shared by all static methods for debug, info and error output; much other output goes to
	 * stdout through printStackTrace and System.out.
	 */
	private static Log log = LogFactory.getLog(DBUtil.class);
	/**
	 * Instance state read and written only by the getters and setters; the static helpers take a
	 * DataSource argument instead.
	 */
	private DataSource dataSource = null;
	private String schemaName = null;

	/**
	 * Returns one ALTER TABLE statement per entry of referenceMap (local column to referenced
	 * column) without running any of them, so the caller chooses when to execute them, for example
	 * with excuteUpdateSql.
	 */
	public List createForeignKey(String tableName,String referenceTable,Map referenceMap, boolean isCascade ){
		List sqlList = new ArrayList();

		try {
			Iterator it = referenceMap.keySet().iterator();
			// Each constraint gets its own number: SF..._FK1, SF..._FK2 and so on
			int number = 1;
			// Constraint numbers follow the map's iteration order, so the same column can get a
			// different suffix if the map type or its contents change.
			while ( it.hasNext() ){
				String key = (String)it.next();
				String value = (String)referenceMap.get(key);
				StringBuffer sql = new StringBuffer();
				// 约束名取表名第8个字符之后的部分
				sql.append(" ALTER TABLE "+tableName+" ADD CONSTRAINT " +"SF"+tableName.substring(7)+"_FK"+(number++)+ " FOREIGN KEY ("+key+") " +
					 "REFERENCES "+referenceTable+" ("+value+") ");
				if (isCascade){
					// Only deletes cascade; updates of the referenced key are still refused.
					sql.append(" ON DELETE CASCADE ON UPDATE NO ACTION ");
				}
				sqlList.add(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sqlList;
		
	}

	/**
	 * @return Returns the dataSource.
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * @param dataSource The dataSource to set.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return Returns the schemaName.
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * @param schemaName The schemaName to set.
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}	
	
	/**
	 * Returns true when metadata lists at least one table matching tableName. A null dataSource
	 * falls back to the "dataSource" bean. The connection is closed here, and SQLExceptions are
	 * logged and rethrown.
	 */
	public static boolean isTableExist(DataSource dataSource,String tableName)
    throws SQLException {
		boolean isExists = false;
		if (dataSource == null){
			// Same fallback as every other DataSource-taking method here, so the bean must exist
			// in the component factory whenever callers pass null.
			dataSource =  (DataSource)ComponentFactory.getBean("dataSource");
		}
		Connection conn = null;
		ResultSet result = null;

		try {
	    	conn = dataSource.getConnection();
	    	DatabaseMetaData dbmetaData = conn.getMetaData();
	    	// Views and other object types are not counted, so a view with this name gives false.
	    	String[] type = {"TABLE"};
	    	// tableName is a metadata pattern, so "_" and "%" act as wildcards.
	    	result = dbmetaData.getTables(null, null,
	    	tableName, type);
	    	// 如table存在，移动游标
	    	if (result.next()) {
	    	log.info("数据库中存在此表[" + tableName + "]");
	    	isExists = true;
	    	}

	    	} catch (SQLException e) {
	    	log.info("数据库操作出错:" + e);
			e.printStackTrace();
	    	throw e;
	    	} finally {
		    	// Result set and connection are closed in separate try blocks so a failure closing
		    	// the first still lets the connection close.
		    	try {
		    	if (result != null)
		    	result.close();
		    	} catch (SQLException se) {
		    		log.error("关闭数据库连接失败!");
		    		se.printStackTrace();
		    	}
		    	try {
		    	if (conn != null)
		    	conn.close();
		    	} catch (SQLException se) {
		    		log.error("关闭数据库连接失败!");
		    		se.printStackTrace();
		    	}	
	    	}

	    return isExists;
	}
	

	/**
	 * Returns the upper-cased column names of the tables matching tableName, in the order the
	 * driver reports them; an SQLException is wrapped in a RuntimeException after both resources
	 * are closed.
	 */
	public static List getTableColumns(DataSource dataSource,String tableName){
	    if (dataSource == null){
			dataSource =  (DataSource)ComponentFactory.getBean("dataSource");
		}		
		Connection conn = null;
		DatabaseMetaData dbmetaData = null;
		ResultSet tableInfo = null;
		String columnName = null;
		List fields = new ArrayList();
		try {
	    	conn = dataSource.getConnection();
	    	dbmetaData = conn.getMetaData();
	    	// With null catalog and schema, same-named tables in several schemas all contribute
	    	// their columns to the one list.
	    	tableInfo = dbmetaData.getColumns(null, null, tableName, null);
	    	
	    	while (tableInfo.next()) {
	    	// 第四列为字段名称
	    	columnName = tableInfo.getString(4);
	    	// Upper-casing lets callers compare names without caring how the database stores their
	    	// case.
	    	fields.add(columnName.toUpperCase());
	    	
	    	}
	    	return fields;
	    	
	    } catch (SQLException se) {
	    	se.printStackTrace();
	    	throw new RuntimeException("数据库操作失败", se);
	    } finally {
		    	try {
		    	if (tableInfo != null)
		    	tableInfo.close();
		    	} catch (SQLException se) {
		    	log.info("关闭数据库连接失败!");
		    	se.printStackTrace();
		    	}
		    	try {
		    	if (conn != null)
		    	conn.close();
		    	} catch (SQLException se) {
		    	log.info("关闭数据库连接失败!");
		    	se.printStackTrace();
		    	}
	    	}
	}

	public static Map getResuletColumns(DataSource dataSource,String tableName){

		return null;
	}

	/**
	 * Returns the upper-cased names of the objects matching tableName whose type is in types; it
	 * first prints to stdout the structure of the getTables result itself, one line per result
	 * column.
	 */
	public static List getTablesFromDB(DataSource dataSource,String tableName,String types[]){
	    if (dataSource == null){
			dataSource =  (DataSource)ComponentFactory.getBean("dataSource");
		}		
		Connection conn = null;
		DatabaseMetaData dbmetaData = null;
		ResultSet tableInfo = null;
		ResultSetMetaData rm = null;
		String TableName = null;
		List fields = new ArrayList();
		try {
	    	conn = dataSource.getConnection();
	    	dbmetaData = conn.getMetaData();
	    	tableInfo = dbmetaData.getTables(null, null, tableName, types);
	    	
	    	// This metadata describes the columns of the getTables result (catalog, schema, name
	    	// and so on), not the columns of any user table.
	    	rm =tableInfo.getMetaData();
	    	
	    	
	    	int col_number = rm.getColumnCount();
	    	// JDBC column indexes start at 1, hence the loop bound col_number + 1.
	    	for(int i =1 ; i< col_number + 1;i ++){
	    		String colName = rm.getColumnName(i);
	    		int colType = rm.getColumnType(i);
	    		if (colType == Types.BLOB || colType== Types.CLOB){
	    			System.out.println(colType);
	    		}
	    		int colSize = rm.getColumnDisplaySize(i);
	    		String tablename2 = rm.getTableName(i);
	    		String schemaName = rm.getSchemaName(i);
	    		String ColumnTypeName = rm.getColumnTypeName(i);
	    		System.out.println(i + " : colName="+colName + " ,colType="+ colType +" ,colSize="+colSize +",tablename="+tablename2 +",ColumnTypeName="+ColumnTypeName+",schemaName="+schemaName);
	    	}
	    	
	    	
	    	
	    	while (tableInfo.next()) {
	    	// 第3列为表名称
	    	TableName = tableInfo.getString(3);
	    	fields.add(TableName.toUpperCase());
	    	
	    	}
	    	return fields;
	    	
	    } catch (SQLException se) {
	    	se.printStackTrace();
	    	throw new RuntimeException("数据库操作失败", se);
	    } finally {
		    	try {
		    	if (tableInfo != null)
		    	tableInfo.close();
		    	} catch (SQLException se) {
		    	se.printStackTrace();
		    	}
		    	try {
		    	if (conn != null)
		    	conn.close();
		    	} catch (SQLException se) {
		    	se.printStackTrace();
		    	}
	    	}
	}

	/**
	 * Same lookup as the DataSource overload without the stdout dump; it closes only its result
	 * set, so the caller keeps ownership of conn and can reuse it for further calls.
	 */
	public static List getTablesFromDB(Connection conn,String tableName,String types[]){
		DatabaseMetaData dbmetaData = null;
		ResultSet tableInfo = null;
		String TableName = null;
		List fields = new ArrayList();
		try {
	    	dbmetaData = conn.getMetaData();
	    	tableInfo = dbmetaData.getTables(null, null, tableName, types);
	    	while (tableInfo.next()) {
	    	// 第3列为表名称
	    	TableName = tableInfo.getString(3);
	    	fields.add(TableName.toUpperCase());
	    	
	    	}
	    	return fields;
	    	
	    } catch (SQLException se) {
	    	se.printStackTrace();
	    	throw new RuntimeException("数据库操作失败", se);
	    } finally {
		    	try {
		    	if (tableInfo != null)
		    	tableInfo.close();
		    	} catch (SQLException se) {
		    	se.printStackTrace();
		    	}

	    	}
	}	
	/**
	 * Runs one data-changing statement and returns the row count the driver reports, with no
	 * parameters bound.
	 */
	public static int excuteUpdateSql(DataSource dataSource,String sql){
		log.debug("执行更新SQL ："+sql);
		if (dataSource == null){
			dataSource =  (DataSource)ComponentFactory.getBean("dataSource");
		}
		SqlUpdate quickUpdater = new SqlUpdate();

		// Data source and SQL must be set before compile, because a compiled SqlUpdate no longer
		// accepts configuration changes.
		quickUpdater.setDataSource(dataSource);
		quickUpdater.setSql(sql);
		quickUpdater.compile();
		int resulate =  quickUpdater.update();
	    return resulate;
	
	}


	/**
	 * Returns one Map per row from ColumnMapRowMapper, keyed by column name, in the order the rows
	 * arrive.
	 */
	public static List excuteQuerySql(DataSource dataSource, String sql){
		
		log.debug("执行查询SQL ："+sql);
		if (dataSource == null){
			dataSource =  (DataSource)ComponentFactory.getBean("dataSource");
		}
		
		JdbcTemplate j = new JdbcTemplate(dataSource);
		List y = j.query(sql, new ColumnMapRowMapper());
		
		return y;
	
	}
	
	/**
	 * All paging overloads end here; the actual paging query is done by QuickDao.
	 */
	public static Page excuteQueryPageSql(DataSource dataSource,String sql,PageInfo pageInfo){
		return QuickDao.excuteQueryPageSql(dataSource, sql, pageInfo);
	}
	
	
	/**
	 * Wraps the start row and page size in a PageInfo so callers need not build one.
	 */
	public static Page excuteQueryPageSql(DataSource dataSource,String sql,int firstRow,int pageSize){
		PageInfo pageInfo = new PageInfo(firstRow,pageSize);
		return excuteQueryPageSql(dataSource,sql,pageInfo);
	}
	public static Page excuteQueryPageSql(String sql,int firstRow,int pageSize){
		
		PageInfo pageInfo = new PageInfo(firstRow,pageSize);

		// Passes a null data source on to QuickDao.
		return excuteQueryPageSql(null,sql,pageInfo);
	}

	/**
	 * 将脚本拆分为多条SQL语句，以--开头的行被忽略，语句以;结尾
	 */
	public static List getExcuteSqlList(String sql) {
		// Splitting on "\n" alone still handles "\r\n" scripts, because trim removes the trailing
		// "\r".
		String[] sqls = sql.split("\n");
		List excuteSqlList = new ArrayList();
		StringBuffer s = null;
		// Example: "create table a(\nid int);\n-- note\ndrop table b;" gives "create table a( id
		// int)" and "drop table b"; text after the last line ending in ";" is never added.
		for (int i = 0; i< sqls.length; i++){
			String s1 = sqls[i].trim();
			if (s == null){
				s = new StringBuffer();
			}
			
			// Only whole lines starting with "--" are skipped; a trailing "--" comment after code
			// on the same line stays in the statement.
			if (!s1.startsWith("--")){
					s.append(s1).append(' ');
					// A ";" in the middle of a line does not end a statement; only one at the end
					// of a trimmed line does.
					if (s1.endsWith(";")){
						// The cut at the last ";" drops the terminator and the space appended
						// after it.
						int x = s.lastIndexOf(";");
						String excuteSql = s.substring(0, x);
						excuteSqlList.add(excuteSql);
						s = null;
					}
				}
			}
		return excuteSqlList;	
		
		
	}
	public static String null2String(String s) {
		return s != null ? s : "";
	}
	public static int null2int(String s) {
		// Only null maps to 0; an empty or non-numeric string makes Integer.parseInt throw
		// NumberFormatException.
		return s != null ? Integer.parseInt(s) : 0;
	}
	
	
	public static String null2String(Object s) {
		return s != null ? s.toString() : "";
	}
	public static String null2String(int s) {
		return String.valueOf(s);
	}
	public static Date null2String(Date s) {
		// A null date is replaced by the current time, not left empty.
		return s != null ? s : new Date();
	}
	public static BigDecimal null2String(BigDecimal s) {
		return s != null ? s : new BigDecimal(0);
	}
	
	
	
	/**
	 * Opens a connection by one of three paths chosen by dbtype: a named DataSource bean, a JNDI
	 * lookup, or a direct driver connection built from dbserver, dbname, username and password in
	 * m. On success the connection description is stored in m under "message"; on failure the
	 * exception propagates and no message is stored.
	 */
	public static Connection getDBConnection(String dbtype,Map m,ApplicationContext applicationContext) throws SQLException {
			dbtype = null2String(dbtype);
			// The casts assume every value in m is a String or null; null values become "" through
			// null2String.
			String dbserver = null2String( (String) m.get("dbserver"));
			String dbname = null2String((String) m.get("dbname"));
			String username = null2String((String)m.get("username"));
			String password = null2String((String)m.get("password"));
			
			String jndiType = null2String((String)m.get("jndiType"));
			String jndiName = null2String((String)m.get("jndiName"));
			String dataSource = null2String((String)m.get("dataSource"));			
			StringBuffer message = new StringBuffer();
			Connection conn = null;
			// Empty dbtype and empty bean name both default to "dataSource", so an empty map
			// yields a connection from that bean.
			if (dbtype.equals("")) dbtype = "dataSource";
			if (dataSource.equals("")) dataSource="dataSource";
			if (dbtype.equals("dataSource")){
				try {
					log.debug("读取配置文件中的数据源对象" + dataSource + "进行连接");
					message.append("读取配置文件中的数据源对象" + dataSource + "进行连接");
					DataSource dataSource2 = (DataSource)ComponentFactory.getBean(dataSource);
					conn = dataSource2.getConnection();
				} catch (SQLException e) {
					String tmp = "获取数据源连接" + dataSource + "错误:" +e.getMessage();
					log.error(tmp);
					message.append(tmp);
					e.printStackTrace();
					throw e;
				}
				
			} else if (dbtype.equals("jndi")){
				// Example: jndiName "jdbc/app" with jndiType "tomcat" becomes
				// "java:comp/env/jdbc/app"; with "jboss" (matched case-sensitively) it becomes
				// "java:jdbc/app"; any other type uses the name unchanged.
				if (jndiType.equals("2") || jndiType.equalsIgnoreCase("tomcat"))
				     //tomcat中使用jndi
					jndiName = "java:comp/env/" + jndiName;
				if (jndiType.equals("jboss"))
					jndiName = "java:" + jndiName;		//jboss中使用jndi
				
				message.append("<BR>连接类型：使用JNDI，jndiName="+jndiName);
				
				log.debug("<BR>连接类型：使用JNDI，jndiName="+jndiName);
				
			    try {
						Context ctx = new InitialContext();
						
						DataSource ds = (DataSource)ctx.lookup(jndiName); 
						conn = ds.getConnection();
				   } catch (NamingException e1) {
						System.out.println("<BR>出错了：" + e1);
						message.append("<BR>出错了：" + e1);
					e1.printStackTrace();
					// A naming failure is wrapped as unchecked, while an SQLException from
					// getConnection is rethrown as declared.
					throw new RuntimeException(e1);
				   } catch (SQLException e1) {
						  System.out.println("<BR>出错了：" + e1);
						  message.append("<BR>出错了：" + e1);
						e1.printStackTrace();
						throw e1;
				}				
			} else {
				// If dbtype matches none of the branches below, driverClassName stays "" and
				// Class.forName fails, which reaches the ClassNotFoundException handler.
				String url = "";
				String driverClassName= "";
				if (dbtype.equals("1") || dbtype.equalsIgnoreCase("mssql")){
				// The port is fixed in the URL; only server and database name come from the map.
				url="jdbc:microsoft:sqlserver://"+dbserver + ":" + "1433;DatabaseName="+dbname + ""; 
				driverClassName="com.microsoft.jdbc.sqlserver.SQLServerDriver";
				} else if (dbtype.equals("2") || dbtype.equalsIgnoreCase("oracle")){
				//thin模式
				url="jdbc:oracle:thin:@"+dbserver+":1521:"+dbname+"";
				driverClassName ="oracle.jdbc.OracleDriver";
				} else if (dbtype.equals("4") || dbtype.equalsIgnoreCase("db2_type4")){
					//type4 use
					url ="jdbc:db2://"+dbserver+":50000/"+dbname+"";		
					driverClassName="com.ibm.db2.jcc.DB2Driver";
				} else if (dbtype.equals("3") || dbtype.equalsIgnoreCase("db2")){
					// This form takes no server or port, only the database name.
					url ="jdbc:db2:"+dbname+"";		
					driverClassName="COM.ibm.db2.jdbc.app.DB2Driver";
				}		
					
				try {
					message.append("<BR>连接类型：直接连接，url="+url);
					log.debug("<BR>连接类型：直接连接，url="+url);
					Driver driver = (Driver) Class.forName(driverClassName).newInstance();
		
					// The driver is registered again on every call before the connection is
					// requested.
					DriverManager.registerDriver(driver);
					Properties props = new Properties();
					props.put("user", username);
					props.put("password", password);
					// key= CHARSET value ISO
					props.put("CHARSET", "ISO");
					conn = DriverManager.getConnection(url, props);
					
				} catch (InstantiationException e ) {
					message.append("<BR>可能原因：数据库驱动程序不正确:"+e);
					log.error("<BR>可能原因：数据库驱动程序不正确:"+e);
					e.printStackTrace();
					throw new RuntimeException("可能原因：数据库驱动程序不正确:",e);
				} catch (IllegalAccessException e) {
					message.append("<BR>可能原因：参数不正确:"+e);
					e.printStackTrace();
					throw new RuntimeException("可能原因：数据库驱动程序不正确,或者参数格式错误: ",e);
				} catch (ClassNotFoundException e) {
					message.append("<BR>出错了：" + e);
					e.printStackTrace();
					throw new RuntimeException("可能原因：数据库驱动程序不正确或者驱动程序类找不到:",e);
				} catch (SQLException e) {
					message.append("<BR>出错了：可能原因，SQL异常: " + e);
					e.printStackTrace();
					throw e;
				} catch (Exception e) {
					message.append("<BR>出错了：" + e);
					e.printStackTrace();
					throw new RuntimeException(e);
				}

			}
			m.put("message",message.toString() );
			
			System.out.println("message" +message);

			return conn;	

	}	

	/**
	 * Follows the same three connection paths as the overload above, with the same defaults,
	 * message handling and exception mapping.
	 */
	public static Connection getDBConnection(String dbtype,Map m) throws SQLException {
		dbtype = null2String(dbtype);
		String dbserver = null2String( (String) m.get("dbserver"));
		String dbname = null2String((String) m.get("dbname"));
		String username = null2String((String)m.get("username"));
		String password = null2String((String)m.get("password"));
		
		String jndiType = null2String((String)m.get("jndiType"));
		String jndiName = null2String((String)m.get("jndiName"));
		String dataSource = null2String((String)m.get("dataSource"));			
		StringBuffer message = new StringBuffer();
		Connection conn = null;
		// An empty dbtype selects the bean path, and an empty bean name means the bean
		// "dataSource".
		if (dbtype.equals("")) dbtype = "dataSource";
		if (dataSource.equals("")) dataSource="dataSource";
		if (dbtype.equals("dataSource")){
			try {
				log.debug("读取配置文件中的数据源对象" + dataSource + "进行连接");
				message.append("读取配置文件中的数据源对象" + dataSource + "进行连接");
				DataSource dataSource2 = (DataSource)ComponentFactory.getBean(dataSource);
				conn = dataSource2.getConnection();
			} catch (SQLException e) {
				String tmp = "获取数据源连接" + dataSource + "错误:" +e.getMessage();
				log.error(tmp);
				message.append(tmp);
				e.printStackTrace();
				throw e;
			}
			
		} else if (dbtype.equals("jndi")){
			// Tomcat names get the "java:comp/env/" prefix, jboss names (exact case) get "java:",
			// and any other type is looked up as given.
			if (jndiType.equals("2") || jndiType.equalsIgnoreCase("tomcat"))
			     //tomcat中使用jndi
				jndiName = "java:comp/env/" + jndiName;
			if (jndiType.equals("jboss"))
				jndiName = "java:" + jndiName;		//jboss中使用jndi
			
			message.append("<BR>连接类型：使用JNDI，jndiName="+jndiName);
			
			log.debug("<BR>连接类型：使用JNDI，jndiName="+jndiName);
			
		    try {
					Context ctx = new InitialContext();
					
					DataSource ds = (DataSource)ctx.lookup(jndiName); 
					conn = ds.getConnection();
			   } catch (NamingException e1) {
					System.out.println("<BR>出错了：" + e1);
					message.append("<BR>出错了：" + e1);
				e1.printStackTrace();
				throw new RuntimeException(e1);
			   } catch (SQLException e1) {
					  System.out.println("<BR>出错了：" + e1);
					  message.append("<BR>出错了：" + e1);
					e1.printStackTrace();
					throw e1;
			}				
		} else {
			// An unmatched dbtype leaves the driver class empty, so loading fails with
			// ClassNotFoundException and a RuntimeException is thrown.
			String url = "";
			String driverClassName= "";
			if (dbtype.equals("1") || dbtype.equalsIgnoreCase("mssql")){
			url="jdbc:microsoft:sqlserver://"+dbserver + ":" + "1433;DatabaseName="+dbname + ""; 
			driverClassName="com.microsoft.jdbc.sqlserver.SQLServerDriver";
			} else if (dbtype.equals("2") || dbtype.equalsIgnoreCase("oracle")){
			//thin模式
			url="jdbc:oracle:thin:@"+dbserver+":1521:"+dbname+"";
			driverClassName ="oracle.jdbc.OracleDriver";
			} else if (dbtype.equals("4") || dbtype.equalsIgnoreCase("db2_type4")){
				//type4 use
				url ="jdbc:db2://"+dbserver+":50000/"+dbname+"";		
				driverClassName="com.ibm.db2.jcc.DB2Driver";
			} else if (dbtype.equals("3") || dbtype.equalsIgnoreCase("db2")){
				url ="jdbc:db2:"+dbname+"";		
				driverClassName="COM.ibm.db2.jdbc.app.DB2Driver";
			}		
				
			try {
				message.append("<BR>连接类型：直接连接，url="+url);
				log.debug("<BR>连接类型：直接连接，url="+url);
				Driver driver = (Driver) Class.forName(driverClassName).newInstance();
	
				DriverManager.registerDriver(driver);
				Properties props = new Properties();
				props.put("user", username);
				props.put("password", password);
				// key= CHARSET value ISO
				props.put("CHARSET", "ISO");
				conn = DriverManager.getConnection(url, props);
				
			} catch (InstantiationException e ) {
				message.append("<BR>可能原因：数据库驱动程序不正确:"+e);
				log.error("<BR>可能原因：数据库驱动程序不正确:"+e);
				e.printStackTrace();
				throw new RuntimeException("可能原因：数据库驱动程序不正确:",e);
			} catch (IllegalAccessException e) {
				message.append("<BR>可能原因：参数不正确:"+e);
				e.printStackTrace();
				throw new RuntimeException("可能原因：数据库驱动程序不正确,或者参数格式错误: ",e);
			} catch (ClassNotFoundException e) {
				message.append("<BR>出错了：" + e);
				e.printStackTrace();
				throw new RuntimeException("可能原因：数据库驱动程序不正确或者驱动程序类找不到:",e);
			} catch (SQLException e) {
				message.append("<BR>出错了：可能原因，SQL异常: " + e);
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				message.append("<BR>出错了：" + e);
				e.printStackTrace();
				throw new RuntimeException(e);
			}

		}
		m.put("message",message.toString() );
		
		System.out.println("message" +message);

		return conn;	

}	

	/**
	 * Returns the raw text between the first FROM and the first WHERE, searched case-insensitively
	 * but cut from the original string, so spaces are kept.
	 */
	public static String getTableName(String sql){
		String tableName = null;
		String SQL2 = sql.toUpperCase();
		// Example: "select * from t_user where id=1" gives " t_user "; with no FROM, indexOf
		// returns -1 and from becomes 3, so everything after the third character is returned.
		int from = SQL2.indexOf("FROM") +4;
		// The first occurrence wins, so a column name containing FROM or WHERE, or a subquery,
		// moves the cut points.
		int where = SQL2.indexOf("WHERE");
		if (where > -1){
			tableName = sql.substring(from, where);
		} else {
			tableName = sql.substring(from);
		}
		return tableName;
	}
	
	

	
	/**
	 * Writes an HTML listing of the database's objects straight to the response, one section for
	 * each of five object types, and always returns "" unless getting the connection or rolling
	 * back throws.
	 */
	public static String getOutTable(HttpServletRequest request,HttpServletResponse response)throws Exception{
		PrintWriter out = response.getWriter();
		
		Connection conn = ((DataSource)ComponentFactory.getBean("dataSource")).getConnection();
		// Auto-commit is turned off so the read-only work ends with an explicit commit, or a
		// rollback in the catch below.
		conn.setAutoCommit(false);
		Statement stmt = null;
		ResultSet set = null;
		
		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			if (dbmd != null){
				String dbName =  dbmd.getDatabaseProductName();
				// The product name is written before the first table row, ahead of the type
				// sections.
				out.println(",数据库类型为:" + dbName + "<BR>");
			}
			String[] types2= {"TABLE","VIEW","SYSTEM TABLE","GLOBAL TEMPORARY","ALIAS"};                                                                  
			for (int i= 0; i< types2.length; i++){
				out.println("<tr><td>");
				String[] type = new String[1];
				type[0] = types2[i];
				out.print(type[0]);
				// The same connection serves all five lookups; this overload does not close it,
				// and the finally block below does.
				List tablelist = DBUtil.getTablesFromDB(conn, null, type);
				out.print(":<ol TYPE='1' >");
				for (int j=0; j<tablelist.size(); j++){
					out.println("<li STYLE='padding:1px;margin:1px' onclick='getTableDetail(this)' ><IMG src='book.gif' border=0/>"+(tablelist.get(j))+"</li>");
				}
				out.print("</ol>");
				out.println("</tr></td>");
				// Flushing after each type sends every section to the browser as soon as it is
				// written.
				response.flushBuffer();
			}
			conn.commit();
			return "";		
		} catch (Exception e) {

			conn.rollback();			 
			conn.clearWarnings();		
			return "";		
		} finally {
			if (set != null) {
					try {
						set.close();
					} catch (SQLException e) { 
					}
					set = null;
				}
				// 关闭声明对象
				if (stmt != null) {
					try {
						stmt.close();
					} catch(SQLException e) {}
					stmt = null;
				}
					// 关闭连接
				try {
					if ( conn != null) {
				   		conn.close();
				   		
					}
				} catch (SQLException e) { 
				}
				conn = null;		    			
		}
	}
	

	/**
	 * Returns a list whose first element is the list of column names and whose remaining elements
	 * are one HashMap per row from column name to value; the set is closed after all rows are
	 * read.
	 */
	public static List changeResultSetToList (ResultSet set){
		List list = new ArrayList();
		try {
			ResultSetMetaData rm = set.getMetaData();
			int col_number = rm.getColumnCount();
			System.out.println("字段数: " + col_number);
			List ColumnNamelist = new ArrayList(col_number);
			list.add(ColumnNamelist);
			// Column indexes start at 1, so names are collected from 1 through col_number
			// inclusive.
			for(int i = 1; i <= col_number; i++){
				ColumnNamelist.add(rm.getColumnName(i));
			}
			 
			while (set.next()){	 
				Map m = new HashMap();
				for ( int i = 0; i< ColumnNamelist.size(); i++){
					String ColumnName = (String) ColumnNamelist.get(i);
					// Values are fetched by name, so for two columns with the same name both
					// lookups return the first one, and the HashMap keeps only a single entry.
					Object value = set.getObject(ColumnName);
					m.put(ColumnName,value);
				} 
				list.add(m);			 
			}	
		} catch (SQLException e) {
					e.printStackTrace();
					// The SQLException is turned into a RuntimeException with its text in the
					// message.
					throw new RuntimeException("数据库操作出错:" + e);
		}
		 
	    if (set != null) {
			try {
				set.close();
			} catch (SQLException e) { 
			}
			set = null;
		} 
		return list;
	}
}
