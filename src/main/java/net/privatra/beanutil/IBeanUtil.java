/*
 * Bean property operations: get, set, copy, populate from Properties, and render as a string or as
 * Properties. BeanUtilImpl implements them by delegating to Commons BeanUtils and helper classes.
 */
package net.privatra.beanutil;

import java.util.Map;
import java.util.Properties;

public interface IBeanUtil {
    public void setPropertyValue(Object object, String property, String value);

    public Object getPropertyValue(Object object, String property);

    public void copyProperValue(Object source, Object target);

    public void isAllPropertyValueEqual(Object source, Object target, Map map);

    public String propertyToString(Object object);

    public void populate(Object object, Properties prop);

    public Properties getProperties(Object object);
}
