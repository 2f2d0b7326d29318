/*
 * Mutable holder through which a command reads or replaces the per-request view bean.
 */
package net.privatra.waf.mvc;

public class ViewHelper {
	private Object view;

	public ViewHelper() {
		super();
	}

	public Object getView() {
		return view;
	}

	public void setView(Object object) {
		view = object;
	}

}
