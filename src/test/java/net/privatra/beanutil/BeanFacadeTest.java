/*
 * Exercises the bean helpers against TestBean. PropertyUtilFactory supplies path and OGNL property
 * access. BeanUtilImpl and BeanUtil set, copy, flatten and populate beans, including list
 * positions by index. Mapize and Stringize walk nested beans, lists and maps, JavaBeanComparor
 * compares beans deeply, and DataBeanFactory fills beans from data. The helper bean(...) builds
 * every fixture from a name and an age.
 */
package net.privatra.beanutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.privatra.test.TestBean;

import org.junit.Test;

public class BeanFacadeTest {

    private static TestBean bean(String name, int age) {
        TestBean b = new TestBean();
        b.setName(name);
        b.setAge(age);
        return b;
    }

    @Test
    public void propertyUtilsGetAndSetByPathAndByExpression() {
        TestBean root = bean("root", 40);
        root.setChild(bean("kid", 9));

        IPropertyUtil prop = PropertyUtilFactory.getInstance("prop");
        // The factory hands back the same instance when the same name is asked for again.
        assertSame(prop, PropertyUtilFactory.getInstance("prop"));
        assertEquals("kid", prop.getValueByKey(root, "child.name"));
        assertEquals(Integer.valueOf(9), prop.getObjectByKey(root, "child.age"));
        // A blank key yields an empty string rather than a failure.
        assertEquals("", prop.getValueByKey(root, " "));

        OgnlBeanScriptUtil ognl = (OgnlBeanScriptUtil) PropertyUtilFactory.getInstance("ognl");
        // The expression is evaluated as 40 + 9 and the result comes back as the string 49, while
        // getObjectByKey keeps the type, as the Integer 9 above shows.
        assertEquals("49", ognl.getValueByKey(root, "age + child.age"));
        ognl.setValue(root, "child.name", "renamed");
        assertEquals("renamed", root.getChild().getName());
        Map map = new HashMap();
        map.put("code", "222");
        // On a Map the OGNL path sets an entry, adding a key that was not there before.
        ognl.setValue(map, "name", "9999999");
        assertEquals("9999999", map.get("name"));
        assertEquals("222", ognl.getObjectByKey(map, "code"));
        // An unknown tool name gives null, not an exception.
        assertNull(PropertyUtilFactory.getInstance("other"));
    }

    @Test(expected = RuntimeException.class)
    public void propertyToolFailsOnAMissingProperty() {
        // Unlike the blank key, a property the bean does not have raises a RuntimeException.
        PropertyUtilFactory.getInstance("prop").getValueByKey(bean("x", 1), "nothing");
    }

    @Test
    public void beanUtilImplSetsGetsCopiesAndConverts() {
        BeanUtilImpl util = new BeanUtilImpl();
        TestBean source = bean("src", 1);
        // The string 12 is converted to the int age.
        util.setPropertyValue(source, "age", "12");
        assertEquals(12, source.getAge());
        assertEquals("src", util.getPropertyValue(source, "name"));

        Properties values = new Properties();
        values.put("name", "populated");
        values.put("age", "5");
        TestBean target = new TestBean();
        util.populate(target, values);
        assertEquals("populated", target.getName());
        assertEquals(5, target.getAge());

        TestBean copy = new TestBean();
        // Copies from source into copy, so copy carries the age 12 set above.
        util.copyProperValue(source, copy);
        assertEquals("src", copy.getName());
        assertEquals(12, copy.getAge());

        Properties flat = util.getProperties(source);
        assertEquals("src", flat.get("name"));
        // Flattening turns each value into a string, so the int 12 is read back as text.
        assertEquals("12", flat.get("age"));
        assertTrue(util.propertyToString(source).contains("name=src"));
    }

    @Test
    public void beanUtilPopulatesACollectionByIndex() {
        Properties p = new Properties();
        p.put("detail[0].name", "zero");
        p.put("detail[2].name", "two");
        p.put("detail[2].age", "8");
        List col = new ArrayList();
        // The indexes choose list positions: detail[0] and detail[2] make the list three long, and
        // position 1 gets a new TestBean with nothing set, so its name is null.
        BeanUtil.populate(col, TestBean.class, p);
        assertEquals(3, col.size());
        assertEquals("zero", ((TestBean) col.get(0)).getName());
        assertNull(((TestBean) col.get(1)).getName());
        assertEquals(8, ((TestBean) col.get(2)).getAge());

        // Each requested name gets a key, even one the bean lacks, and that key maps to null.
        Map m = BeanUtil.getPropertyToMap(bean("n", 2), new String[] {"name", "missing"});
        assertEquals("n", m.get("name"));
        assertTrue(m.containsKey("missing"));
        assertNull(m.get("missing"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void beanUtilRejectsAKeyWithoutAnIndex() {
        Properties p = new Properties();
        p.put("name", "x");
        // When a collection is populated, every key must carry an index, so a bare name is
        // rejected.
        BeanUtil.populate(new ArrayList(), TestBean.class, p);
    }

    @Test
    public void mapizeAndStringizeWalkNestedBeansListsAndMaps() {
        TestBean root = bean("root", 1);
        root.setChild(bean("kid", 2));
        root.setDetail(Arrays.asList(new Object[] {"a", bean("b", 3)}));
        // Paths use dots for nested beans and [i] for list items; the kid has no child, so no
        // child.child key appears.
        Properties flat = Mapize.getProperties(root);
        assertEquals("kid", flat.get("child.name"));
        assertEquals("a", flat.get("detail[0]"));
        assertEquals("3", flat.get("detail[1].age"));
        assertFalse(flat.containsKey("child.child"));

        Map m = new HashMap();
        m.put("k", Arrays.asList(new Object[] {Integer.valueOf(1), null}));
        // Nested lists print in brackets without spaces, and a null element prints as the word
        // null.
        assertEquals("{k=[1,null]}", Stringize.propertyToString(m));
        // a bean that refers to itself prints once, not forever
        TestBean loop = bean("loop", 0);
        loop.setChild(loop);
        // The second visit to the same bean prints as an empty value.
        assertTrue(Stringize.propertyToString(loop).contains("child=,"));
    }

    @Test
    public void javaBeanComparorComparesDeeplyAndHonoursIgnore() {
        TestBean a = bean("same", 1);
        a.setDetail(Arrays.asList(new Object[] {"x", "y"}));
        TestBean b = bean("same", 1);
        b.setDetail(Arrays.asList(new Object[] {"y", "x"}));
        // Lists holding the same items in a different order count as equal.
        assertTrue(JavaBeanComparor.isEqual(a, b));

        b.setChild(bean("kid", 1));
        assertFalse(JavaBeanComparor.isEqual(a, b));
        // Marks child as skipped for TestBean, which is what makes a and b equal on the next line.
        JavaBeanComparor.ignore(TestBean.class, "child");
        assertTrue(JavaBeanComparor.isEqual(a, b));
        // the ignore lasts for one comparison only
        assertFalse(JavaBeanComparor.isEqual(a, b));

        // primitive arrays and null elements compare too, without regard to order
        a.setDetail(Arrays.asList(new Object[] {new int[] {1, 2}, null}));
        // Clearing b's child leaves only the detail lists to differ, so the next checks test the
        // arrays alone.
        b.setChild(null);
        b.setDetail(Arrays.asList(new Object[] {null, new int[] {2, 1}}));
        // int arrays match by content regardless of order, and the null elements pair up with each
        // other.
        assertTrue(JavaBeanComparor.isEqual(a, b));
        b.setDetail(Arrays.asList(new Object[] {null, new int[] {2, 3}}));
        assertFalse(JavaBeanComparor.isEqual(a, b));
        // A null on one side is not equal.
        assertFalse(JavaBeanComparor.isEqual(a, null));
    }

    @Test
    public void dataBeanFactoryFillsBeansFromTheirDataFiles() {
        // The expected values are those of the data the factory reads for TestBean: a name, an age
        // and a detail list of two beans.
        TestBean order = (TestBean) DataBeanFactory.getDataBean(new TestBean());
        assertEquals("order", order.getName());
        assertEquals(3, order.getAge());
        assertEquals(2, order.getDetail().size());
        assertEquals("second", ((TestBean) order.getDetail().get(1)).getName());

        List col = new ArrayList();
        // Fills the given list with one bean per record of that data, in order.
        DataBeanFactory.populateToCollection(col, TestBean.class);
        assertEquals(2, col.size());
        assertEquals("a", ((TestBean) col.get(0)).getName());
        assertEquals("b", ((TestBean) col.get(1)).getName());
        assertEquals(7, ((TestBean) col.get(1)).getAge());
    }
}
