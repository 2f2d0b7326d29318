/*
 * Loads error-text properties into a fresh HashMap that callers wrap in ExceptionInfo. The three
 * configure overloads differ only in source: the default resource name, a caller-given file name,
 * or an open stream, each copied from what Configurator.readPropertyFile returns. Only the stream
 * overload checks that result for null.
 */
package net.privatra.commons.exception.handle;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.privatra.commons.exception.BaseRuntimeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>for RunException.</b>获取异常配置属性文件
 * 
 * 
 */
public class ExceptionConfigurator {

    /**
     * Default resource name, also returned by getResPath.
     */
    private static String RES_LOC = "exceptions.properties";
    
    public static Log log = LogFactory.getLog(ExceptionConfigurator.class);

    private static boolean inited = false;

    /**
     * 采用默认的存储属性资源文件的地址<br/>
     * 
     * @return Map
     */
    public static Map configure() {
        Map props = new HashMap();
        props.putAll(Configurator.readPropertyFile(RES_LOC));
        return props;
    }

    /**
     * 采用传入的文件名来读取
     * 
     * @param filename
     *            读取属性文件的路径
     * @return Map
     */
    public static Map configure(String filename) {
        Map props = new HashMap();
        // Rejects null and the literal text "null" in any letter case, for example "NULL",
        // throwing BaseRuntimeException before any read.
        if (filename == null || "null".equalsIgnoreCase(filename))
            throw new BaseRuntimeException("请传入一个合法的文件路径及名称");
        props.putAll(Configurator.readPropertyFile(filename));

        return props;
    }

    /**
     * @param in
     *            读取文件的输入流
     * @return Map
     */
    public static Map configure(InputStream in) {
        Map props = new HashMap();
        if (in == null) {
            throw new BaseRuntimeException("读取异常的输入流为空");
        }
        HashMap temp = Configurator.readPropertyFile(in);
        // If the read yields null, the method returns an empty map, so every lookup falls back to
        // ExceptionInfo's defaults.
        if (temp != null) {
            props.putAll(temp);
        } else {
            log.error("没有找到和文件名称匹配的文件");
        }
        return props;
    }

    /**
     * 获取默认的资源文件地址<br/>
     * exceptions.properties<br/>
     * 
     * @return String
     */
    public static String getResPath() {
        return RES_LOC;
    }
}
