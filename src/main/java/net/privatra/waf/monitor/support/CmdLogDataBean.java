/*
 * Holds one command timing record: an id, a bean id, a method name, start and end times as long
 * values, and a note. CmdLogBo binds these six fields in this order into one CMDLOG row, and
 * toString prints them all on one line.
 */
package net.privatra.waf.monitor.support;

public class CmdLogDataBean {
	private String id;
	private String beanId;
	private String method;
	private long startTime;
	private long endTime;
	private String note;
	
	public String getBeanId() {
		return beanId;
	}

	/**
	 * The elapsed time of a command is the end time minus the start time; a start of 1000 and an
	 * end of 1250 mean 250 time units.
	 */
	public long getEndTime() {
		return endTime;
	}

    /**
     *@return 方法名
     */
    public String getMethod() {
        return method;
    }

    /**
     *@return 说明
     */
    public String getNote() {
        return note;
    }

    /**
     *@return 起始时间
     */
    public long getStartTime() {
        return startTime;
    }


    /**
     *@param string Bean ID 设定 
     */
	public void setBeanId(String string) {
		beanId = string;
	}

	public void setEndTime(long l) {
		endTime = l;
	}

	public void setMethod(String string) {
		method = string;
	}

    /**
    *@param string 说明 设定 
    */
	public void setNote(String string) {
		note = string;
	}

    /**
     *@param l 起始时间 设定 
     */
	public void setStartTime(long l) {
		startTime = l;
	}
	public String getId() {
		return id;
	}

	/**
	 *@param string The id to set.
	 */
	public void setId(String string) {
		id = string;
	}
	/**
	 * Null string fields print as the text null, because StringBuffer.append writes null that way.
	 */
	public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CommandBean:[id=").append(id);
        buffer.append(",beanId=").append(beanId);
        buffer.append(",method=").append(method);
        buffer.append(",startTime=").append(startTime);
        buffer.append(",endTime=").append(endTime);
        buffer.append(",note=").append(note);
        return buffer.toString();
    }
}
