package net.privatra.web.taglib.util;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Fills a bean from the request's parameters, converting each to its property's type.
 */
public class MappingTool {

	public static void populate(Object bean, HttpServletRequest request) throws ServletException {
		try {
			BeanUtils.populate(bean, request.getParameterMap());
		} catch (Exception e) {
			// Any failure, whether conversion or property access, is rethrown as a
			// ServletException that names the bean's class and keeps the cause.
			throw new ServletException("把请求参数填入" + bean.getClass().getName() + "出错", e);
		}
	}
}
