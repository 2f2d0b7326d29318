/*
 * Serves lookup tables ("codes") that are read from a database and held in CacheService caches
 * named after each table under configName. init loads the Table descriptions from dbMapService
 * into codeMap and preloads the tables marked for early loading. Other tables load on first read
 * through useTable. Reads flow from the typed getters through getVOByKeyCol, getMapByKey and
 * getAll. getAll dumps the cache and, when the dump yields null or the cache has expired, rereads
 * the table with queryMap and refills it. Each table is held as a map from first-column value to a
 * row map of column name to value.
 */
package net.privatra.waf.ext.service.code;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.cache.ExpiredCacheException;
import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.waf.ext.service.cache.CacheService;
import net.privatra.waf.ext.service.dbmap.DBMapService;
import net.privatra.waf.ext.service.dbmap.Table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 代码服务管理的支持类。
 */
public class CodeServiceSupport implements CodeService,InitializingBean {

	/** Log. */
	private static final Log log = LogFactory.getLog(CodeServiceSupport.class);
	/**
	 * All four fields are injected. afterPropertiesSet requires every one except configName, which
	 * defaults to "code".
	 */
	private CacheService cacheService;
	private String configName="code";
	private DBMapService dbMapService;
	private DataSource ds;
	/**
	 * Read by every public reader so that the first one runs init; init sets it only after both
	 * loading steps succeed.
	 */
	private boolean isInitialized = false;
	/**
	 * Table descriptions keyed by code name. initCode, destroyCode and isInitDict look tables up
	 * here by the name they are given.
	 */
	private HashMap codeMap = new HashMap();

	
	/**
	 * Only checks dependencies and loads nothing, so database access waits for the first reader.
	 */
	public void afterPropertiesSet() throws Exception {
        if (this.getCacheService() == null) {
            throw new RuntimeException("CodeServiceSupport配置错误，属性cacheService不能为空");
        }
        if (this.getDbMapService() == null) {
            throw new RuntimeException("CodeServiceSupport配置错误，属性dbMapService不能为空");
        }
        if (this.getDs() == null) {
            throw new RuntimeException("CodeServiceSupport配置错误，属性ds不能为空");
        }
	}

	
	public void destroy() {
		// Clearing isInitialized makes the next reader call init, which assigns codeMap again from
		// dbMapService.
		codeMap.clear();
		codeMap = null;
		isInitialized = false;
		if (log.isDebugEnabled())
			log.debug("destroy OurCodeService");
	}
	
	
	public void destroyCode(String codeName) {
		Table table = (Table) codeMap.get(codeName);
		if(table==null)
			throw new RuntimeException("没有找到该表对应的表模式,code=["+codeName+"]");
		
		// Empties the cache but keeps it. Marking the table uninitialised makes the next useTable
		// reload it.
		cacheService.clear(configName,table.getName());
		table.setInit(false);
	}


	public Map getAll(String codename) {
		Map cacheMap = null;
		if (!isInitialized)
			init();
		
		// useTable throws for an unknown code and loads the table if it is not yet loaded, so the
		// dump below normally finds data.
		Table table=useTable(codename);
		String cacheName=table.getName();
		
		log.debug("_________" + configName + cacheName);
		try {
			cacheMap = cacheService.dump(configName, cacheName);
		} catch (ExpiredCacheException e) {
			cacheMap = null;
			cacheService.deleteCache(configName, cacheName);
		}
		if (cacheMap == null) {
			// The cache's configured size is used as the row limit; e.g. a size of 100 reads at
			// most 100 rows.
			int maxNumElements = cacheService.getSize(configName, cacheName);
			String keyValueSchema=table.getKeyValueSchema();
			cacheMap = queryMap(keyValueSchema, maxNumElements);
			try {
				cacheService.addItems(configName, cacheName, cacheMap);
			} catch (ExpiredCacheException e) {
			}
		}
		return cacheMap;
	}
	public CacheService getCacheService() {
		return cacheService;
	}

	public String getConfigName() {
		return configName;
	}

	public DBMapService getDbMapService() {
		return dbMapService;
	}

	/** @return javax.sql.DataSource. */
	public DataSource getDs() {
		return ds;
	}

	/**
	 * 用于取得相应的codeName下的key-column的Map集合.
	 * 
	 * @param codeName
	 * @param column
	 * @return key-value的Map集合
	 */
	public Map getKeyVsByCol(String codeName, Object column) {
		
		if (!isInitialized)
			init();
		Map map = getAll(codeName);
		// Turns each row into a single column value, e.g. {"1":{NAME:"A"}} with column NAME gives
		// {"1":"A"}. A row without that column maps to null.
		Iterator itor = map.keySet().iterator();
		Map data = null;
		Map newMap = new HashMap();
		Object key = null;
		while (itor.hasNext()) {
			key = itor.next();
			data = (Map) map.get(key);
			newMap.put(key, data.get(column));
		}
		return newMap;
	}
	
	/**
	 * 用于取得相应的codeName-key下的Map集合.
	 * 
	 * @param codeName
	 * @param key
	 * @return 对应的Map集合
	 */
	public Map getMapByKey(String codename, Object key) {
		
		if (!isInitialized)
			init();
		Map mapAll = getAll(codename);
		// The key must match the string form of the first column, since queryMap stores keys with
		// getString; an Integer key finds nothing.
		Map map = (Map) mapAll.get(key);
		return map;
	}

	/**
	 * 获取相应的codeName-key下column对应的值.
	 * 
	 * @param codeName
	 * @param key
	 * @param column
	 * @return String 列值为字符串的对应内容
	 */
	public String getVByKeyCol(String codeName, Object key, Object column) {
		return getVByKeyColAsString(codeName, key, column);
	}
	
	
	public BigDecimal getVByKeyColAsBigDecimal(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		// Read from its text, so 0.1 stays 0.1 and a long keeps every digit.
		if (o instanceof BigDecimal)
			return (BigDecimal) o;
		if (o instanceof Number) {
			// Converts via the decimal string, e.g. a Double 0.1 becomes 0.1 and not the binary
			// expansion that new BigDecimal(double) would give.
			return new BigDecimal(o.toString());
		}
		throw new RuntimeException("类型转化出错:不是数字类型");
	}
	
	public boolean getVByKeyColAsBool(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		throw new RuntimeException("类型转化出错:不是布尔类型");
	}
	
	public byte getVByKeyColAsByte(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		if (o instanceof Number) {
			// Narrowing keeps only the low bits, e.g. a Long 300 gives 44 (300 - 256). A null or
			// non-numeric value fails the instanceof test and throws.
			return ((Number) o).byteValue();
		}
		throw new RuntimeException("类型转化出错:不是数字类型");
	}
	
	public double getVByKeyColAsDouble(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		throw new RuntimeException("类型转化出错:不是数字类型");
	}
	
	public float getVByKeyColAsFloat(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		if (o instanceof Number) {
			return ((Number) o).floatValue();
		}
		throw new RuntimeException("类型转化出错:不是数字类型");
	}
	
	public int getVByKeyColAsInt(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		throw new RuntimeException("类型转化出错:不是数字类型");
	}
	
	public long getVByKeyColAsLong(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		throw new RuntimeException("类型转化出错:不是数字类型");
	}
	
	public short getVByKeyColAsShort(String codename, Object key, Object column) {
		Object o=this.getVOByKeyCol(codename,key,column);
		if (o instanceof Number) {
			return ((Number) o).shortValue();
		}
		throw new RuntimeException("类型转化出错:不是数字类型");
	}
	
	public String getVByKeyColAsString(String codeName, Object key, Object column) {
		Object o=this.getVOByKeyCol(codeName,key,column);
        // A missing row or column yields the four-letter text "null", not a Java null.
        if(o==null)
            return "null";
        else
            return o.toString();
	}
	
	public Object getVOByKeyCol(String codeName, Object key, Object column) {
		Map map=this.getMapByKey(codeName,key);
		if(map==null)
			return null;
		// getMapByKey is called a second time here, so the row is fetched from the cache again
		// rather than reusing map.
		return this.getMapByKey(codeName, key).get(column);
	}

	/** 代码服务的初始化. */
	public void init() throws RuntimeException {
		
		
		log.debug("init OurCodeService");
		try {
			
			// A failure is logged and leaves isInitialized unset, so the next reader tries again.
			codeMap = (HashMap) dbMapService.getTablesHash();

			// initCodes must run after codeMap is assigned, because it walks codeMap's values.
			initCodes();

			isInitialized = true;
		} catch (Throwable e) {
			log.error("error init CodeServiceSupport" + e);

		}
		log.debug("finish init OurCodeService");
		
	}

	
	public void initCode(String codeName) {
		log.debug("初始化code:"+codeName+"开始");
		Table table = (Table) codeMap.get(codeName);
		if(table==null)
			throw new RuntimeException("没有找到该表对应的表模式,code=["+codeName+"]");
		
		String cacheName=table.getName();

		int maxNumElements = cacheService.getSize(configName, cacheName);
		String keyValueSchema=table.getKeyValueSchema();
		// The query text comes from the table's key-value schema; its first column becomes the row
		// key.
		Map map = queryMap(keyValueSchema, maxNumElements);
		log.debug("CONFIG_NAME=" + configName+",cacheName=" + cacheName);
		log.debug(map);
		try {
			cacheService.addItems(configName, cacheName, map);
		} catch (ExpiredCacheException e) {
			log.debug("缓存已经过期"+e);
		}
		/* 把内容装载进缓存后，需要设定状态 */
		table.setInit(true);
		log.debug("初始化code:"+codeName+"完成");
	}
	
	
	private void initCodes(){
		Iterator values = codeMap.values().iterator();
		while (values.hasNext()) {
			Table t=(Table)values.next();
			if(t.isEarlyInit())
			{
				// Passes t.getName() to initCode, which looks it up again in codeMap, so this
				// finds the table only when its codeMap key equals its name.
				this.initCode(t.getName());
			}
		}
		
	}

	
	public boolean isInitDict(String codeName)
	{
		Table table = (Table) codeMap.get(codeName);
		if(table==null)
			throw new RuntimeException("没有找到该表对应的表模式,code=["+codeName+"]");
		// Reports the load flag only; it does not trigger loading.
		return  table.isInit();
	}
	
	
	

	/**
	 * 根据指定sql读入指定表到一个HashMap
	 * @param sql
	 *            select语句，开始pk-col必须为第一列
	 * @param maxnum
	 *            最多读入的行数，小于0表示不限
	 * @return 以第一列为键、其余列组成的Map为值的HashMap
	 */
	public Map queryMap(String sql, int maxnum) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		ResultSetMetaData resultsetmetadata = null;
		Map map=new HashMap();
		try {
			conn = ds.getConnection();
			log.debug("in queryMap sql="+sql);
			// Read-only mode is a hint to the driver; the connection is closed in the finally
			// block below.
			conn.setReadOnly(true);
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);
			resultsetmetadata = rset.getMetaData();
			int cnt = resultsetmetadata.getColumnCount();
			// A query with no columns throws here, which is rethrown below.
			String colNames[] = new String[cnt - 1];
			for (int i = 2; i <= cnt; i++) {
				// Columns 2..cnt are named by index offset 2, e.g. for SELECT ID, NAME, CODE,
				// colNames is {NAME, CODE}.
				colNames[i - 2] = resultsetmetadata.getColumnName(i);
			}
			
			Map pkHash = null;
			String pk=null;
			int i = 0;
			// rset.next() runs before the limit check, so the cursor moves one row past the last
			// row read; a maxnum of 0 reads no rows.
			while (rset.next() && (maxnum < 0 || i < maxnum)) {
				pk = rset.getString(1);
				pkHash = new HashMap();
				for (int n = 2; n <= cnt; n++) {
					Object o = rset.getObject(n);
					String colName = colNames[n - 2];
					if (o != null) {
						pkHash.put(colName, o);
					} else {
						// SQL NULL is stored as "" so every row map holds each column name; e.g.
						// (1, "x", NULL) gives {"1":{NAME:"x", CODE:""}}.
						pkHash.put(colName, "");
					}
				}
				// Rows whose first column repeats replace the earlier row, so the map can hold
				// fewer entries than were read.
				map.put(pk, pkHash);
				i++;
			}
		} catch (Throwable se) {
			log.error("error in queryMap ,sql="+sql);
			log.error(se);
			// An empty map would be cached as the table's rows
			throw new BaseRuntimeException("error in queryMap ,sql="+sql, se);
		} finally {
			// Closes in reverse order of opening; a failure to close one resource is ignored and
			// does not stop the next close.
			try {
				if (rset != null)
					rset.close();
			} catch (SQLException e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
			}
		}
		
		return map;
	}

	public void remove(String cacheName, Object key) {
		
		// Takes the cache name directly, not a code name, and does not consult codeMap.
		cacheService.remove(configName, cacheName, key);
	}

	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}    

	public void setDbMapService(DBMapService dbMapService) {
		this.dbMapService = dbMapService;
	}

	public void setDs(DataSource ds) {
		this.ds = ds;
	}

	public void store(String cacheName, Object key, Object object) throws Exception {
		// Only HashMap is accepted, the row shape that queryMap builds, so later readers can cast
		// the stored value to Map.
		if (!(object instanceof HashMap))
			throw new Exception("更新到缓存中的对象类型不正确！");
		cacheService.put(configName, cacheName, key, object);
	}

    /**
     * 取得codeName对应的表模式，尚未装载时先装载进缓存.
     * @param codeName
     * @return 对应的表模式
     */
    private Table useTable(String codeName) {
        Table table = (Table) codeMap.get(codeName);
        if(table==null)
            throw new RuntimeException("没有找到该表对应的表模式,code=["+codeName+"]");
        
        if(!table.isInit())
        {
            // Locking on the table lets different tables load in parallel. The second check stops
            // a thread that waited here from loading a table another thread has just finished.
            synchronized(table)
            {
                if(!table.isInit())
                    initCode(table.getName());
            }
            
        }
        return table;
    }
}
