package net.privatra.beanutil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * <p>
 * Data encode to string recursively.<br>
 * <p>
 * <p>
 * -> Support java bean ,<br>
 * <p>
 * <p>
 * -> Support Collection, <br>
 * <p>
 * <p>
 * -> Support array.
 * <p>
 * <p>
 * TODO -> Support indexed property, <br>
 * <p>
 * 
 */
public class Mapize {
    /** to avoid duplication, check the object */
    @SuppressWarnings("unchecked")
    private static ThreadLocal objSet = new ThreadLocal() {
        // Holds the objects on the current recursion path on this thread, which stops cycles.
        @Override
        protected synchronized Object initialValue() {
            return new HashSet();
        }
    };

    @SuppressWarnings("unchecked")
    private static HashSet getObjSet() {
        return (HashSet) objSet.get();
    }

    @SuppressWarnings("unchecked")
    private static boolean isProcessing(Object obj) {
        return getObjSet().contains(obj);
    }

    @SuppressWarnings("unchecked")
    private static void begin(Object obj) {
        getObjSet().add(obj);
    }

    /**
     * this is to eviction the obj.
     * 
     * @param obj
     */
    @SuppressWarnings("unchecked")
    private static void end(Object obj) {
        getObjSet().remove(obj);
    }

    /** Store the result set... */
    @SuppressWarnings("unchecked")
    private static ThreadLocal rsMap = new ThreadLocal() {
        @Override
        protected synchronized Object initialValue() {
            return new HashMap();
        }
    };

    /**
     * Store the stringized resultset
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    private static HashMap getRsMap() {
        return (HashMap) rsMap.get();
    }

    /** Call this at thread-local reset. */
    @SuppressWarnings("unchecked")
    private static void reset() {
        getObjSet().clear();
        getRsMap().clear();
    }

    /** atomic object, which is stringized directly instead of as a bean */
    @SuppressWarnings("unchecked")
    private static Set atomicObj = new HashSet();

    static {
        atomicObj.add(Date.class);
        atomicObj.add(BigDecimal.class);
        atomicObj.add(BigInteger.class);
        atomicObj.add(String.class);
        atomicObj.add(Boolean.class);
        atomicObj.add(Byte.class);
        atomicObj.add(Character.class);
        atomicObj.add(Double.class);
        atomicObj.add(Float.class);
        atomicObj.add(Integer.class);
        atomicObj.add(Long.class);
        atomicObj.add(Short.class);
        // Treating Class as a bean would recurse through its getters.
        atomicObj.add(Class.class);// will lead to a loop
    }

    private static boolean isAtomic(Object object) {
        if (object.getClass().isPrimitive()
                || atomicObj.contains(object.getClass())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * java.lang.Class objects are skipped.
     * 
     * @param object
     * @return
     */
    private static boolean isIgnored(Object object) {
        if (object instanceof Class) {
            return true;
        }

        return false;
    }

    /**
     * wraps mapize, skipping null values and objects already being processed
     * 
     * @param object
     */
    private static void wrapMapize(Object object, String key) {
        // Null values produce no key at all, so they are missing from the result.
        if (object == null)
            return;
        // An object already on the path is skipped, so a cyclic reference yields no entries for
        // that branch.
        if (isProcessing(object)) {
            return;
        }
        begin(object);
        try {
            mapize(object, key);
        } finally {
            // The object is removed afterwards, so the same object reached by two separate paths
            // is written under both keys.
            end(object);
        }
    }

    /**
     * DONOT USE THIS METHOD DIRECTLY, USE ITS WRAPPER INSTEAD!!!
     */
    @SuppressWarnings("unchecked")
    private static void mapize(Object object, String key) {
        if (isIgnored(object))
            return;
        if (isAtomic(object)) {
            // A root that is atomic is stored under the empty key "".
            getRsMap().put(key, Stringize.propertyToString(object));
            return;
        } else if (object instanceof List) {
            List list = (List) object;
            for (int index = 0; index < list.size(); index++) {
                wrapMapize(list.get(index), key + "[" + index + "]");
            }
            return;
        } else if (object instanceof Set) {
            Set set = (Set) object;
            Iterator objs = set.iterator();
            int index = 0;
            while (objs.hasNext()) {
                wrapMapize(objs.next(), key + "[" + (index++) + "]");
            }
            return;
        } else if (object instanceof Map) {
            Map map = (Map) object;
            Iterator tKeys = map.keySet().iterator();
            while (tKeys.hasNext()) {
                Object tKey = tKeys.next();
                // Map entries use parentheses, e.g. key "m(k1)", while lists, sets and arrays use
                // "[i]".
                String tK = String.valueOf(tKey);
                wrapMapize(map.get(tKey), key + "(" + tK + ")");
            }
            return;
        } else if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            for (int index = 0; index < length; index++) {
                wrapMapize(Array.get(object, index), key + "[" + index + "]");
            }
            return;
        }

        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(object.getClass());
            PropertyDescriptor[] pDescs = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < pDescs.length; i++) {
                Method rMethod = pDescs[i].getReadMethod();
                String propName = pDescs[i].getName();

                if (rMethod != null) {
                    Object propValue = rMethod.invoke(object, null);
                    // At the root, properties are named without a leading dot, e.g. "name" rather
                    // than ".name".
                    if (key == null || key.equals("")) {

                        wrapMapize(propValue, propName);
                    } else {

                        wrapMapize(propValue, key + "." + propName);
                    }
                }
            }

            return;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * The Entrance. <br>
     * parse the object data, and encode them to string, the result will be in
     * properties property file style.
     * 
     * @param object
     * @return
     */
    public static Properties getProperties(Object object) {
        Properties props = new Properties();
        // get the string result.
        try {
            // The call is made without the wrapper, so the root object itself is not marked as
            // processing; a child pointing back to the root is walked once more before it stops.
            mapize(object, "");
            HashMap rset = getRsMap();
            Iterator keys = rset.keySet().iterator();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                String value = String.valueOf(rset.get(key));
                props.put(key, value);
            }

            return props;
        } finally {
            // Clears the per-thread state so that results from earlier calls do not leak into
            // later ones.
            reset(); // return back... .
        }
    }
}
