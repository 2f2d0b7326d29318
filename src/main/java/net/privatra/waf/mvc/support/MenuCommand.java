/*
 * Puts the configured menu manager's menu into the HTTP session under "Menu.Key", creating a
 * session if none exists, and returns "menu.success". afterPropertiesSet runs the parent's checks
 * first, then rejects a missing menuManager.
 */
package net.privatra.waf.mvc.support;

import net.privatra.waf.mvc.CommandSupport;
import net.privatra.waf.mvc.ServletCommandContext;
import net.privatra.web.model.menu.IMenuManager;

import org.springframework.beans.factory.InitializingBean;

public class MenuCommand extends CommandSupport implements InitializingBean{
	private IMenuManager menuManager=null;

	protected String doExecute() throws Exception {
		ServletCommandContext.getRequest().getSession(true).setAttribute("Menu.Key",this.menuManager.getMenu());
		return "menu.success";
	}

	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		if(this.getMenuManager()==null)
			throw new RuntimeException("MenuCommand配置错误,属性menuManager不能为空");
	}

	public IMenuManager getMenuManager() {
		return menuManager;
	}

	public void setMenuManager(IMenuManager menuManager) {
		this.menuManager = menuManager;
	}

}
