package net.privatra.web.taglib.util;

/**
 * Holds only the attribute name; Helper reads the attribute and builds its session variant.
 */
public class Constants {

	/**
	 * The request attribute that names a grid's command; its value with "session" appended to this
	 * name names the grid in the session. The same value as Global's flexgrid.unique.
	 */
	public static final String FLEXGRIDUNIQUE = "net.privatra.web.taglib.flexgrid.unique";
}
