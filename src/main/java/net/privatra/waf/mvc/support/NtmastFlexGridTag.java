/*
 * At the end tag, calls outRequest, then runs the initial grid query into the request, and only
 * then lets the parent flex grid tag finish.
 */
package net.privatra.waf.mvc.support;

import javax.servlet.jsp.JspException;

import net.privatra.web.taglib.grid.flex.tags.FlexGridTag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NtmastFlexGridTag extends FlexGridTag {
	private static Log log = LogFactory.getLog(NtmastFlexGridTag.class);
	public int doEndTag() throws JspException {
		outRequest();

		//初始化查询
		NtmastInitSqlQueryUtil.InitQuery(pageContext.getRequest());

		return super.doEndTag();
	}
	 
}
