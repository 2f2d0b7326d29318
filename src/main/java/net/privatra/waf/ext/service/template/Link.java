package net.privatra.waf.ext.service.template;

/**
 * One part of a screen: the page that the template includes where it places this link's id.
 */
public class Link {

	/**
	 * getLink finds links by their map key, not by this field.
	 */
	private String id;

	private String page;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
