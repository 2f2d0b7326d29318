package net.privatra.waf.ext.service.template;

import java.util.Map;

/**
 * A page built from a template and the links it includes, by id.
 */
public class Screen {

	private String id;

	/** null for the service's default template */
	private String template;

	/** link id to Link */
	private Map links;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * May be null; getLink treats a null map like a missing link and throws.
	 */
	public Map getLinks() {
		return links;
	}

	public void setLinks(Map links) {
		this.links = links;
	}
}
