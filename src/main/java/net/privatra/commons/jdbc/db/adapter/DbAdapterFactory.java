/*
 * Singleton built on class initialization that parses one Spring XML file from the classpath and
 * keeps each DBAdapter bean under its bean name. getDBAdapter reads a DataSource's database
 * product name and maps a few vendor prefixes to short names. It appends "Adapter" to get a bean
 * name and caches the chosen adapter per DataSource. One adapter instance is shared by every
 * DataSource that resolves to the same name.
 */
package net.privatra.commons.jdbc.db.adapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * @desc 用工厂模式管理Adapter对象，每一个Adapter对象会根据配置文件初始化，@see db-adapter.xml
 */
public class DbAdapterFactory {
	/**
	 * 日志
	 */
	protected final static Log logger = LogFactory.getLog(DbAdapterFactory.class);

	/**文件名*/
	public static final String DB_ADAPTER_OVVERID_PATH = "db-adapter.xml";
	/**
	 * Packaged file, read only when no db-adapter.xml sits at the classpath root.
	 */
	public static final String DB_ADAPTER_DEFAULT_PATH = "net/privatra/commons/jdbc/db/adapter/db-adapter.xml";
	

	/** 工厂对象 */
	private static final DbAdapterFactory instance = new DbAdapterFactory();

	/** Bean对象Map */
	private Map rdbms;
	
	/**
	 * Cache of resolved adapters, keyed by the DataSource object itself; entries are never
	 * removed.
	 */
	private Map adapterMap=Collections.synchronizedMap(new HashMap());
	/**
	 * 获取唯一的工厂对象
	 * 
	 * @return 工厂对象
	 */
	public static DbAdapterFactory getInstance() {
		return instance;
	}

	/**
	 * 默认构造函数
	 * 
	 */
	protected DbAdapterFactory() {
		try {
			String path=DB_ADAPTER_OVVERID_PATH;
			Resource is=new ClassPathResource(path);
			// A root-level file replaces the packaged one entirely instead of adding to it.
			if(!is.exists()){
				path=DB_ADAPTER_DEFAULT_PATH;
				is=new ClassPathResource(path);
			}
			if (is != null) {
				if(logger.isInfoEnabled()){
					logger.info("解析配置文件:"+path);
				}
				ListableBeanFactory bf	= new XmlBeanFactory(is);
				String [] rdbmsNames=bf.getBeanNamesForType(DBAdapter.class);
					rdbms = new HashMap(rdbmsNames.length);
					for(int i=0;i<rdbmsNames.length;i++){
						// Stored under the bean name, which is the same form of name that
						// getDBAdapter builds from product names.
						DBAdapter adapter =(DBAdapter)bf.getBean(rdbmsNames[i]);
						rdbms.put(rdbmsNames[i], adapter);
					}
			} else {
				logger.warn("没有找到配置文件[adapter.xml]");
			}
		} catch (Exception e) {
			logger.error("配置文件出错", e);
			// After any parse failure the map is empty, so every lookup ends in a plain DBAdapter.
			rdbms = new HashMap();
		}
	}
	public DBAdapter getDBAdapter(DataSource ds){
		
		// Only the first lookup per DataSource that reads its metadata opens a connection; later
		// lookups are served from the cache.
		if(adapterMap.containsKey(ds)){
			return (DBAdapter)adapterMap.get(ds);
		}else{
			DBAdapter adapter =null;
			Connection con=null;
			try{
				con =DataSourceUtils.getConnection(ds);
				if(con!=null){
					DatabaseMetaData dbmd=con.getMetaData();
					if(dbmd!=null){
						String dbName= dbmd.getDatabaseProductName();
						// Examples: "DB2/LINUX" becomes DB2Adapter, "Adaptive Server Enterprise"
						// becomes SybaseAdapter, and "Microsoft SQL Server" becomes MS-SQLAdapter.
						// Any other name is used unchanged, so "Oracle" becomes OracleAdapter.
						if(dbName!=null&&dbName.startsWith("DB2/")){
							dbName="DB2";
						}else if(dbName!=null&&dbName.startsWith("Adaptive")){
							dbName="Sybase";
						}else if(dbName!=null&&dbName.startsWith("Microsoft")){
							dbName="MS-SQL";
						}
						if(dbName!=null){
							dbName=dbName+"Adapter";
							adapter = (DBAdapter)rdbms.get(dbName);
						}
					}else{
						logger.warn("无法获取元数据");
					}
				}else{
					logger.error("无法获取数据库连接");
				}
			}catch(Exception e){
				logger.error("获取数据库Adapter失败",e);
				adapter =null;
				// Not kept: the next lookup inspects the data source again
				return new DBAdapter();
			}finally{
				if(con!=null){
					// Released through Spring, so a connection bound to a running transaction is
					// not closed here.
					DataSourceUtils.releaseConnection(con,ds);
				}
			}
			// Fallbacks for an unknown database are cached too.
			if(adapter==null){
				adapter=new DBAdapter();
			}
			adapterMap.put(ds,adapter);
			return adapter;
		}
	}
}
