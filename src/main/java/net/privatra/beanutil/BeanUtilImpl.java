/*
 * Implements IBeanUtil by delegating get, set, copy and populate to Commons BeanUtils, and the
 * string and Properties views to Stringize and Mapize. Each BeanUtils failure is rethrown as a
 * RuntimeException carrying only a fixed message, without the cause.
 */
package net.privatra.beanutil;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;

public class BeanUtilImpl implements IBeanUtil {
    public void setPropertyValue(Object object, String property, String value) {
        try {
            BeanUtils.setProperty(object, property, value);
        } catch (Exception e) {
            throw new RuntimeException("setPropertyValue error");
        }
    }

    public Object getPropertyValue(Object object, String property) {
        try {
            return BeanUtils.getProperty(object, property);
        } catch (Exception e) {
            throw new RuntimeException("getPropertyValue error");
        }
    }

    /**
     * Null on either side is a no-op. BeanUtils.copyProperties takes the destination first, which
     * is why target is passed before source.
     */
    public void copyProperValue(Object source, Object target) {
        if ((source == null) || (target == null)) {
            return;
        }
        try {
            BeanUtils.copyProperties(target, source);
        } catch (Exception e) {
            throw new RuntimeException("copyProperValue error");
        }

    }

    public void isAllPropertyValueEqual(Object source, Object target, Map map) {

    }

    public String propertyToString(Object object) {
        return Stringize.propertyToString(object);
    }

    public void populate(Object object, Properties prop) {
        try {
            // Properties is a Map, so its keys act as property names and its values go through
            // BeanUtils conversion.
            BeanUtils.populate(object, (Map) prop);
        } catch (Exception e) {
            throw new RuntimeException("populate error");
        }
    }

    public Properties getProperties(Object object) {
        return Mapize.getProperties(object);
    }
}
