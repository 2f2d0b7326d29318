/*
 * A serializable id and name pair whose setters store values as given; toString prints both fields
 * and shows "null" for any field not yet set.
 */
package net.privatra.waf.ext.app2servlet;

import java.io.Serializable;

/**
 * The object that SampleClient and SampleApp2ServletCommand exchange.
 */
public class SampleDataBean implements Serializable {

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return "SampleDataBean[id=" + id + ",name=" + name + "]";
	}
}
