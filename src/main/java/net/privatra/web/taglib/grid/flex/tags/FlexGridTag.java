/*
 * Renders a grid as HTML in doEndTag from what QueryTool reads back out of the current request:
 * the sort, the search conditions and the page. The columns parsed by columnMap drive the search
 * fields, the sortable headers and each row's cells, all in one order. Every link and the form
 * point at the same target and repeat the search conditions, so each click sends a request that
 * QueryTool reads for the next render. outRequest is what stores sql, columns and key where
 * QueryTool finds them.
 */
package net.privatra.web.taglib.grid.flex.tags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.privatra.util.Page;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.grid.flex.model.GridInfo;
import net.privatra.web.taglib.grid.flex.model.SearchInfo;
import net.privatra.web.taglib.grid.flex.model.WhereColumn;
import net.privatra.web.taglib.grid.flex.util.Helper;
import net.privatra.web.taglib.util.Global;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A grid: a form with a search field for each column, the rows of the page that QueryTool.process
 * left under flexgrid.data (maps or beans, read by column), column titles that sort and links to
 * the other pages. Its links and form send back the request that QueryTool reads; its body is
 * written inside the form. Attributes: sql, the grid's query, kept on the server by outRequest;
 * columns, "COLUMN:Title,..."; key, the column whose values the rows' check boxes carry; action,
 * where the grid's requests go, by default the grid's command.
 */
public class FlexGridTag extends BodyTagSupport {

	private String sql;

	private String columns;

	/**
	 * When set, adds a leading check-box column whose values come from this column of each row.
	 */
	private String key;

	private String action;

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/** column to title, in order */
	private Map columnMap() {
		// LinkedHashMap keeps the columns in the order written; a column named twice keeps its
		// first place but its last title.
		Map map = new LinkedHashMap();
		for (StringTokenizer st = new StringTokenizer(columns == null ? "" : columns, ","); st.hasMoreTokens();) {
			String column = st.nextToken().trim();
			int colon = column.indexOf(':');
			// Splits at the first colon; with none, the column is its own title. Example:
			// "NAME:Name, AGE" gives NAME→Name and AGE→AGE.
			map.put(colon < 0 ? column : column.substring(0, colon), colon < 0 ? column : column.substring(colon + 1));
		}
		return map;
	}

	/**
	 * Keeps the grid's query and columns on the server, in the request and the session, under the
	 * grid's name, where QueryTool finds them.
	 */
	protected void outRequest() {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		GridInfo grid = new GridInfo();
		grid.setSql(sql);
		grid.setQueryColumns(columnMap());
		grid.setPrimaryKey(key);
		String name = QueryTool.GRID + Helper.getUnique(request);
		// The same GridInfo object goes into both scopes, so a QueryTool with scope "request" or
		// with the default session scope finds it.
		request.setAttribute(name, grid);
		request.getSession().setAttribute(name, grid);
	}

	public int doStartTag() {
		// Buffers the body so doEndTag can write it inside the form, after the search fields.
		return EVAL_BODY_BUFFERED;
	}

	private static String html(Object value) {
		// & is replaced first; replacing it later would turn the entities the other replacements
		// create into &amp;lt; and the like.
		return value == null ? "" : String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String url(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static Object value(Object row, String column) {
		if (row instanceof Map) {
			return ((Map) row).get(column);
		}
		// Any row that is not a Map is read as a bean property; a missing property or failing
		// getter gives null, printed as an empty cell.
		try {
			return PropertyUtils.getProperty(row, column);
		} catch (Exception e) {
			return null;
		}
	}

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		QueryTool tool = new QueryTool(request);
		GridInfo grid = tool.getGridInfo();
		SearchInfo search = tool.getSearchInfo();
		Page page = (Page) request.getAttribute(Global.getString("flexgrid.data"));
		Map cols = columnMap();
		String target = action != null ? action : Helper.getUnique(request);
		// Adds the context path to an absolute path that lacks it. Example: context /shop and
		// target /order.do give /shop/order.do; /shop/order.do stays as it is.
		if (target.startsWith("/") && !target.startsWith(request.getContextPath() + "/")) {
			target = request.getContextPath() + target;
		}
		try {
			// the search conditions go along with every link
			StringBuffer state = new StringBuffer();
			Map current = new LinkedHashMap();
			if (search != null) {
				for (Iterator it = search.getWhereColumns().iterator(); it.hasNext();) {
					WhereColumn where = (WhereColumn) it.next();
					current.put(where.getName(), where.getValue(0));
					state.append('&').append(url(QueryTool.SEARCH + where.getName())).append('=').append(url(where.getValue(0)));
					state.append('&').append(url(QueryTool.SEARCH + where.getName() + ".op")).append('=').append(url(where.getOperSymbol()));
				}
			}
			// Only the sort name is encoded: getGridInfo sets the sort type to ASC or DESC and
			// nothing else.
			String sort = grid.getSortName() == null ? "" : "&" + QueryTool.SORT_NAME + "=" + url(grid.getSortName())
					+ "&" + QueryTool.SORT_TYPE + "=" + grid.getSortType();
			JspWriter out = pageContext.getOut();
			// The fields are named as QueryTool reads them, and the form carries no page index, so
			// a new search gets the page QueryTool picks without one.
			out.println("<form class=\"flexgrid\" method=\"get\" action=\"" + html(target) + "\">");
			out.print("<div class=\"flexgrid-search\">");
			for (Iterator it = cols.entrySet().iterator(); it.hasNext();) {
				Map.Entry col = (Map.Entry) it.next();
				out.print("<label>" + html(col.getValue()) + " <input name=\"" + html(QueryTool.SEARCH + col.getKey())
						+ "\" value=\"" + html(current.get(col.getKey())) + "\"/></label> ");
			}
			if (grid.getSortName() != null) {
				out.print("<input type=\"hidden\" name=\"" + QueryTool.SORT_NAME + "\" value=\"" + html(grid.getSortName()) + "\"/>");
				out.print("<input type=\"hidden\" name=\"" + QueryTool.SORT_TYPE + "\" value=\"" + grid.getSortType() + "\"/>");
			}
			out.println("<input type=\"submit\" value=\"查询\"/></div>");
			if (getBodyContent() != null) {
				out.print(getBodyContent().getString());
			}
			out.print("<table class=\"flexgrid\"><thead><tr>");
			if (key != null) {
				out.print("<th></th>");
			}
			for (Iterator it = cols.entrySet().iterator(); it.hasNext();) {
				Map.Entry col = (Map.Entry) it.next();
				// Clicking the column sorted ASC asks for DESC; any other column, or the one
				// sorted DESC, asks for ASC.
				String type = col.getKey().equals(grid.getSortName()) && "ASC".equals(grid.getSortType()) ? "DESC" : "ASC";
				// The whole href goes through html, so its & separators are written as &amp;,
				// which the browser turns back into &.
				out.print("<th><a href=\"" + html(target + "?" + QueryTool.SORT_NAME + "=" + url((String) col.getKey())
						+ "&" + QueryTool.SORT_TYPE + "=" + type + state) + "\">" + html(col.getValue()) + "</a></th>");
			}
			out.println("</tr></thead><tbody>");
			List rows = page == null ? null : page.getDatas();
			for (int i = 0; rows != null && i < rows.size(); i++) {
				out.print("<tr>");
				if (key != null) {
					// Named flexgrid.pk, so submitting the form sends the checked rows' keys,
					// which getGridInfo reads as the selected keys.
					out.print("<td><input type=\"checkbox\" name=\"" + QueryTool.PRIMARY_KEY + "\" value=\""
							+ html(value(rows.get(i), key)) + "\"/></td>");
				}
				for (Iterator it = cols.keySet().iterator(); it.hasNext();) {
					out.print("<td>" + html(value(rows.get(i), (String) it.next())) + "</td>");
				}
				out.println("</tr>");
			}
			out.println("</tbody></table>");
			if (page != null && page.getPageSize() > 0) {
				int index = tool.getPagePolit().getCurrentPageIndex();
				// Page links also carry the page size, so the size used for this request is kept.
				sort = "&" + QueryTool.PAGE_SIZE + "=" + tool.getPagePolit().getPageSize() + sort;
				int last = page.getPageCount();
				out.print("<div class=\"flexgrid-pages\">" + index + "/" + last + " (" + page.getCount() + ")");
				// First, previous, next and last; a link is printed only when its page lies in
				// 1..last and differs from the current one. Example: on page 1 of 3, only > (2)
				// and >| (3) appear.
				int[] links = {1, index - 1, index + 1, last};
				String[] names = {"|&lt;", "&lt;", "&gt;", "&gt;|"};
				for (int i = 0; i < links.length; i++) {
					if (links[i] >= 1 && links[i] <= last && links[i] != index) {
						out.print(" <a href=\"" + html(target + "?" + QueryTool.PAGE_INDEX + "=" + links[i] + sort + state)
								+ "\">" + names[i] + "</a>");
					}
				}
				out.println("</div>");
			}
			out.println("</form>");
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}
}
