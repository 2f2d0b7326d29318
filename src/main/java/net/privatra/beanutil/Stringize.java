package net.privatra.beanutil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Stringize {

    //set the objects being processed from thread local memory, told apart by identity, so a map
    //that holds itself is never hashed.
    private static ThreadLocal objSet = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return Collections.newSetFromMap(new IdentityHashMap());
        }
    };

    private static Set getObjSet() {
        return (Set)objSet.get();
    }

    private static boolean isProcessing(Object obj) {
        return getObjSet().contains(obj);
    }

    private static void begin(Object obj) {
        getObjSet().add(obj);
    }

    private static void end(Object obj) {
        getObjSet().remove(obj);
    }

    //The defined simple java classes. add more if necessary.
    private static Set simpleClasses = new HashSet();

    static {
        simpleClasses.add(Date.class);
        simpleClasses.add(BigDecimal.class);
        simpleClasses.add(BigInteger.class);
        simpleClasses.add(String.class);
        simpleClasses.add(java.lang.Boolean.class);
        simpleClasses.add(java.lang.Byte.class);
        simpleClasses.add(java.lang.Character.class);
        simpleClasses.add(java.lang.Double.class);
        simpleClasses.add(java.lang.Float.class);
        simpleClasses.add(java.lang.Integer.class);
        simpleClasses.add(java.lang.Long.class);
        simpleClasses.add(java.lang.Short.class);
        simpleClasses.add(java.lang.Class.class);

    }

    private static void reset() {
        getObjSet().clear();   
    }

    /**
     * This is the public entry point. The finally reset clears the thread's set even when an
     * exception is thrown, so nothing leaks into the next call on a pooled thread.
     */
    public static String propertyToString(Object object) {
        try {
            return wrapStringize(object);
        } finally {
            reset();
        }
    }

    private static String wrapStringize(Object object) {
        if (object == null) {
            return "null";
        }
        // An object already being printed on this path gives "". The same object reached twice
        // through separate branches still prints each time, because end removes it after each
        // branch.
        if (isProcessing(object)) {
            return "";
        }
        begin(object);
        try {
            return stringize(object);
        } finally {
            end(object);
        }
    }

    /**
     * A registered property editor wins over every other rule, including the Map, Collection and
     * simple-class rules.
     */
    private static String stringize(Object object) {
        //Map keys and values are passed in directly and may be null.
        if (object == null) {
            return "null";
        }

        //first try to use the property editor if it can handle the bean.
        PropertyEditor propertyEditor = PropertyEditorManager.findEditor(object.getClass());
        if (propertyEditor != null) {
            propertyEditor.setValue(object);
            String value = propertyEditor.getAsText();
            return value;
        }

        //Then if the bean is bean map object.
        if (object instanceof Map) {
            Map map = (Map)object;
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            Iterator keys = map.keySet().iterator();
            boolean first = true;
            for (; keys.hasNext();) {
                Object key = keys.next();
                Object value = map.get(key);
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                // Keys and values go through the cycle set, so a map that contains itself ends.
                sb.append(wrapStringize(key));
                sb.append("=");
                sb.append(wrapStringize(value));
            }
            sb.append("}");
            return sb.toString();
        }

        if (object instanceof Collection) {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            Iterator items = ((Collection)object).iterator();
            boolean first = true;
            for (; items.hasNext();) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                Object item = items.next();
                sb.append(wrapStringize(item));
            }
            sb.append("]");
            return sb.toString();
        }
        if (object.getClass().isArray()) {
            StringBuffer sb = new StringBuffer();
            int length = Array.getLength(object);
            sb.append("[");
            boolean first = true;
            for (int index = 0; index < length; index++) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                Object item = Array.get(object, index);
                sb.append(wrapStringize(item));
            }
            sb.append("]");
            return sb.toString();
        }

        //now the bean should be,
        //1.primitives
        //2.simple java bean.
        //3.standard java bean
        //If it is a primitive it will be returned as string directly
        if (object.getClass().isPrimitive()) {
            return object.toString();
        }

        //If it is a simple java object it will be return simply.
        if (simpleClasses.contains(object.getClass())) {
            return object.toString();
        }

        //Now only the standard java bean leaves and will be processed accordingly.
        BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(object.getClass());
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            String propName;
            Method method;
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            for (int i = 0; i < propertyDescriptors.length; i++) {
                method = propertyDescriptors[i].getReadMethod();
                if (method != null) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(",");
                    }
                    propName = propertyDescriptors[i].getName();
                    Object value = method.invoke(object, null);
                    sb.append(propName).append("=").append(wrapStringize(value));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            // Only the message is kept and the cause is dropped, so a reflective failure whose
            // message is null becomes an exception with a null message.
            throw new RuntimeException(e.getMessage());
        }
    }
}
