package net.privatra.util;

import java.io.Serializable;

/**
 * RowSelection 类用来进行数据库查询的记录数控制
 *
 */
public class RowSelection implements Serializable {

    /**
     * Fields are Integer so null can mean not set; the no-argument constructor leaves all three
     * null.
     */
    private Integer firstRow;

    private Integer maxRows;

    private Integer timeout;


    public RowSelection() {
    }

    public RowSelection(int firstRow,int maxRows){
        // The int constructors always set firstRow and maxRows; timeout stays null unless the
        // three-argument form is used.
        this.firstRow=new Integer(firstRow);
        this.maxRows=new Integer(maxRows);
    }

    public RowSelection(int firstRow,int maxRows,int timeout){
        this(firstRow,maxRows);
        this.timeout=new Integer(timeout);
    }
    /**
     * @param firstRow
     *                The first row to set.
     */
    public void setFirstRow(Integer firstRow) {
        this.firstRow = firstRow;
    }

    /**
     * @return Returns the firstRow.
     */
    public Integer getFirstRow() {
        return firstRow;
    }

    /**
     * @param maxRows
     *                The maxRows to set.
     */
    public void setMaxRows(Integer maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * @return Returns the maxRows.
     */
    public Integer getMaxRows() {
        return maxRows;
    }

    /**
     * @param timeout
     *                The timeout to set.
     */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * @return Returns the timeout.
     */
    public Integer getTimeout() {
        return timeout;
    }

    public String toString() {
        StringBuffer sb=new StringBuffer();
        // Fields are joined without separators, for example "firstRow=0maxRows=10timeout=null".
        sb.append("firstRow="+firstRow);
        sb.append("maxRows="+maxRows);
        sb.append("timeout="+timeout);
        return sb.toString();
    }
}
