/*
 * Loads dictionary definitions from XML with Commons Digester, compiles two SQL queries per
 * dictionary (all key/value rows, and one value by key), and serves lookups through a CacheService
 * where each dictionary has its own cache region inside one shared group. Setup is lazy: the first
 * lookup goes through useDictProp, which runs init (parse definitions, build queries, preload
 * early-init dictionaries) and then loads the requested dictionary into its region if initMap does
 * not mark it loaded. Expired regions or entries fall back to the database and refill the cache.
 * The typed getters convert the looked-up value, and a missing key gives null, false or zero.
 */
package net.privatra.waf.ext.service.dict;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import net.privatra.commons.cache.ExpiredCacheException;
import net.privatra.commons.cache.ExpiredObjectException;
import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.object.MappingSqlQuery;
import net.privatra.commons.jdbc.object.SqlQuery;
import org.codehaus.plexus.util.SelectorUtils;
import net.privatra.waf.ext.service.cache.CacheService;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.WebApplicationContext;

public class DictServiceSupport implements DictService, InitializingBean, ApplicationContextAware {
    private static Log logger = LogFactory.getLog(DictServiceSupport.class);

    /**
     * Read once at class load; transform uses it to turn slashes into the platform form, and
     * loadDictXML uses it to build the scan root path.
     */
    public static String FILE_SEPARATOR = System.getProperty("file.separator");

    //this internal class is inited from data source ,for split the row from the data
    protected class KeyValue {
        /**
         * One row of the full-dictionary query, with column 1 as key and column 2 as value;
         * queryAll copies these pairs into a map.
         */
        protected Object key = null;
        protected Object value = null;
    }

    //this internal class is all the data query #use
    protected class DictQuery extends MappingSqlQuery {

        /**
         * Runs a dictionary's keyValueSchema SQL with no parameters and maps each row to a
         * KeyValue.
         */
        protected DictQuery(DataSource ds, String sql) {
            super(ds, sql);
        }

        /**
         * Columns are read by position, so the SQL must select the key first and the value second;
         * any further columns are ignored.
         */
        protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
            KeyValue object = new KeyValue();
            object.key = rs.getObject(1);
            object.value = rs.getObject(2);
            return object;
        }
    }

    //this internal class is someone record query #use
    protected class DictDetail extends MappingSqlQuery {

        /**
         * Runs a dictionary's value SQL for one key; query() binds the key as the only parameter.
         */
        protected DictDetail(DataSource ds, String sql) {
            super(ds, sql);
            // Exactly one parameter is declared, matching the single-element array passed in
            // query(), so the SQL must hold one placeholder.
            this.declareParameter(new SqlParameter(Types.OTHER));
        }

        protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
            // Only the first column is returned; query() then keeps only the first row.
            return rs.getObject(1);
        }
    }

    /**
     * Directory, relative to the web root or working directory, that is scanned recursively for
     * dictionary XML files.
     */
    private String dir = null;//dir for digester
    /**
     * Comma-split path patterns tested against each scanned file's path relative to the scan root;
     * null means no filtering.
     */
    private String[] includesA = null;
    private String[] excludesA = null;
    private String cacheGroup = "dict";
    private DataSource dataSource = null;//数据源
    private CacheService cacheService = null;//缓存服务,缓存是按字典组织的,每个字典一个缓存区
    /**
     * Becomes true only when every step of init completes without an exception escaping; destroy
     * resets it so the next lookup runs init again.
     */
    protected boolean isInitialized = false;

    private String[] configFiles = null;//config file 's name for digester
    /**
     * Replaced wholesale by loadConfiguration; the query builders and initData all iterate its
     * values.
     */
    private Map dictMap = new HashMap();//store dictionary attribute by dictionary name:dictionary name is the key
    private Map sqlMap = new HashMap();//store the query objects for full capacity dictionaries query
    private Map detailMap = new HashMap();//store the query objects for single record query
    /**
     * Synchronized because useDictProp reads it outside the per-dictionary lock that initDict and
     * destroyDict hold while writing it.
     */
    private Map initMap = Collections.synchronizedMap(new HashMap());//mark if the dictionary has been inited from data source
    private ApplicationContext applicationContext = null;

    /**
     * 要加载的数据字典定义配置文件的目录.
     *
     * @param dir 字典定义配置文件的存储相对目录
     */
    public void setDir(String dir) {
        // One leading slash is dropped because the value is later appended after the root path
        // plus a separator; for example "/conf/dict" becomes "conf/dict", or "conf\dict" on
        // Windows. The argument must not be null.
        if (dir.startsWith("/") || dir.startsWith("\\"))
            dir = dir.substring(1);
        this.dir = transform(dir);
    }

    /**
     * Rewrites the slash that is not the platform separator into the one that is; on a platform
     * whose separator is neither, the value is returned unchanged.
     */
    private String transform(String value) {
        if (FILE_SEPARATOR.equals("\\"))
            return value.replace('/', '\\');
        else if (FILE_SEPARATOR.equals("/"))
            return value.replace('\\', '/');
        else
            return value;
    }

    /**
     * Separators are converted before splitting so patterns match paths produced on this platform;
     * whitespace around commas stays inside the patterns, and null keeps the previous array.
     */
    public void setExcludes(String excludes) {
        if (excludes != null) {
            StringTokenizer st = new StringTokenizer(transform(excludes), ",");
            int index = 0;
            // The array is sized from countTokens before any token is consumed, so it fits
            // exactly; an empty string yields a zero-length array, which scanDir treats as no
            // filter.
            excludesA = new String[st.countTokens()];
            while (st.hasMoreTokens())
                excludesA[index++] = st.nextToken();
        }
    }

    /**
     * When includes are set, a file has to match at least one of them before excludes are even
     * checked.
     */
    public void setIncludes(String includes) {
        if (includes != null) {
            StringTokenizer st = new StringTokenizer(transform(includes), ",");
            int index = 0;
            includesA = new String[st.countTokens()];
            while (st.hasMoreTokens())
                includesA[index++] = st.nextToken();
        }
    }

    /**
     * A name never recorded counts as not loaded, so the first lookup triggers initDict.
     */
    protected boolean isInitDict(String dictName) {
        if (!initMap.containsKey(dictName))
            return false;
        return ((Boolean) initMap.get(dictName)).booleanValue();
    }

    protected void setInitDict(String dictName, boolean b) {
        // destroyDict records false here, so the next lookup reloads the dictionary from the
        // database.
        initMap.put(dictName, new Boolean(b));
    }

    /**
     * Synchronized with a flag recheck so concurrent first callers run setup once. Definitions
     * load first because the query builders iterate dictMap, and queries are built before initData
     * because loading uses sqlMap. Errors are logged, not thrown, and the flag stays false so a
     * later lookup retries.
     */
    private synchronized void init() {
        if (isInitialized) {
            return;
        }

        if (logger.isInfoEnabled())
            logger.info("DictServiceSupport#init start");

        try {
            loadConfiguration();
            initQueryObject();
            initDetailObject();

            initData();

            isInitialized = true;
            if (logger.isInfoEnabled())
                logger.info("DictServiceSupport#init finish");
        } catch (Throwable e) {
            logger.error("DictServiceSupport#init error", e);
        }
    }

    /**
     * Clears definitions and load marks; detailMap keeps its entries, and init overwrites them by
     * dictionary name when it runs again.
     */
    public synchronized void destroy() {
        if (logger.isInfoEnabled())
            logger.info("DictServiceSupport#destroy start");
        dictMap.clear();
        sqlMap.clear();
        initMap.clear();
        isInitialized = false;
        if (logger.isInfoEnabled())
            logger.info("DictServiceSupport#destroy finish");
    }

    private void loadConfiguration() {
        DictProps ps = this.loadDictXML();
        this.dictMap = ps.getDictMaps();
    }

    //初始化字典中哪些需要早初始的
    private void initData() {
        // Only dictionaries flagged earlyInit are loaded here; the others wait for their first
        // lookup, and a failure in one is logged inside initDict without stopping the loop.
        for (Iterator it = dictMap.values().iterator(); it.hasNext(); ) {
            DictProp prop = (DictProp) it.next();
            if (prop.isEarlyInit())
                this.initDict(prop.getDictName());
        }
    }

    //初始sql对象,用于全量数据查询
    private void initQueryObject() {
        // A dictionary whose SQL fails to compile is logged and gets no entry in sqlMap, while the
        // others still get theirs.
        for (Iterator it = dictMap.values().iterator(); it.hasNext(); ) {
            DictProp prop = (DictProp) it.next();
            try {
                if (logger.isInfoEnabled())
                    logger.info("Create queryer for dict [" + prop.getDictName() + "]");

                String sql = prop.getKeyValueSchema();
                DictQuery query = new DictQuery(this.getDataSource(), sql);
                query.compile();
                sqlMap.put(prop.getDictName(), query);
            } catch (Throwable e) {
                logger.error(
                        "Create queryer for dict [" + prop.getDictName() + "]error", e);
            }
        }
    }

    //初始单行sql对象,用于单记录查询
    private void initDetailObject() {
        for (Iterator it = dictMap.values().iterator(); it.hasNext(); ) {
            DictProp prop = (DictProp) it.next();
            try {
                if (logger.isInfoEnabled())
                    logger.info("Create detailer for dict [" + prop.getDictName() + "]");

                // The value SQL is compiled against a DictDetail that declares one parameter, so
                // it has to take exactly one key.
                String sql = prop.getValueSchema();
                DictDetail detail = new DictDetail(this.getDataSource(), sql);
                detail.compile();
                detailMap.put(prop.getDictName(), detail);
            } catch (Throwable e) {
                logger.error(
                        "Create detail for dict [" + prop.getDictName() + "]error", e);
            }
        }

    }

    //从配置文件中解析字典定义
    private DictProps loadDictXML() {
        // Reads configFiles through the application context first, then the XML files found under
        // dir; one Digester and one DictProps are shared, so definitions from every source
        // accumulate in the same object.
        DictProps configuration = new DictProps();

        Digester digester = new Digester();

        // Each dictionaries/dict element creates a DictProp, hands it to the object below it on
        // the stack via addDictProp, and its child elements fill the properties of the same name.
        digester.addObjectCreate("dictionaries/dict", DictProp.class);
        digester.addSetNext("dictionaries/dict", "addDictProp");
        digester.addBeanPropertySetter("dictionaries/dict/dictName", "dictName");
        digester.addBeanPropertySetter("dictionaries/dict/tableName", "tableName");
        digester.addBeanPropertySetter("dictionaries/dict/keyColName", "keyColName");
        digester.addBeanPropertySetter("dictionaries/dict/valueColName", "valueColName");
        digester.addBeanPropertySetter("dictionaries/dict/cacheName", "cacheName");
        digester.addBeanPropertySetter("dictionaries/dict/earlyInit", "earlyInit");
        digester.addBeanPropertySetter("dictionaries/dict/keyValueSchema", "keyValueSchema");

        String cf = null;

        if (configFiles != null)
            for (int i = 0; i < configFiles.length; i++) {
                cf = configFiles[i];


                if (logger.isInfoEnabled())
                    logger.info("Load [" + cf + "] start");

                InputStream in = null;
                try {
                    in = applicationContext.getResource(cf).getInputStream();
                    if (in != null) {
                        // The shared DictProps is pushed before each parse so it is the object
                        // addSetNext passes every new DictProp to.
                        digester.push(configuration);
                        digester.parse(in);
                    }

                    if (logger.isInfoEnabled())
                        logger.info("Load [" + cf + "] finish");
                } catch (Throwable e) {
                    // A file that cannot be opened or parsed is logged and the loop moves on to
                    // the next one.
                    logger.error("Load [" + cf + "] error", e);
                } finally {
                    if (in != null)
                        try {
                            in.close();
                        } catch (Throwable e1) {
                        }
                }
            }

        logger.debug("dir:" + dir);
        // With a blank dir only configFiles are used.
        if (dir == null || dir.trim().equals(""))
            return configuration;

        String p = "";
        // In a servlet container the root is the real path of the web application; otherwise it is
        // the working directory. For a working directory "/app", the trailing separator is
        // stripped and the root becomes "/app".
        if (applicationContext instanceof WebApplicationContext) {
            WebApplicationContext wc = (WebApplicationContext) applicationContext;
            p = wc.getServletContext().getRealPath("/");
        } else
            p = new File("").getAbsolutePath() + File.separatorChar;

        if (p.endsWith("/") || p.endsWith("\\"))
            p = p.substring(0, p.length() - 1);

        // The trailing separator matters: scanDir cuts root_dir.length() characters off each
        // absolute path, so "/app/conf/dict/sub/a.xml" becomes "sub/a.xml" with no leading
        // separator.
        p = p + FILE_SEPARATOR + dir + FILE_SEPARATOR;


        List fileList = new ArrayList();
        File rootDir = new File(p);
        if (!rootDir.exists())
            logger.warn("Directory not found[" + p + "]");
        else {
            if (!rootDir.isDirectory())
                logger.warn("It's not directory[" + p + "]");
            else {
                // Files are parsed in scan order, depth-first, with each directory's files ahead
                // of its subdirectories' files.
                scanDir(rootDir, fileList, p);
                for (int i = 0; i < fileList.size(); i++) {
                    File file = (File) fileList.get(i);
                    if (logger.isInfoEnabled())
                        logger.info("Load [" + file.getAbsolutePath() + "] start");

                    InputStream in = null;
                    try {
                        in = new FileInputStream(file);
                        digester.push(configuration);
                        digester.parse(in);

                        if (logger.isInfoEnabled())
                            logger.info("Load [" + file.getAbsolutePath() + "] finish");
                    } catch (Throwable e) {
                        logger.error(
                                "Load [" + file.getAbsolutePath() + "] error",
                                e);
                    } finally {
                        if (in != null)
                            try {
                                in.close();
                            } catch (Throwable e1) {
                            }
                    }
                }
            }
        }
        return configuration;
    }

    private void scanDir(File dir, List l, String root_dir) {
        File[] sources = dir.listFiles();
        // listFiles returns null if dir can't be read, which is passed over.
        if (sources == null)
            return;
        List targets = new ArrayList(sources.length);
        boolean isInclude;
        for (int i = 0; i < sources.length; i++) {
            // Entries that vanish between listing and checking, and entries that are neither
            // directory nor file, are skipped.
            if (!sources[i].exists())
                continue;
            if (sources[i].isDirectory()) {
                targets.add(sources[i]);
                continue;
            }
            if (!sources[i].isFile())
                continue;
            isInclude = true;
            String tmp = sources[i].getAbsolutePath().substring(root_dir.length());
            if (includesA != null && includesA.length > 0) {
                isInclude = false;
                for (int x = 0; x < includesA.length; x++)
                    if (SelectorUtils.matchPath(includesA[x], tmp, false)) {
                        isInclude = true;
                        break;
                    }
            }
            if (isInclude && excludesA != null && excludesA.length > 0)
                for (int x = 0; x < excludesA.length; x++) {
                    if (SelectorUtils.matchPath(excludesA[x], tmp, false)) {
                        isInclude = false;
                        break;
                    }
                }
            if (isInclude)
                l.add(sources[i]);
        }
        for (int i = 0; i < targets.size(); i++)
            scanDir((File) targets.get(i), l, root_dir);
    }


    //初始化一个字典,它对应一个缓存区
    private void initDict(String dictName) {
        // An undefined name throws. The lock on the DictProp serializes loading and clearing of
        // one dictionary while leaving others free, and the recheck inside the lock lets a caller
        // that lost the race return without querying again. Failures are logged, and the mark
        // stays false so a later lookup retries.
        DictProp prop = (DictProp) dictMap.get(dictName);
        if (prop == null)
            throw new BaseRuntimeException(
                    "未定义的字典[" + dictName + "]");


        synchronized (prop) {
            try {
                if (isInitDict(dictName))//已经被初始化了
                    return;
                if (logger.isInfoEnabled())
                    logger.info("Get data for dict [" + dictName + "] start");

                String cacheName = prop.getCacheName();
                Map map = this.queryAll(dictName);
                this.getCacheService().addItems(cacheGroup, cacheName, map);

                // Marked loaded only after addItems succeeds, so a failed query or cache write
                // leaves the dictionary to be retried.
                setInitDict(prop.getDictName(), true);

                if (logger.isInfoEnabled())
                    logger.info("Get data for dict [" + dictName + "] finish");
            } catch (Throwable e) {
                logger.error("Get data for dict [" + dictName + "] error", e);
            }
        }
    }

    /**
     * Only drops the cached region; the data is queried again lazily on the next lookup through
     * useDictProp.
     */
    public void refreshDict(String dict) {
        destroyDict(dict);
    }

    //从缓存中清除一个字典
    public void destroyDict(String dict) {
        // An undefined name is ignored here, whereas initDict throws; the same DictProp lock keeps
        // clearing from interleaving with a load.
        DictProp prop = (DictProp) dictMap.get(dict);
        if (prop == null)
            return;
        synchronized (prop) {
            try {
                if (logger.isInfoEnabled())
                    logger.info("Refresh dict [" + dict + "] start");
                String cacheName = prop.getCacheName();

                getCacheService().clear(cacheGroup, cacheName);
                setInitDict(prop.getDictName(), false);

                if (logger.isInfoEnabled())
                    logger.info("Refresh dict [" + dict + "] finish");
            } catch (Throwable e) {
                logger.error("Refresh dict [" + dict + "] error", e);
            }
        }
    }

    /**
     * Every public lookup passes through here: first service setup, then the per-dictionary load.
     * An unknown name throws RuntimeException, and if initDict fails quietly the caller still
     * proceeds against a possibly empty cache region.
     */
    private DictProp useDictProp(String dictName) {
        if (!isInitialized) {
            this.init();
        }

        DictProp prop = (DictProp) dictMap.get(dictName);
        if (prop == null)
            throw new RuntimeException(
                    "未定义的字典[" + dictName + "]");

        if (!this.isInitDict(dictName))
            this.initDict(dictName);

        return prop;
    }

    /**
     * When the whole region has expired, the dictionary is dropped and a fresh map is read from
     * the database and returned without being cached; the next lookup reloads the region.
     */
    public Map getKeyValues(String dictName) {
        DictProp prop = useDictProp(dictName);

        String cacheName = prop.getCacheName();

        Map map = null;
        try {
            map = this.getCacheService().dump(this.cacheGroup, cacheName);
        } catch (ExpiredCacheException e1) {
            destroyDict(dictName);
            return this.queryAll(dictName);
        }

        return map;
    }

    /**
     * Looks in the cache first. An expired entry, or an expired region (which is also dropped), or
     * a plain miss leads to a single-key database query, and any non-null result is written back.
     * Null results are not cached, so an absent key queries the database on every call; a write
     * rejected with ExpiredCacheException is ignored and the value is still returned.
     */
    public Object getValueByKey(String dict, Object key) {
        DictProp prop = useDictProp(dict);

        String cacheName = prop.getCacheName();

        Object obj = null;
        boolean isNeedCacheInput = false;
        try {
            obj = getCacheService().get(this.cacheGroup, cacheName, key);
        } catch (ExpiredObjectException e1) {
            obj = null;
            isNeedCacheInput = true;
        } catch (ExpiredCacheException e) {
            this.destroyDict(dict);
            obj = null;
            isNeedCacheInput = true;
        }

        if (obj == null) {
            obj = query(dict, key);
            isNeedCacheInput = true;

        }

        if (isNeedCacheInput && obj != null) {
            try {
                getCacheService().put(this.cacheGroup, cacheName, key, obj);
            } catch (ExpiredCacheException e) {
            }
        }
        return obj;
    }

    /**
     * Bypasses the cache entirely; an empty result gives null, and with several rows only the
     * first row's first column is returned.
     */
    public Object query(String dictName, Object key) {
        DictDetail detail = (DictDetail) detailMap.get(dictName);

        List ls = detail.execute(new Object[]{key});
        if (ls.isEmpty())
            return null;
        return ls.get(0);
    }

    /**
     * Rows are copied in result order, so for a duplicated key the last row's value wins.
     */
    public Map queryAll(String dictName) {
        Map map = new HashMap();
        SqlQuery sql = (SqlQuery) sqlMap.get(dictName);

        List ls = sql.execute();

        KeyValue kv = null;

        for (Iterator it = ls.iterator(); it.hasNext(); ) {
            kv = (KeyValue) it.next();
            map.put(kv.key, kv.value);
        }
        return map;
    }

    public String getValueByKeyAsString(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return null;
        return obj.toString();
    }

    /**
     * A missing key gives false; text other than "true", in any case, also gives false rather than
     * an error.
     */
    public boolean getValueByKeyAsBool(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return false;

        if (obj instanceof Boolean)
            return ((Boolean) obj).booleanValue();

        try {
            return Boolean.valueOf(obj.toString()).booleanValue();
        } catch (Throwable t) {
            throw new BaseRuntimeException(
                    "类型转化出错:不是布尔类型," + obj, t);
        }
    }

    /**
     * Numbers are narrowed with byteValue, so 300 becomes 44 (300 - 256), while the text "300" is
     * parsed strictly and throws a BaseRuntimeException; a missing key gives 0.
     */
    public byte getValueByKeyAsByte(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return (byte) 0;
        if (obj instanceof Number)
            return ((Number) obj).byteValue();
        try {
            return Byte.parseByte(obj.toString());
        } catch (Throwable t) {
            throw new BaseRuntimeException("类型转化出错:不是数字类型," + obj, t);
        }
    }

    /**
     * Numbers narrow with shortValue, so 70000 becomes 4464 (70000 - 65536); non-numeric or
     * out-of-range text throws.
     */
    public short getValueByKeyAsShort(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return (short) 0;
        if (obj instanceof Number)
            return ((Number) obj).shortValue();
        try {
            return Short.parseShort(obj.toString());
        } catch (Throwable t) {
            throw new BaseRuntimeException("类型转化出错:不是数字类型," + obj, t);
        }
    }

    /**
     * A Double 3.9 truncates to 3, but the text "3.9" fails Integer.parseInt and is wrapped in a
     * BaseRuntimeException.
     */
    public int getValueByKeyAsInt(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return 0;
        if (obj instanceof Number)
            return ((Number) obj).intValue();
        try {
            return Integer.parseInt(obj.toString());
        } catch (Throwable t) {
            throw new BaseRuntimeException("类型转化出错:不是数字类型," + obj, t);
        }
    }

    /**
     * Any Number is widened or narrowed with floatValue; other values are parsed from their text.
     */
    public float getValueByKeyAsFloat(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return 0f;
        if (obj instanceof Number)
            return ((Number) obj).floatValue();
        try {
            return Float.parseFloat(obj.toString());
        } catch (Throwable t) {
            throw new BaseRuntimeException("类型转化出错:不是数字类型," + obj, t);
        }
    }

    /**
     * Same pattern as the float getter, with a missing key giving 0d.
     */
    public double getValueByKeyAsDouble(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return 0d;
        if (obj instanceof Number)
            return ((Number) obj).doubleValue();
        try {
            return Double.parseDouble(obj.toString());
        } catch (Throwable t) {
            throw new BaseRuntimeException("类型转化出错:不是数字类型," + obj, t);
        }
    }

    /**
     * Text such as "12.0" fails Long.parseLong and throws, although a Double 12.0 converts to 12.
     */
    public long getValueByKeyAsLong(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return 0L;
        if (obj instanceof Number)
            return ((Number) obj).longValue();
        try {
            return Long.parseLong(obj.toString());
        } catch (Throwable t) {
            throw new BaseRuntimeException("类型转化出错:不是数字类型," + obj, t);
        }
    }

    /**
     * A missing key gives zero; a BigDecimal is returned as it is, and any other value goes
     * through its text, so non-numeric text throws.
     */
    public BigDecimal getValueByKeyAsBigDecimal(String dict, Object key) {
        Object obj = getValueByKey(dict, key);
        if (obj == null)
            return new BigDecimal(0);
        if (obj instanceof BigDecimal)
            return (BigDecimal) obj;
        if (obj instanceof Number) {
            // Read from its text, so 0.1f gives 0.1 and a long keeps every digit.
            return new BigDecimal(obj.toString());
        }
        try {
            return new BigDecimal(obj.toString());
        } catch (Throwable t) {
            throw new BaseRuntimeException("类型转化出错:不是数字类型," + obj, t);
        }
    }

    public CacheService getCacheService() {
        return cacheService;
    }

    public String[] getConfigFiles() {
        return configFiles;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setCacheService(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    public void setConfigFiles(String[] configFiles) {
        this.configFiles = configFiles;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Spring calls this after injection; only dataSource and cacheService are required, and no
     * definitions are loaded here because loading waits for the first lookup.
     */
    public void afterPropertiesSet() throws Exception {
        if (this.getDataSource() == null)
            throw new RuntimeException("DictServiceSupport配置错误,属性dataSource不能为空");
        if (this.getCacheService() == null)
            throw new RuntimeException("DictServiceSupport配置错误,属性cacheService不能为空");
    }

    /**
     * The context resolves configFiles as resources and, when it is a web context, supplies the
     * web root used for dir.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public ApplicationContext getApplicationContext() {
        return this.applicationContext;
    }

    public String getCacheGroup() {
        return cacheGroup;
    }

    public void setCacheGroup(String cacheGroup) {
        this.cacheGroup = cacheGroup;
    }

    /*
     * (non-Javadoc)
     * @see net.privatra.waf.ext.service.dict.DictService#removeValueByKey(java.lang.String, java.lang.Object)
     */
    public void removeValueByKey(String dict, Object key) {
        // Goes through useDictProp first, so it may trigger setup and a full load before removing
        // the single entry; the next getValueByKey for that key queries the database again.
        DictProp prop = useDictProp(dict);
        String cacheName = prop.getCacheName();
        this.getCacheService().remove(this.cacheGroup, cacheName, key);
    }

}
