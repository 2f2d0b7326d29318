/*
 * Holds one service task as plain serializable state: the bean and method to call, its arguments,
 * a description, three timestamps kept as text and an int status. Each field has a getter and
 * setter that pass values through unchecked.
 */
package net.privatra.waf.ext.service.servicetask;

import java.io.Serializable;

/**
 * 服务任务: 调用名为service的Spring bean的method方法, 参数为args.
 * status: 0 已登记, 1 已开始, 2 成功, 3 失败; 时间为"yyyyMMdd HH:mm:ss"格式的文本.
 */
public class ServiceTaskInfo implements Serializable {

	private String id;

	private String service;

	private String method;

	/**
	 * The setter keeps the caller's array itself and the getter returns that same array, so later
	 * changes on either side show in the task. Any non-null element must be Serializable for the
	 * task to serialize.
	 */
	private Object[] args;

	private String description;

	/**
	 * Stored as text: nothing here parses or checks the format, so any string or null is kept.
	 */
	private String registerTime;

	private String startTime;

	private String endTime;

	/**
	 * Starts at 0, as any int field does, until set; no value range is enforced here.
	 */
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
