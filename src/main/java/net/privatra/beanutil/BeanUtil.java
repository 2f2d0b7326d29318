/*
 * Builds and fills beans from indexed property keys such as "detail[2].name". populate appends
 * enough new beans to a collection to cover the highest subscript, then sets each key's value on
 * the bean at that offset. getCollection and getObjectArray only create size-plus-one empty
 * instances for the keys under one prefix. getIndexByDelim and getNameByDelim split a key into its
 * subscript and nested property name, while getPropBy and getMaxIndex pick keys by prefix and find
 * the largest subscript. Values are written and read through Commons BeanUtils.
 */
package net.privatra.beanutil;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.privatra.commons.exception.BaseRuntimeException;

import org.apache.commons.beanutils.BeanUtils;

public class BeanUtil {

    public static final char INDEXED_DELIM = '[';

    public static final char INDEXED_DELIM2 = ']';

    /**
     * @param col
     *            目标集合
     * @param bean
     *            集合的每个元素
     * @param properties
     *            从此properties中取出值添加到列表中 <br>
     */
    public static void populate(Collection col, Class bean,
            Properties properties) {

        if ((col == null) || (bean == null) || (properties == null)) {
            throw new BaseRuntimeException(
                    "(col == null)||(bean == null) || (properties == null)");
        }
        // Highest subscript over all keys, starting from 0, so even empty properties yields one
        // new bean. A key without a well-formed [n] subscript throws IllegalArgumentException
        // here, before col changes.
        int max = getMaxIndex(properties);
        // The existing size is the offset of the first new bean, so subscripts count from the
        // appended block, not from the start of col.
        int start = col.size();

        System.out.println("max=" + max);
        // Adds max+1 beans; subscripts 0 and 2 give three, with the middle one left unset. The
        // bean class needs an accessible no-arg constructor.
        for (int i = 0; i <= max; i++) {
            try {
                col.add((bean).newInstance());
            } catch (Exception e) {
                throw new BaseRuntimeException("bean不能被实例化", e);
            }
        }
        // Indexing relies on toArray order matching add order, which holds for lists; the new
        // beans follow the objects already in col.
        Object[] objects = col.toArray();
        Iterator names = properties.keySet().iterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            if (name == null) {
                continue;
            }
            Object value = properties.get(name);
            // E.g. "detail[2].name" gives index 2 and property "name", so the value lands on
            // objects[start + 2].
            int index = getIndexByDelim(name);
            String property = getNameByDelim(name);
            System.out.println("value=" + value + index + property);
            try {
                BeanUtils.setProperty(objects[start + index], property, value);
            } catch (Exception e) {
                throw new BaseRuntimeException("给bean赋值出错误!property:" + property
                        + "value:" + value, e);
            }
        }
    }

    /**
     * Returns 0 when there are no keys or every subscript is 0. Each key passes through
     * getIndexByDelim, which throws on a key lacking a numeric subscript.
     */
    private static int getMaxIndex(Properties properties) {
        int max = 0;
        Iterator names = properties.keySet().iterator();
        while (names.hasNext()) {
            int index = getIndexByDelim((String) names.next());
            if (index > max) {
                max = index;
            }
        }
        return max;
    }

    /**
     * Parses the integer between the first '[' and the first ']'. Throws IllegalArgumentException
     * when either bracket is missing, ']' comes first, or the text between is not an integer, as
     * in "a[x]" or "a][".
     */
    private static int getIndexByDelim(String name) {
        int delim = name.indexOf(INDEXED_DELIM);
        int delim2 = name.indexOf(INDEXED_DELIM2);
        if ((delim < 0) || (delim2 <= delim)) {
            throw new IllegalArgumentException("Invalid indexed property '"
                    + name + "'");
        }

        int index = -1;
        try {
            String subscript = name.substring(delim + 1, delim2);
            index = Integer.parseInt(subscript);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid indexed property '"
                    + name + "'");
        }
        return index;
    }

    /**
     * Text after the first "]". Example: "detail[1].name" gives "name".
     */
    private static String getNameByDelim(String name) {
        int delim = name.indexOf(INDEXED_DELIM2);
        String property = "";

        // delim + 2 steps over the ']' and the separator character that follows it.
        property = name.substring(delim + 2);

        return property;
    }

    /**
     * Keeps keys starting with property plus '['. "detail" selects "detail[0].name" but neither
     * "details[0]" nor the bare "detail" key, which would fail the subscript parse.
     */
    private static Properties getPropBy(String property, Properties prop) {
        Properties newProw = new Properties();
        Iterator names = prop.keySet().iterator();

        while (names.hasNext()) {
            String value = (String) names.next();
            if (value.indexOf(property + INDEXED_DELIM) == 0) {
                newProw.put(value, prop.get(value));
            }
        }

        return newProw;
    }

    /**
     * Highest subscript among the keys under property, or 0 when none match; callers treat it as
     * the element count minus one.
     */
    private static int getMaxSize(String property, Properties prop) {
        return getMaxIndex(getPropBy(property, prop));
    }

    /**
     * Instantiates the named collection class and adds size+1 new elements, so size 2 gives three.
     * Any failure is printed and rethrown without its cause.
     */
    private static Collection getCollection(String collectionName,
            String className, int size) {
        try {
            Collection col = (Collection) Class.forName(collectionName)
                    .newInstance();
            for (int i = 0; i <= size; i++) {
                Object obj = Class.forName(className).newInstance();
                col.add(obj);
            }

            return col;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BaseRuntimeException("获得集合出错!!!");
        }
    }

    public static Collection getCollection(Properties prop,
            String collectionName, String className, String property) {
        int size = getMaxSize(property, prop);
        return getCollection(collectionName, className, size);
    }

    public static void main(String[] args) {
    }

    /**
     * Reads each named property as a String through BeanUtils. On access, invocation or
     * missing-method errors the stack trace is printed and the name still maps to null.
     */
    public static Map getPropertyToMap(Object bean, String[] propertys) {
        Map m = new HashMap();
        for (int i = 0; i < propertys.length; i++) {
            String property = propertys[i];
            Object value = null;
            try {
                value = BeanUtils.getProperty(bean, property);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                System.out.println("没有找到：" + property + "属性");
            }

            m.put(property, value);
        }

        return m;
    }

    /**
     * Creates an array whose component type is the named class, of length size+1, filled with
     * fresh instances; keys up to "item[3]" give four elements.
     */
    public static Object[] getObjectArray(String className, Properties prop,
            String property) {
        int size = getMaxSize(property, prop);
        Object[] objs = null;
        try {
            objs = (Object[]) Array.newInstance(Class.forName(className),
                    size + 1);
            for (int i = 0; i <= size; i++) {
                objs[i] = Class.forName(className).newInstance();
            }
            return objs;
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new BaseRuntimeException("构造类:" + className + "错误!", e1);
        }
    }

}
