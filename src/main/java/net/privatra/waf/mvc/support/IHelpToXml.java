package net.privatra.waf.mvc.support;

import java.util.List;

/**
 * 地址栏帮助表格到java客户端xml表格的转换代码，它被xmlhttp接受
 * 
 */
public interface IHelpToXml {
	/**
	 * 改变数据表格在客户端显示风格
	 * @param head 帮助的表格头
	 * @param detail 帮助表格的数据容器
	 * @return 返回给客户端xmlhttp的xml字符串
	 */
	public String toXml(String[] head,List detail);
}
