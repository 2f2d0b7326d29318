package net.privatra.waf.ext.service.code;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 根据codeName(一般对应表名) , key(主键值) , value(字段名)可获取到相应的value值.
 */
public interface CodeService
{
    /**
     * 关键字之间的通用分隔符.
     */
    public static final String KEY_DL = ":";

    /**
     * 取得相应的value对象值.
     * 
     * @param codeName
     *            :表名
     * @param key
     *            :key值
     * @param column
     *            :字段名
     * @return 对应的value对象值
     */
    public String getVByKeyCol(String codeName, Object key, Object column);

    /**
     * The column value as text.
     */
    public String getVByKeyColAsString(String codeName, Object key, Object column);

    /**
     * The raw column value, with no conversion.
     */
    public Object getVOByKeyCol(String codeName, Object key, Object column);

    /**
     * 取得某个字段对应的KeyV's值.
     * 
     * @param codeName
     * @param column
     * @return
     */
    public Map getKeyVsByCol(String codeName, Object column);

    /**
     * 取得某个主键对应的整行值.
     * 
     * @param codeName
     * @param key
     * @return
     */
    public Map getMapByKey(String codeName, Object key);

    /**
     * 取得所有的key键值,value-column值的 &lt;key,column&gt;.
     * 
     * @param codeName
     * @return
     */
    public Map getAll(String codeName);

    /**
     * 存放相应的对象到OurCodeService缓存中,key为其codeName为其键值,column为其字段名

     * @param cacheName
     *            :缓存对应的键值
     * @param object
     *            :需要缓存的对象
     * @throws Exception
     */
    public void store(String cacheName, Object key, Object object) throws Exception;

    /**
     * 删除此cacheName对应key的值.
     * 
     * @param cacheName
     * @param key
     */
    public void remove(String cacheName, Object key);
    
    
    /**
     * 初始化指定代码表;
     * @param codeName
     */
    public void initCode(String codeName);
    
    /**
     * 销毁指定代码表;
     * @param codeName
     */
    public void destroyCode(String codeName);
    
    

    /**
     * The typed getters below convert the raw column value and fail with a runtime exception when
     * it is of the wrong type.
     */
    public BigDecimal getVByKeyColAsBigDecimal(String codename, Object key, Object column);

    public boolean getVByKeyColAsBool(String codename, Object key, Object column);

    public byte getVByKeyColAsByte(String codename, Object key, Object column);

    public double getVByKeyColAsDouble(String codename, Object key, Object column);

    public float getVByKeyColAsFloat(String codename, Object key, Object column);

    public int getVByKeyColAsInt(String codename, Object key, Object column);

    public long getVByKeyColAsLong(String codename, Object key, Object column);

    public short getVByKeyColAsShort(String codename, Object key, Object column);

    
}
