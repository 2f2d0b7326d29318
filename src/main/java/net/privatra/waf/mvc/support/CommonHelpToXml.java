/*
 * Renders help head names and detail rows into the table XML. Head cells go out as given, while
 * each row Map contributes its values, escaped with escapeXml, in the Map's own iteration order.
 */
package net.privatra.waf.mvc.support;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实现地址栏帮助类返回为客户端的xml脚本它被xmlhttp接受
 * 
 */
public class CommonHelpToXml implements IHelpToXml {
	private Log log=LogFactory.getLog(CommonHelpToXml.class);
	public String toXml(String[] head, List detail) {
		StringBuffer sb=new StringBuffer();
		sb.append("<table>");
		if(head!=null){
			sb.append("<head>");
			for(int i=0;i<head.length;i++){
				sb.append("<td>");
				sb.append(head[i]);
				sb.append("</td>");
			}
			sb.append("</head>");
		}
		if(detail!=null){
			sb.append("<detail>");
			for(int i=0;i<detail.size();i++){
				sb.append("<tr>");
				Map map=(Map)detail.get(i);
				// With head {"Code"} and one row {code=A&B}, the result is
				// <table><head><td>Code</td></head><detail><tr><td>A&amp;B</td></tr></detail></table>;
				// a null value prints as null.
				for(Iterator iterator=map.values().iterator();iterator.hasNext();){
					sb.append("<td>");
					sb.append(StringEscapeUtils.escapeXml(String.valueOf(iterator.next())));
					sb.append("</td>");
				}
				sb.append("</tr>");
				
			}
			sb.append("</detail>");
		}
		sb.append("</table>");
		if(log.isDebugEnabled()){
			log.debug("返回给客户端的xml脚本:"+sb.toString());
		}
		return sb.toString();
	}

}
