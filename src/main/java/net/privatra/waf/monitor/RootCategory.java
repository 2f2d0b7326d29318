package net.privatra.waf.monitor;

public final class RootCategory extends Category {

	/**
	 * The root category names itself as "root".
	 */
	public RootCategory(boolean flag) {
		// Always named "root"; the flag argument decides whether it logs.
		super("root");
		setFlag(flag);
	}

}
