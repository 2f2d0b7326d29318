/*
 * Looks up configured screens by id and their links by id, and throws instead of returning null
 * for anything undefined. It also holds the JSP path and default template as plain properties.
 */
package net.privatra.waf.ext.service.template;

import java.util.Map;

import net.privatra.commons.exception.BaseRuntimeException;

/**
 * The screens configured in Spring, by id; templates are named relative to jspPath.
 */
public class PageTemplateServiceSupport implements PageTemplateService {

	/** screen id to Screen */
	private Map screens;

	/**
	 * Empty rather than null by default, so prefixing a template with it works before any path is
	 * set.
	 */
	private String jspPath = "";

	private String template;

	public Screen getScreen(String id) {
		// A screens map that was never set is treated as a missing id.
		Screen screen = screens == null ? null : (Screen) screens.get(id);
		if (screen == null) {
			throw new BaseRuntimeException("没有定义Screen[" + id + "]");
		}
		return screen;
	}

	public Link getLink(String screen, String id) {
		// An unknown screen id makes getScreen throw before any link lookup, and a null links map
		// counts as a missing link id.
		Map links = getScreen(screen).getLinks();
		Link link = links == null ? null : (Link) links.get(id);
		if (link == null) {
			throw new BaseRuntimeException("Screen[" + screen + "]没有定义Link[" + id + "]");
		}
		return link;
	}

	public String getJspPath() {
		return jspPath;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setScreens(Map screens) {
		this.screens = screens;
	}
}
