package net.privatra.web.model.menu;

/**
 * A line between the items of a menu.
 */
public class Separator {

	/**
	 * An id is all a separator carries; it has no text, link or children.
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
