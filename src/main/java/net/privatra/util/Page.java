/*
 * Holds one page of query results with the total record count, the page size and the zero-based
 * start offset. It can also carry an optional attribute map for extra page data. getPageCount
 * derives the number of pages from count and pageSize.
 */
package net.privatra.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 分页对象
 * 
 */
public class Page implements Serializable {
    // 分页起始位置
    private int start;

    // 分页尺寸（页最大显示记录数）
    private int pageSize;

    // 总记录数
    private int count;

    // 页记录列表
    private List datas;

    // 页面额外属性map
    private Map attributeMap;

    /**
     * Leaves pageSize at 0, so getPageCount throws ArithmeticException until setPageSize or
     * resetPageSize sets a positive size.
     */
    public Page(List datas, int count) {
        this(datas, 0, 0, count);
    }

    public Page(List datas, int pageSize, int start, int count) {
        this(datas, pageSize, start, count, null);
    }

    /**
     * The map is stored as given; get and put call it directly, so they need a non-null map from
     * this constructor.
     */
    public Page(List datas, int pageSize, int start, int count, Map map) {
        super();

        this.start = start;
        this.pageSize = pageSize;
        this.count = count;
        this.datas = datas;
        this.attributeMap = map;
    }

    public Object get(Object key) {
        return attributeMap.get(key);
    }

    /**
     * 返回总记录数
     *
     * @return 总记录数
     */
    public int getCount() {
        return count;
    }

    /**
     * 返回页记录列表
     *
     * @return 页记录列表
     */
    public List getDatas() {
        return datas;
    }

    /**
     * 返回总页数
     *
     * @return 总页数
     */
    public int getPageCount() {
        // Rounds up by integer division. With count 25 and pageSize 10 this is 24 / 10 + 1 = 3;
        // count 20 gives 2. Count 0 gives -1 / 10 + 1 = 1, since Java division truncates toward
        // zero.
        return (count - 1) / pageSize + 1;
    }

    /**
     * 返回分页尺寸
     *
     * @return 页尺寸
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 返回分页起始位置（从0起始）
     *
     * @return start 起始位置
     */
    public int getStart() {
        return start;
    }

    public void put(Object key, Object value) {
        attributeMap.put(key, value);
    }

    /**
     * 重置页面尺寸
     *
     * @param pageSize
     *                页面尺寸
     */
    public void resetPageSize(int pageSize) {
        // Only replaces the size; start and count are not recalculated.
        this.pageSize = pageSize;
    }

    /**
     * 设定总记录数
     *
     * @param count
     *                总记录数
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 设置页记录列表
     *
     * @param datas
     *                页记录列表
     */
    public void setDatas(List datas) {
        this.datas = datas;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 设置分页起始位置
     *
     * @param start
     *                起始位置
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Includes the whole data list and attribute map through their own toString.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Page:start=" + start);
        sb.append(",count=" + count);
        sb.append(",pageSize=" + pageSize);
        sb.append(",datas=" + datas);
        sb.append(",attributeMap=" + attributeMap);
        return sb.toString();
    }
}
