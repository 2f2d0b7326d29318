/*
 * Reads a bean property by a dotted path through commons-beanutils PropertyUtils.getProperty,
 * either as text or as the raw object. Access, getter and missing-method failures are logged and
 * rethrown as RuntimeException, with the key in the message. The two methods differ in how they
 * handle any other exception: getValueByKey logs it and returns its empty-string default, while
 * getObjectByKey logs it and rethrows it wrapped.
 */
package net.privatra.beanutil;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 属性获取访问工具类，
 * 假设你要得到一个对像属性，使用范例如下：
 * 假如你要获得一个USER对像中属性为::USERBASE.ADDRESS .STREET的值，方法是
 * PropertyTool tool = new PropertyTool();
 * tool.getValueByKey(aUserObj , "USERBASE.ADDRESS.STREET")
 */

public final class PropertyTool implements IPropertyUtil {
    private static Log log = LogFactory.getLog(PropertyTool.class);
    
    public String getValueByKey(Object object, String key) {
        RuntimeException exception = null;
        String returnValue = "";
        try {
            // A null or blank key returns the empty string before any reflection is tried.
            if(key == null || key.trim().equals("")) return returnValue;
            // String.valueOf turns a null property value into the text "null".
            returnValue = String.valueOf(PropertyUtils.getProperty(object , key));
        } catch (IllegalAccessException e) {
            exception = new RuntimeException("在集合中不能访问属性" + key + "," + e.toString());
            log.error("在集合中不能访问属性" + key + "," + e.toString());
            throw exception;
        } catch (InvocationTargetException e) {
            // Unwraps the getter's own exception, so the message names what the getter threw
            // rather than the reflective wrapper.
            Throwable t = e.getTargetException();
            exception = new RuntimeException("获取属性" + key + "抛出异常:" + t.toString());
            log.error("获取属性" + key + "抛出异常:" + t.toString());
            throw exception;
        } catch (NoSuchMethodException e) {
            exception = new RuntimeException("在集合中找不到获取属性 " + key + " 的方法," + e.toString());
            log.error("在集合中找不到获取属性 " + key + " 的方法," + e.toString());
            throw exception;
        } catch (Exception ex) {
            log.error("PropertyTool.getValueByKey异常:" + ex.getMessage());
        }
        if(returnValue == null) returnValue = "";
        return returnValue;
    }
    
    public Object getObjectByKey(Object object, String key) {
        RuntimeException exception = null;
        Object value = null;
        try {
            // A null or blank key gives null here, where getValueByKey gives an empty string.
            if(key == null || key.trim().equals("")) return value;
            value = PropertyUtils.getProperty(object , key);
            return value;
        } catch (IllegalAccessException e) {
            exception = new RuntimeException("在集合中不能访问属性" + key + "," + e.toString());
            log.error("在集合中不能访问属性" + key + "," + e.toString());
            throw exception;
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            exception = new RuntimeException("获取属性" + key + "抛出异常:" + t.toString());
            log.error("获取属性" + key + "抛出异常:" + t.toString());
            throw exception;
        } catch (NoSuchMethodException e) {
            exception = new RuntimeException("在集合中找不到获取属性 " + key + " 的方法," + e.toString());
            log.error("在集合中找不到获取属性 " + key + " 的方法," + e.toString());
            throw exception;
        } catch (Exception ex) {
            exception = new RuntimeException(ex.toString());
            log.error("PropertyTool.getValueByKey异常:" + ex.getMessage());
            throw exception;
        }
    }
}
