package net.privatra.test;

import java.util.List;

/** A plain bean for the bean-utility tests; its data files sit beside it under src/test/resources. */
public class TestBean {
    private String name;
    private int age;
    private TestBean child;
    private List detail;

    /**
     * child holds another TestBean, so property paths can nest more than one level.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public TestBean getChild() { return child; }
    public void setChild(TestBean child) { this.child = child; }
    public List getDetail() { return detail; }
    public void setDetail(List detail) { this.detail = detail; }
}
