/*
 * Static helpers that turn servlet request attributes and parameters into strings. Where a value
 * is absent they substitute a default, usually the empty string.
 */
package net.privatra.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletRequest;

/**
 * Web请求工具类
 *
 */
public class RequestUtil {

    /**
     * 格式化Request 的attribute 输出
     *
     * @param request
     *                请求
     * @return 格式化后的字符串
     */
    public static String getRequestAttributesInfo(ServletRequest request) {
        Enumeration enums = request.getAttributeNames();
        StringBuffer sb = new StringBuffer();

        while (enums.hasMoreElements()) {
            String key = (String) enums.nextElement();
            // Each entry is written as key=[value] followed by a space and a newline; a null
            // attribute value prints as "null".
            sb.append(key).append("=[").append(request.getAttribute(key)).append("] \n");
        }

        return sb.toString();
    }

    /**
     * 格式化Request 的parameter 输出
     *
     * @param request
     *                请求
     * @return 格式化后的字符串
     */
    public static String getRequestParametersInfo(ServletRequest request) {
        Enumeration enums = request.getParameterNames();
        StringBuffer sb = new StringBuffer();

        while (enums.hasMoreElements()) {
            String key = (String) enums.nextElement();
            // getParameter returns only the first value of a multi-valued parameter.
            sb.append(key).append("=[").append(request.getParameter(key)).append("] \n");
        }

        return sb.toString();
    }

    /**
     * 为null时返回空字符串
     */
    public static String null2String(String s) {
        // The compiler picks an overload by the argument's static type, so a String held in an
        // Object variable goes to the Object version.
        return s != null ? s : "";
    }

    /**
     * 为null时返回空字符串，否则返回toString()
     */
    public static String null2String(Object s) {
        return s != null ? s.toString() : "";
    }

    /**
     * 将int转为字符串
     */
    public static String null2String(int s) {
        // An int can never be null; this only converts, so 5 becomes "5".
        return String.valueOf(s);
    }

    /**
     * 为null时返回当前时间
     */
    public static Date null2String(Date s) {
        // The default is the time of this call, not a fixed value.
        return s != null ? s : new Date();
    }

    /**
     * 为null时返回0
     */
    public static BigDecimal null2String(BigDecimal s) {
        // Null becomes a BigDecimal of zero, not an empty string.
        return s != null ? s : new BigDecimal(0);
    }

    /**
     * 从Parameter 取得值，取不到则设为空
     *
     * @param request
     *                请求
     * @param para
     *                参数
     * @return 请求值
     */
    public static String getPara2String(ServletRequest request, String para) {
        String value = request.getParameter(para);

        if (value == null) {
            value = "";
        }

        return value;
    }

    /**
     * 从Attribute 取得值，取不到则设为空
     *
     * @param request
     *                请求
     * @param para
     *                参数
     * @return 请求值
     */
    public static String getAttr2String(ServletRequest request, String para) {
        Object value = request.getAttribute(para);

        if (value == null) {
            value = "";
        }

        return value.toString();
    }

    /**
     * 先从Attribute 中取得值，取不到则从Parameter中取，再取不到则设为空
     *
     * @param request
     *                请求
     * @param para
     *                参数
     * @return 请求值
     */
    public static String getAttrOrPara2String(ServletRequest request, String para) {
        // An attribute wins even when a parameter of the same name exists; an empty-string
        // parameter is returned as is.
        Object attribute = request.getAttribute(para);

        if (attribute == null) {
            String value = request.getParameter(para);

            if (value != null) {
                return value;
            } else {
                return "";
            }

        } else {
            return attribute.toString();
        }
    }
}
