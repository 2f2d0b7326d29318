package net.privatra.commons.exception.handle;

import java.util.Map;

/**
 * <b>for RunException.</b><br/>
 * 外界使用这个类来获取Exception<br/>
 *
 */
public class ExceptionInfo{
    /**
     * Key suffixes: code "002" is looked up as "002.errdesc", "002.erraction", "002.errcause" and
     * "002.errcode".
     */
    static String ERR_DESC = ".errdesc";

    static String ERR_ACTION = ".erraction";

    static String ERR_CAUSE = ".errcause";

    static String ERR_CODE = ".errcode";
    
    /**
     * Returned when a key is missing or its value is null.
     */
    private static String DEF_VAL = "无信息";
    
    private Map props;

    /**
     * @param props 属性键值表
     */
    public ExceptionInfo(Map props){
        // The map is kept by reference, not copied, so later changes to it show in lookups.
        this.props = props;
    }

    /**
     * 这里可以定制获取key一次匹配的一个内容 缺省值为:无信息
     * 
     * @param key 属性文件键
     * @return 只定制的错误描述 String
     */
    public String getProperty(String key) {
        return getProperty(key, ExceptionInfo.DEF_VAL);
    }

    /**
     * getProperty
     * 
     * @param key 参数
     * @param defval 参数
     * @return String 返回类型
     */
    public String getProperty(String key, String defval) {
        // A value that is not a String fails with ClassCastException here.
        return props.get(key) == null?defval:(String) props.get(key);
    }

    /**
     * 按前缀加键获取内容，缺省值为defval
     * 
     * @param prefix 参数
     * @param key 参数
     * @param defval 参数
     * @return String 返回类型
     */
    public String getProperty(String prefix, String key, String defval) {
        // Prefix and key are joined with no separator: ("sql.", "1") reads "sql.1".
        return props.get(prefix + key) == null ? defval : (String) props.get(prefix + key);
    }

    /**
     * 缺省值为:无信息
     * 
     * @param key 参数
     * @return String 返回类型
     */
    public String getErrDesc(String key) {
        return getErrDesc(key, ExceptionInfo.DEF_VAL);
    }

    /**
     * 获取关键字的错误描述
     * 
     * @param key 参数
     * @param defval 参数
     * @return String 返回类型
     */
    public String getErrDesc(String key, String defval) {
        // A null key is joined as the text "null", giving "null.errdesc".
        return props.get(key + ExceptionInfo.ERR_DESC) == null ? defval : (String) props.get(key + ExceptionInfo.ERR_DESC);
    }

    /**
     * 缺省值为:无信息
     * 
     * @param key 参数
     * @return String 返回类型
     */
    public String getErrCode(String key) {
        return getErrCode(key, ExceptionInfo.DEF_VAL);
    }

    /**
     * 获取关键字的错误代码
     * 
     * @param key 参数
     * @param defval 参数
     * @return String 返回类型
     */
    public String getErrCode(String key, String defval) {
        return props.get(key + ExceptionInfo.ERR_CODE) == null ? defval : (String) props.get(key + ExceptionInfo.ERR_CODE);
    }

    /**
     * 缺省值为:无信息
     * 
     * @param key 参数
     * @return String 返回类型
     */
    public String getErrCause(String key) {
        return getErrCause(key, ExceptionInfo.DEF_VAL);
    }

    /**
     * 获取关键字的错误原因
     * 
     * @param key 参数
     * @param defval 参数
     * @return String 返回类型
     */
    public String getErrCause(String key, String defval) {
        return props.get(key + ExceptionInfo.ERR_CAUSE) == null ? defval : (String) props.get(key + ExceptionInfo.ERR_CAUSE);
    }

    /**
     * 缺省值为:无信息
     * 
     * @param key 参数
     * @return String 返回类型
     */
    public String getErrAction(String key) {
        return getErrAction(key, ExceptionInfo.DEF_VAL);
    }

    /**
     * getErrAction
     * 
     * @param key 参数
     * @param defval 参数
     * @return String 返回类型
     */
    public String getErrAction(String key, String defval) {
        return props.get(key + ExceptionInfo.ERR_ACTION) == null ? defval : (String) props.get(key + ExceptionInfo.ERR_ACTION);
    }
}
