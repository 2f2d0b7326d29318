package net.privatra.web.taglib.grid.flex.util;

import javax.servlet.http.HttpServletRequest;

import net.privatra.web.taglib.util.Constants;

public class Helper {

	/**
	 * The name of the request's grid: what its command set under Constants.FLEXGRIDUNIQUE +
	 * "session", else under Constants.FLEXGRIDUNIQUE, else the servlet path.
	 */
	public static String getUnique(HttpServletRequest request) {
		// The session-named grid is checked first. When the command sets neither attribute, the
		// servlet path gives each path its own grid. Any attribute type works through
		// String.valueOf.
		Object unique = request.getAttribute(Constants.FLEXGRIDUNIQUE + "session");
		if (unique == null) {
			unique = request.getAttribute(Constants.FLEXGRIDUNIQUE);
		}
		return unique == null ? request.getServletPath() : String.valueOf(unique);
	}
}
