/*
 * Forwards a request to a page template. A forward name is looked up in mappings to get a screen
 * name, and the screen's template, or the service default, is resolved under the service's JSP
 * path. Screen and service are put on the request, and the servlet context dispatches there.
 * Dispatch failures are logged at debug level and rethrown as BaseRuntimeException.
 */
package net.privatra.waf.mvc.support;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.waf.ext.service.template.PageTemplateService;
import net.privatra.waf.mvc.IForward;
import net.privatra.waf.mvc.ServletCommandContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateForward implements IForward {
	private static Log debugLog=LogFactory.getLog(TemplateForward.class);
	private Properties mappings=null;
	private PageTemplateService pageTemplateService=null;
	public void forward(String forword) {
		String screenName=this.getMappings().getProperty(forword);
		if(screenName==null)
			throw new RuntimeException("TemplateForward:未定义的mapping:"+forword);
		HttpServletRequest request = ServletCommandContext.getRequest();
		HttpServletResponse response = ServletCommandContext.getResponse();
		ServletContext sc=ServletCommandContext.getServletContext();

		//获取Screen的模板
		String jspPath = this.pageTemplateService.getJspPath();
		String template =this.pageTemplateService.getScreen(screenName).getTemplate();
		//如果Screen没有指定返回模板，则采用服务下的默认模板
		if (template==null) template =this.pageTemplateService.getTemplate();
		// Both branches put one slash between jspPath and template. With jspPath WEB-INF/jsp and
		// template main.jsp the path is WEB-INF/jsp/main.jsp, which the next check turns into
		// /WEB-INF/jsp/main.jsp, the leading slash that getRequestDispatcher on the servlet
		// context needs.
		if (!template.startsWith("/")) {
			template = jspPath + "/" + template;
		}else{
			template =jspPath + template;
		}
		if(!template.startsWith("/"))
			template="/"+template;
		
		//设置Request中的相关变量
		String prevScr= (String) request.getAttribute("PageTemplate.CurrentScreen");
		request.setAttribute("PageTemplate.PreviousScreen",prevScr);
		request.setAttribute("PageTemplate.CurrentScreen",screenName);
		request.setAttribute("PageTemplate.Service",getPageTemplateService());
		try {
			sc.getRequestDispatcher(template).forward(request, response);
		} catch (Exception e) {
			debugLog.debug("使用模版导向出现错误![CurrentScreen:"+screenName+",PreviousScreen:"+prevScr+"]"+",导向页面:"+template+"]\n堆栈信息:"+e);
			debugLog.debug("修改建议:\n1.insert标签使用错误:参考路径WEB-INF\\tlds\\web-ntmast.tld,将注释去掉,或者没有加载ntmast3.0-ext.jar.\n 2.检查配置文件是否正确!");
			throw new BaseRuntimeException("导向出现错误!请查看日志",e);
		}
	}
	private Properties getMappings() {
		return mappings;
	}
	/**
	 * Rejects a configuration that lacks mappings or pageTemplateService with a RuntimeException.
	 */
	public void afterPropertiesSet() throws Exception {
		if(this.getMappings()==null)
			throw new RuntimeException("TemplateForward配置错误,属性mappings不能为空");
		if(this.getPageTemplateService()==null)
			throw new RuntimeException("TemplateForward配置错误,属性pageTemplateService不能为空");
	}
	public void setMappings(Properties mappings) {
		this.mappings = mappings;
	}
	public PageTemplateService getPageTemplateService() {
		return pageTemplateService;
	}
	public void setPageTemplateService(PageTemplateService pageTemplateService) {
		this.pageTemplateService = pageTemplateService;
	}

}
