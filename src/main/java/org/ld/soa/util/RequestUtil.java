/*
 * Null-safe converters and request helpers. The null2String overloads replace null with a default
 * (an empty string, the current Date or zero) and turn ints and other objects into strings.
 * getRowSelection reads the page position from QueryTool's PagePolit and the page size from the
 * request or the flexgrid.pageSize global property. It writes both back as request attributes and
 * returns a RowSelection. setPage hands a result Page to QueryTool, and downFile streams a file as
 * an attachment.
 */
package org.ld.soa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;
import org.apache.commons.lang.StringUtils;
import net.privatra.waf.ComponentFactory;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.grid.flex.model.PagePolit;
import net.privatra.web.taglib.util.Global;

/**
 * request 的扩展工具
 * 
 */
public class RequestUtil {

	
	

	/**
	 * 针对NULL值的加强处理
	 * 
	 * @param s
	 * @return
	 */
	public static String null2String(String s) {
		return s != null ? s : "";
	}

	/**
	 * 针对NULL值的加强处理
	 * 
	 * @param s
	 * @return
	 */
	public static String null2String(Object s) {
		return s != null ? s.toString() : "";
	}

	public static String null2String(int s) {
		return String.valueOf(s);
	}

	public static Date null2String(Date s) {
		return s != null ? s : new Date();
	}

	public static BigDecimal null2String(BigDecimal s) {
		return s != null ? s : new BigDecimal(0);
	}

	public static String getPara2String(HttpServletRequest request, String para) {
		String ob = request.getParameter(para);
		if (ob == null) {
			ob = "";
		}
		return ob;
	}

	/**
	 * 处理request的分页请求参数信息把参数信息放到request的attribute中
	 * 
	 * @param request
	 * @return
	 */
	public static RowSelection getRowSelection(HttpServletRequest request) {
		QueryTool queryTool = new QueryTool(request, "request");
		PagePolit pagePolit = queryTool.getPagePolit();

		int start = 0;
		if (pagePolit != null) {
			// Offset of the page's first row: page size 20 on page 3 gives 20 * 2 = 40; with no
			// PagePolit it stays 0.
			start = pagePolit.getPageSize() * (pagePolit.getCurrentPageIndex() - 1);
		}
		String pageSize = request.getParameter("net.privatra.web.taglib.util.PAGEPOLITPAGESIZE");
		int pagesize = 15;
		if (StringUtils.isEmpty(pageSize)) {
			pageSize = ComponentFactory.getGlobalProperties("flexgrid.pageSize");
		}
		// Integer.parseInt throws NumberFormatException when neither source yields a plain
		// integer.
		pagesize = Integer.parseInt(pageSize);
		// The resolved size and page index are written back as String attributes for later readers
		// of the request.
		request.setAttribute("net.privatra.web.taglib.util.PAGEPOLITPAGESIZE", pageSize);
		int currentPageIndex = 1;
		if (pagePolit != null) {
			currentPageIndex = pagePolit.getCurrentPageIndex();
		}
		request.setAttribute("net.privatra.web.taglib.util.PAGEPOLITCURRENTPAGEINDEX", String.valueOf(currentPageIndex));

		RowSelection rowSelection = new RowSelection(start, pagesize);
		return rowSelection;
	}

	/**
	 * 将数据处理后按grid 标签的方式放到request中
	 * 
	 * @param request
	 * @param p
	 */
	public static void setPage(HttpServletRequest request, Page p) {
		QueryTool queryTool = new QueryTool(request, "request");
		queryTool.process(p, Global.getString("flexgrid.data"));
	}

	/**
	 * 从服务器返回下载文件包
	 * 
	 * @param response
	 * @param filename
	 * @param file
	 * @throws IOException
	 */
	public static void downFile(HttpServletResponse response, String filename, File file) throws IOException {
		response.setContentType("application/x-download;  charset=GBK");
		// The filename is placed between quotes unchanged.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		ServletOutputStream output = response.getOutputStream();
		FileInputStream in = new FileInputStream(file);
		try {
			// Copies in chunks of up to 4028 bytes, flushing each; only the file stream is closed
			// here, and the response stream is left open.
			byte[] tmp = new byte[4028];
			int len = 0;
			while ((len = in.read(tmp)) > 0) {
				output.write(tmp, 0, len);
				output.flush();
			}
			output.flush();
		} finally {
			in.close();
		}
	}
}
