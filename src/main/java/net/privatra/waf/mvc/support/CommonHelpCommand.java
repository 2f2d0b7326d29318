/*
 * Answers a help lookup with an XML table. The request parameters named by the help collection
 * become a criteria map, the collection supplies the head and the matching rows, and the
 * configured IHelpToXml renders them into the response body. The forward name is "xmlhttp.success"
 * whatever the outcome.
 */
package net.privatra.waf.mvc.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.commons.dao.DataAccessException;
import net.privatra.waf.data.IHelpCollection;
import net.privatra.waf.mvc.CommandSupport;
import net.privatra.waf.mvc.ServletCommandContext;

/**
 * 为帮助类服务的公共命令
 * 
 */
public class CommonHelpCommand extends CommandSupport {

	private String encoding="GBK";
	private IHelpCollection helpCollection;
	private IHelpToXml toXml;
 
	protected String doExecute() throws Exception {
		HttpServletRequest req=ServletCommandContext.getRequest();
		HttpServletResponse rep=ServletCommandContext.getResponse();
		rep.setContentType("text/html; charset="+this.encoding);
		Map map=new HashMap();
		String[] parameters= helpCollection.getParameters();
		// Each named parameter goes into the map under its own name, with null when the request
		// lacks it.
		if(parameters!=null){
			String[] objs=new String[parameters.length];
			for(int i=0;i<parameters.length;i++){
				objs[i]=req.getParameter(parameters[i]);
				map.put(parameters[i],objs[i]);
			}
		}
		List detail=null;
		try{
			detail=helpCollection.getDetail(map);
		}catch(DataAccessException e){
			// A data access failure is recorded in the exception handler and leaves detail null,
			// so the XML has no detail section; the handler then has exceptions, so nothing is
			// written.
			super.getExceptHandler().addException("data.access",new Exception("数据访问出现异常"));
		}
		String xml=toXml.toXml(helpCollection.getHead(),detail);
		if(!super.getExceptHandler().hasExceptions()){
			rep.getWriter().write(xml);
		}
		return "xmlhttp.success";
	}


	public String getEncoding() {
		return encoding;
	}


	public IHelpCollection getHelpCollection() {
		return helpCollection;
	}


	public IHelpToXml getToXml() {
		return toXml;
	}


	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}


	public void setHelpCollection(IHelpCollection helpCollection) {
		this.helpCollection = helpCollection;
	}


	public void setToXml(IHelpToXml toXml) {
		this.toXml = toXml;
	}

}
