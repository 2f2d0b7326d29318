/*
 * Fills a bean from a properties resource found through ClassLoaderUtils. getDataBean loads the
 * file, lets handle expand special values, then passes the remaining entries to
 * BeanUtils.populate. A value "$CollectionClass,ElementClass" becomes a collection and
 * "%ElementClass" an array, each sized by the highest subscript among keys such as
 * "detail[2].name". handle must run first, because those indexed keys can only be populated once
 * the collection or array exists on the bean. populateToCollection instead appends indexed beans
 * to a given collection through BeanUtil.populate.
 */
package net.privatra.beanutil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.util.ClassLoaderUtils;

import org.apache.commons.beanutils.BeanUtils;

public class DataBeanFactory {
    /**
     * The resource name comes from the bean's class, so a.b.Foo gives "a/b/Foo.test".
     */
    protected static Object getDataBean(Object dataBean) {
        String packagePath = dataBean.getClass().getName().replace('.', '/');
        String file = packagePath + ".test";

        return getDataBean(file, dataBean);
    }

    public static Properties getProperties(String file) {
        InputStream in = ClassLoaderUtils.getResourceAsStream(file);
        Properties prop = new Properties();

        try {
            prop.load(in);
        } catch (IOException e) {
            throw new BaseRuntimeException("装载文件" + file + "出错误!", e);
        }

        return prop;
    }

    public static Object getDataBean(String file, Object dataBean) {
        InputStream in = ClassLoaderUtils.getResourceAsStream(file);
        Properties prop = new Properties();

        try {
            prop.load(in);
        } catch (IOException e) {
            throw new BaseRuntimeException("装载文件" + file + "出错误!", e);
        }

        try {
            // Order matters: handle installs collections and arrays on the bean and replaces or
            // drops their descriptor values, so populate sees no "$" or "%" descriptors.
            handle(prop, dataBean);
            BeanUtils.populate(dataBean, (Map) prop);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BaseRuntimeException("给对象" + dataBean + "赋值出错误!", e);
        }

        return dataBean;
    }

    private static void handle(Properties prop, Object obj) {
        // iterate over a copy of the keys, since prop is modified below
        Iterator names = new ArrayList(prop.keySet()).iterator();

        while (names.hasNext()) {
            String property = (String) names.next();
            String value = prop.getProperty(property);

            // E.g. "$java.util.ArrayList,net.privatra.test.TestBean" gives an ArrayList of
            // TestBean. The value must hold both tokens or nextToken throws
            // NoSuchElementException.
            if (value.indexOf("$") == 0) { // 表示是一个集合引用
                String trueValue = value.substring(1);
                StringTokenizer st = new StringTokenizer(trueValue, ",");
                String collectionName = st.nextToken();
                String className = st.nextToken();
                Collection col = BeanUtil.getCollection(prop, collectionName,
                        className, property);
                prop.remove(prop.get(property));
                prop.remove(property);
                // The collection goes back under the same key, so populate sets the same instance
                // again instead of a descriptor string.
                prop.put(property, col);

                try {
                    BeanUtils.setProperty(obj, property, col);
                } catch (Exception e) {
                    throw new BaseRuntimeException("给对象赋值出错!!!", e);
                }
            } else if (value.indexOf("%") == 0) { // 对象数组
                // The array is not put back, so populate leaves this property as set here and only
                // fills the indexed element keys.
                Object[] objs = handleArray(value, prop, property);
                prop.remove(prop.get(property));
                prop.remove(property);

                try {
                    BeanUtils.setProperty(obj, property, objs);
                } catch (Exception e) {
                    throw new BaseRuntimeException(property + "给对象赋值出错!!!", e);
                }
            }
        }
    }

    private static Object[] handleArray(String value, Properties prop,
            String property) {
        String className = value.substring(1);
        Object[] objs = BeanUtil.getObjectArray(className, prop, property);
        return objs;
    }

    /**
     * Uses the class's no-arg constructor; the resource is then named after that class with a
     * ".test" suffix.
     */
    public static Object getDataBean(Class className) {
        Object object = null;
        try {
            object = className.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDataBean(object);
    }

    public static Object getDataBean(String file, Class className) {
        Object object = null;
        try {
            object = className.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDataBean(file, object);
    }

    public static void populateToCollection(Collection col, Class className) {
        // E.g. a.b.Foo reads "a/b/Foo.collect", whose keys must all carry a subscript, as
        // BeanUtil.populate requires.
        String packagePath = className.getName().replace('.', '/');
        String file = packagePath + ".collect";

        populateToCollection(col, file, className);
    }

    public static void populateToCollection(Collection col, String fileName,
            Class className) {
        BeanUtil.populate(col, className, getProperties(fileName));
    }

    public static void saveTestPropertiesFile(Class className) {
        throw new BaseRuntimeException("此方法还未实现!!!!");
    }

    public static void saveTestPropertiesFile(Class className, String fileName) {
        throw new BaseRuntimeException("此方法还未实现!!!!");
    }

    public static void main(String[] args) {
        // Sample key layout for handle: a collection descriptor plus element keys for subscripts 0
        // to 2, which would give three TestBean elements.
        Properties prop = new Properties();
        prop.put("detail", "$java.util.ArrayList,net.privatra.test.TestBean");
        prop.put("detail[0].name", "name");
        prop.put("detail[1].name", "name");
        prop.put("detail[2].name", "name");
    }
}
