/*
 * Runs SQL update statements against a DataSource, one transaction per call, committing on success
 * and rolling back on any error. File variants parse statements with a new SqlParser. They read
 * from the filesystem or through a Spring ApplicationContext, then hand the whole list to
 * executeSqlArray. Statements from several files are collected into one parser first, so they run
 * in file order and succeed or roll back together.
 */
package net.privatra.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import net.privatra.commons.exception.BaseRuntimeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * sql执行类
 * 
 */
public class SqlExecutor {
	private static final Log log=LogFactory.getLog(SqlExecutor.class);
	
	public SqlExecutor() {
	}
	/**
	 * 清空制定表的内容
	 * @param ds
	 * @param tableName
	 */
	public static void emptyTable(DataSource ds, String tableName){
		// The table name is inserted verbatim, so it must be written as valid SQL.
		String sql="DELETE FROM "+tableName;
		executeSql(ds, sql);
	}
	public static void emptyTableArray(DataSource ds, String[] tableNames){
		// One DELETE per table, all committed or rolled back together.
		String[] sqlArray=new String[tableNames.length];
		for(int i=0 ; i<tableNames.length ; i++){
			sqlArray[i]="DELETE FROM "+tableNames[i];
		}		
		executeSqlArray(ds, sqlArray);		
	}	
	public static void emptyTableList(DataSource ds, List tableNames){
		// Every list element must be a String, or toArray throws ArrayStoreException.
		emptyTableArray(ds, (String[])tableNames.toArray(new String[tableNames.size()]));
	}
	/**
	 * 执行一条sql
	 * @param ds
	 * @param sql
	 */
	public static void executeSql(DataSource ds, String sql){
		Connection conn=null;			
		try {
			conn = ds.getConnection();	
			// Turning off auto-commit lets commit and rollback decide the outcome.
			conn.setAutoCommit(false);	
			Statement stmt=conn.createStatement();
			stmt.executeUpdate(sql);	
			conn.commit();
		} catch (Exception se) {
			log.error("执行sql出错：", se);
			try {
				if(conn!=null){
					// A rollback failure is ignored, so the original error is the one rethrown.
					conn.rollback();
				}				
			} catch (SQLException e) {}
			// Checked and unchecked failures alike surface as BaseRuntimeException.
			throw new BaseRuntimeException("执行sql出错：", se);
		} finally{
			try {
				if(conn != null){
					// Closing runs on success and failure alike; close errors are swallowed.
					conn.close();
				}				
			} catch (SQLException e) {}			
		}
	}
	/**
	 * 执行多条sql
	 * @param ds
	 * @param sqlArray
	 */
	public static void executeSqlArray(DataSource ds, String[] sqlArray){
		Connection conn=null;			
		try {
			conn = ds.getConnection();	
			conn.setAutoCommit(false);	
			Statement stmt=conn.createStatement();
			// Statements run in array order; the first failure skips the rest and undoes the
			// earlier ones. An empty array commits nothing.
			for(int i=0 ; i<sqlArray.length ; i++){
				log.debug(sqlArray[i]);
				stmt.executeUpdate(sqlArray[i]);	
			}
			conn.commit();
		} catch (Exception se) {
			log.error("执行sql出错：", se);
			try {
				if(conn!=null){
					conn.rollback();
				}				
			} catch (SQLException e) {}
			throw new BaseRuntimeException("执行sql出错：", se);
		} finally{
			try {
				if(conn != null){
					conn.close();
				}				
			} catch (SQLException e) {}			
		}
	}
	/**
	 * 将一个文件中的sql执行，文件中的sql需要分行
	 * @param ds
	 * @param fileName
	 */
	public static void executeSqlFile(DataSource ds, String fileName) {			
		// A fresh parser has the defaults ";" as delimiter and GBK as charset.
		SqlParser sqlParser = new SqlParser();
		load(fileName, sqlParser);
		executeSqlArray(ds, sqlParser.getSql());		
	}
	/**
	 * 将文件中的sql执行，文件中的sql需要分行
	 * @param ds
	 * @param fileName
	 * @param context
	 */
	public static void executeSqlFile(DataSource ds, String fileName, ApplicationContext context){
		SqlParser sqlParser = new SqlParser();
		// The name is resolved by ApplicationContext.getResource, so resource prefixes such as
		// "classpath:" apply.
		load(fileName, sqlParser, context);
		executeSqlArray(ds, sqlParser.getSql());
	}
	/**
	 * 将多个文件中的sql执行，文件中的sql需要分行
	 * @param ds
	 * @param fileNameArray
	 * @param context
	 */
	public static void executeMoreSqlFile(DataSource ds, String[] fileNameArray, ApplicationContext context){
		// One parser collects the statements of every file, in order.
		SqlParser sqlParser = new SqlParser();
		load(fileNameArray, sqlParser, context);
		executeSqlArray(ds, sqlParser.getSql()); 
	}
	/**
	 * 将多个文件中的sql执行，文件中的sql需要分行
	 * @param ds
	 * @param fileNameList
	 * @param context
	 */
	public static void executeMoreSqlFile(DataSource ds, List fileNameList, ApplicationContext context){
		executeMoreSqlFile(ds, (String[])fileNameList.toArray(new String[fileNameList.size()]), context);
	}
	/**
	 * 将多个文件中的sql执行，文件中的sql需要分行
	 * @param ds
	 * @param fileNameArray
	 */
	public static void executeMoreSqlFile(DataSource ds, String[] fileNameArray){
		SqlParser sqlParser = new SqlParser();
		load(fileNameArray, sqlParser); 
		executeSqlArray(ds, sqlParser.getSql()); 
	}
	/**
	 * 将多个文件中的sql执行，文件中的sql需要分行
	 * @param ds
	 * @param fileNameList
	 */
	public static void executeMoreSqlFile(DataSource ds, List fileNameList){		
		executeMoreSqlFile(ds, (String[])fileNameList.toArray(new String[fileNameList.size()]));
	}
	/******************************************************************/
	/*****************************解析文件*****************************/
	/******************************************************************/
	/**
	 * 将一个sql文件放入解释器中
	 * @param fileName
	 * @param sqlParser
	 */
	private static void load(String fileName, SqlParser sqlParser){
		InputStream input=null;
		try {	
			log.debug(fileName);
			// A relative path resolves against the process working directory.
			input = new FileInputStream(fileName);
			sqlParser.load(input);
		} catch (IOException e) {
			log.error("解析sql文件出错:", e);
			// A missing file raises FileNotFoundException, an IOException, and is wrapped here.
			throw new BaseRuntimeException("解析sql文件出错：", e);
		} finally{
			try {
				if(input!=null)
					input.close();
			} catch (Exception e) {}				
		}
	}
	/**
	 * 将一个sql文件放入解释器中
	 * @param fileName
	 * @param sqlParser
	 * @param context
	 */	
	private static void load(String fileName, SqlParser sqlParser, ApplicationContext context){
		InputStream input=null;
		try {
			// A missing resource throws IOException from getInputStream and is wrapped the same
			// way.
			input = context.getResource(fileName).getInputStream();
			sqlParser.load(input);			
		} catch (IOException e) {
			log.error("解析sql文件出错:", e);
			throw new BaseRuntimeException("解析sql文件出错：", e);
		} finally{
			try {
				if(input!=null)
					input.close();
			} catch (Exception e) {}				
		}
	}
	/**
	 * 讲多个sql文件放入解释器中
	 * @param fileNames
	 * @param sqlParser
	 */
	private static void load(String[] fileNames, SqlParser sqlParser){
		// Stops at the first file that fails to load, so nothing runs.
		for(int i=0 ; i<fileNames.length ; i++){
			load(fileNames[i], sqlParser);
		}
	}
	/**
	 * 讲多个sql文件放入解释器中
	 * @param fileNames
	 * @param sqlParser
	 */
	private static void load(String[] fileNames, SqlParser sqlParser, ApplicationContext context){
		for(int i=0 ; i<fileNames.length ; i++){
			load(fileNames[i], sqlParser, context);
		}
	}
}
