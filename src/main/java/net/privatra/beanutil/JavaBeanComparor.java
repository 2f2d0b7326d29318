package net.privatra.beanutil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Compare two javabeans recursively. The two objects to compare should be of
 * the same class or of an inherited class. Collections, maps and arrays are
 * compared without regard to order, which costs about o(1/2*N**2).
 * 
 */
public class JavaBeanComparor {

    /**
     * 
     * Use to check if recursive reference found....
     * 
     */
    private static class Couple {
        private Object obj1;

        private Object obj2;

        /**
         * Identifies a pair of objects under comparison; equality and hash come from the members'
         * own equals and hashCode.
         */
        public Couple(Object obj1, Object obj2) {
            super();
            this.obj1 = obj1;
            this.obj2 = obj2;
        }

        @Override
        public boolean equals(Object other) {
            Couple cc = (Couple) other;

            if (obj1.equals(cc.obj1) && obj2.equals(cc.obj2)) {
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return obj1.hashCode() + obj2.hashCode();
        }
    }

    /** pairs currently being compared, per thread */
    @SuppressWarnings("unchecked")
    private static ThreadLocal coupleSet = new ThreadLocal() {
        @Override
        protected synchronized Object initialValue() {
            return new HashSet();
        }
    };

    @SuppressWarnings("unchecked")
    private static HashSet getCoupleSet() {
        return (HashSet) coupleSet.get();
    }

    // call this when start to compare
    @SuppressWarnings("unchecked")
    private static void begin(Object o1, Object o2) {
        // The pair is recorded before descending, so a cycle that returns to it is detected by
        // isProcessing.
        getCoupleSet().add(new Couple(o1, o2));
    }

    // call this when end compare
    @SuppressWarnings("unchecked")
    private static void end(Object o1, Object o2) {
        getCoupleSet().remove(new Couple(o1, o2));
    }

    // check if we are processing... .
    @SuppressWarnings("unchecked")
    private static boolean isProcessing(Object o1, Object o2) {
        return getCoupleSet().contains(new Couple(o1, o2));
    }

    // properties to skip during comparison.
    @SuppressWarnings("unchecked")
    private static ThreadLocal ignoreSet = new ThreadLocal() {
        @Override
        protected synchronized Object initialValue() {
            return new HashSet();
        }
    };

    @SuppressWarnings("unchecked")
    private static HashSet getIgnoreSet() {
        return (HashSet) ignoreSet.get();
    }

    @SuppressWarnings("unchecked")
    private static boolean isIgnored(Class clasz, String propName) {
        String name = clasz.getName() + "." + propName;
        return getIgnoreSet().contains(name);
    }

    /**
     * ignore the compare on an property of beans.
     * 
     * @param clasz
     * @param propName
     */
    @SuppressWarnings("unchecked")
    public static void ignore(Class clasz, String propName) {
        String name = clasz.getName() + "." + propName;
        getIgnoreSet().add(name);
    }

    /**
     * discard the ingore configuration
     * 
     * @param clasz
     * @param propName
     */
    @SuppressWarnings("unchecked")
    public static void unIgnore(Class clasz, String propName) {
        String name = clasz.getName() + "." + propName;
        getIgnoreSet().remove(name);
    }

    @SuppressWarnings("unchecked")
    private static Set sObs = new HashSet();

    static {
        sObs.add(Date.class);
        sObs.add(BigDecimal.class);
        sObs.add(BigInteger.class);
        sObs.add(String.class);
        sObs.add(Boolean.class);
        sObs.add(Byte.class);
        sObs.add(Character.class);
        sObs.add(Double.class);
        sObs.add(Float.class);
        sObs.add(Integer.class);
        sObs.add(Long.class);
        sObs.add(Short.class);
        // Treating Class as a bean would recurse through its getters.
        sObs.add(Class.class);// compared directly, bean comparison would loop
    }

    /*
     * DONOT USE THIS METHOD DIRECTLY, USE ITS WRAPPER INSTEAD!!!
     */
    @SuppressWarnings("unchecked")
    private static boolean equal(Object o1, Object o2) {
        // o1 must not be null; the null checks are done by callers.
        Class clasz = o1.getClass();
        if (o1 instanceof Collection && o2 instanceof Collection) {
            return compareNoOrder((Collection) o1, (Collection) o2);
        } else if (o1 instanceof Map && o2 instanceof Map) {
            Map map1 = (Map) o1;
            Map map2 = (Map) o2;
            return compareNoOrder((Collection) map1.entrySet(), (Collection) map2
                    .entrySet());
        } else if (clasz.isArray()) {
            return compareNoOrder(toArray(o1), toArray(o2));
        } else if (clasz.isPrimitive()) {
            return o1.equals(o2);
        } else if (sObs.contains(clasz)) {
            return o1.equals(o2);
        } else if (!compareJavaBean(o1, o2)) {
            return false;
        }

        return true;
    }

    /**
     * wrapper to avoid loop reference.
     * 
     * @param o1
     * @param o2
     * @return
     */
    @SuppressWarnings("unchecked")
    private static boolean wrapEqual(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == o2;
        }
        if (isProcessing(o1, o2)) {
            // A pair met again through a cycle is assumed equal, so recursion ends; any real
            // difference is found elsewhere in the comparison.
            return true;// this is not neccessary to be true, but it's better
            // to be true.
        }
        begin(o1, o2);
        try {
            return equal(o1, o2);
        } finally {
            end(o1, o2);
        }
    }

    @SuppressWarnings("unchecked")
    private static void reset() {
        getIgnoreSet().clear();
        getCoupleSet().clear();
    }

    /**
     * The Entrance.<br>
     * 
     * @param o1
     * @param o2
     * @return
     */
    public static boolean isEqual(Object o1, Object o2) {
        try {
            return wrapEqual(o1, o2);
        } finally {
            // This also clears the ignore set, so ignore() only applies to the next isEqual call
            // made on the same thread.
            reset();// return back... .
        }
    }

    /**
     * Properties come from javabean1's class; javabean2 must have the same getters, or invoke
     * fails and a RuntimeException is thrown.
     */
    private static boolean compareJavaBean(Object javabean1, Object javabean2) {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(javabean1.getClass());
            PropertyDescriptor[] pDescs = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < pDescs.length; i++) {
                if (isIgnored(javabean1.getClass(), pDescs[i].getName()))
                    continue;

                Method method = pDescs[i].getReadMethod();
                if (method != null) {
                    Object val1 = method.invoke(javabean1, null);
                    Object val2 = method.invoke(javabean2, null);
                    if (val1 == null && val2 == null) {
                        continue;
                    }

                    if (val1 == null || val2 == null) {
                        return false;
                    }

                    // Goes through the wrapper so that cyclic references end instead of
                    // overflowing the stack.
                    if (!wrapEqual(val1, val2)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException("比较javabean出现异常");
        }
    }

    private static Log log = LogFactory.getLog(JavaBeanComparor.class);

    @SuppressWarnings("unchecked")
    private static boolean compareNoOrder(Collection collection1,
            Collection collection2) {
        Object[] array1 = collection1.toArray();
        Object[] array2 = collection2.toArray();

        return compareNoOrder(array1, array2);
    }

    /**
     * The elements of any array, primitives boxed.
     */
    private static Object[] toArray(Object array) {
        Object[] objects = new Object[Array.getLength(array)];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = Array.get(array, i);
        }
        return objects;
    }

    // this we don't consider the performance, just implement it.
    private static boolean compareNoOrder(Object[] array1, Object[] array2) {
        // Each element of array1 takes the first unused equal element of array2, so duplicates
        // must match in count. Example: [a,a] vs [a,b] is false.
        if (array1.length != array2.length) {
            return false;
        }

        boolean[] status = new boolean[array2.length];

        for (int i = 0; i < array1.length; i++) {
            boolean has = false;

            for (int j = 0; j < array2.length; j++) {
                if (status[j]) {
                    // has been eaten
                    continue;
                }

                if (wrapEqual(array1[i], array2[j])) {
                    status[j] = true; // mark the j array has been find.
                    has = true;
                    break;
                }

            }
            if (!has) {
                return false;
            }
        }

        return true;
    }
}
