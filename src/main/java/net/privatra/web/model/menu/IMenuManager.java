package net.privatra.web.model.menu;

/**
 * Gives the application's menu tree.
 */
public interface IMenuManager {

	/**
	 * Returns the root of the tree, whose children are Menu and Separator objects.
	 */
	Menu getMenu();

	/**
	 * Reads the menu again from where it is kept.
	 */
	void refresh();
}
