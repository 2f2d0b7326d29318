package net.privatra.web.taglib.grid.flex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.privatra.util.Page;
import net.privatra.web.taglib.grid.flex.model.GridInfo;
import net.privatra.web.taglib.grid.flex.model.PagePolit;
import net.privatra.web.taglib.grid.flex.model.SearchInfo;
import net.privatra.web.taglib.grid.flex.model.WhereColumn;
import net.privatra.web.taglib.grid.flex.util.Helper;
import net.privatra.web.taglib.util.Global;
import net.privatra.web.taglib.util.WbBaseRuntimeException;

/**
 * Reads a grid's request and gives back its rows. The request a grid sends:
 * <ul>
 * <li>PAGE_INDEX: the page, from 1; PAGE_SIZE: the rows on a page. Where the request has no such
 * parameter, a request attribute of that name gives it, else page 1 of flexgrid.pageSize rows.</li>
 * <li>sortName, sortType: a column of the grid, and ASC or DESC.</li>
 * <li>search.COLUMN: the value the column is compared with; search.COLUMN.op: the operator, one of
 * =, &lt;&gt;, &lt;, &lt;=, &gt;, &gt;= and like, "=" when absent.</li>
 * <li>flexgrid.pk: the keys of the rows selected in the grid.</li>
 * </ul>
 * The grid's query and columns never come from the request: its tag keeps them on the server,
 * in the session (or, for scope "request", in the request) under GRID followed by the grid's
 * name, and a column name from the request counts only where the grid has that column.
 */
public class QueryTool {

	/**
	 * Both are read as request parameters first and as request attributes second, so a command can
	 * set the page with setAttribute.
	 */
	public static final String PAGE_INDEX = "net.privatra.web.taglib.util.PAGEPOLITCURRENTPAGEINDEX";

	public static final String PAGE_SIZE = "net.privatra.web.taglib.util.PAGEPOLITPAGESIZE";

	/** a request attribute: Boolean.TRUE turns the page asked for back by one */
	public static final String PREVIOUS_PAGE_FLAG = "net.privatra.web.taglib.util.PAGEPOLITPREVIOUSPAGEFLAG";

	public static final String SORT_NAME = "sortName";

	public static final String SORT_TYPE = "sortType";

	public static final String SEARCH = "search.";

	public static final String PRIMARY_KEY = "flexgrid.pk";

	public static final String GRID = "net.privatra.web.taglib.grid.flex.GRID.";

	/**
	 * Column names may hold only letters, digits and underscores, since they go into the query
	 * text unquoted.
	 */
	private static final Pattern NAME = Pattern.compile("\\w+");

	/**
	 * These are lower case, and an operator from the request is lower-cased before it is looked up
	 * here.
	 */
	private static final List OPERATORS = Arrays.asList(new String[] {"=", "<>", "<", "<=", ">", ">=", "like"});

	private final HttpServletRequest request;

	private final String scope;

	public QueryTool(HttpServletRequest request) {
		this(request, "session");
	}

	public QueryTool(HttpServletRequest request, String scope) {
		this.request = request;
		this.scope = scope;
	}

	/**
	 * The grid as its tag configured it, or null before the tag has run.
	 */
	private GridInfo getGrid() {
		String key = GRID + Helper.getUnique(request);
		// Any scope but "request" reads the session, which getSession creates if there is none.
		return (GridInfo) ("request".equals(scope) ? request.getAttribute(key) : request.getSession().getAttribute(key));
	}

	private static boolean isColumn(String name, GridInfo grid) {
		// A grid with no column map accepts every name that matches NAME.
		return name != null && NAME.matcher(name).matches()
				&& (grid.getQueryColumns() == null || grid.getQueryColumns().containsKey(name));
	}

	/**
	 * The grid's configuration with the sort and the selected rows of this request.
	 */
	public GridInfo getGridInfo() {
		// A new GridInfo is built so that this request's sort and selected keys never land in the
		// one kept in the session.
		GridInfo info = new GridInfo();
		GridInfo grid = getGrid();
		if (grid != null) {
			info.setSql(grid.getSql());
			info.setQueryColumns(grid.getQueryColumns());
			info.setPrimaryKey(grid.getPrimaryKey());
		}
		String sortName = request.getParameter(SORT_NAME);
		if (isColumn(sortName, info)) {
			info.setSortName(sortName);
			// Anything but DESC, in any case, becomes ASC, so only these two words reach the ORDER
			// BY.
			info.setSortType("DESC".equalsIgnoreCase(request.getParameter(SORT_TYPE)) ? "DESC" : "ASC");
		}
		String[] keys = request.getParameterValues(PRIMARY_KEY);
		// The list is never null; no selected rows give an empty list.
		info.setPrimaryKeyValue(keys == null ? new ArrayList() : new ArrayList(Arrays.asList(keys)));
		return info;
	}

	/**
	 * The search conditions of this request, or null when it has none with a value.
	 */
	public SearchInfo getSearchInfo() {
		SearchInfo info = new SearchInfo();
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// For example, "search.AGE" gives column AGE. "search.AGE.op" gives "AGE.op", which
			// fails NAME and is skipped, so operators never count as conditions.
			String column = name.substring(name.startsWith(SEARCH) ? SEARCH.length() : 0);
			String value = request.getParameter(name);
			// Only the first value is tested, and a blank one drops the parameter.
			if (!name.startsWith(SEARCH) || !NAME.matcher(column).matches() || value == null || value.trim().length() == 0) {
				continue;
			}
			WhereColumn where = new WhereColumn();
			where.setProperty(column);
			where.setName(column);
			where.setValues(request.getParameterValues(name));
			String op = request.getParameter(name + ".op");
			where.setOperSymbol(op != null && OPERATORS.contains(op.toLowerCase()) ? op.toLowerCase() : "=");
			info.addColumn(where);
		}
		// Returns null rather than an empty SearchInfo, so callers test for null.
		return info.getWhereColumns().isEmpty() ? null : info;
	}

	private static int number(Object value, int def) {
		try {
			// For example, " 20 " gives 20, while null, "" or "abc" give def.
			return value == null ? def : Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public PagePolit getPagePolit() {
		// The size comes from the parameter first, then the attribute, then flexgrid.pageSize,
		// then 10. Each falls through when missing or not a number.
		int size = number(request.getParameter(PAGE_SIZE),
				number(request.getAttribute(PAGE_SIZE), number(Global.getString("flexgrid.pageSize"), 10)));
		int index = number(request.getParameter(PAGE_INDEX), number(request.getAttribute(PAGE_INDEX), 1));
		// This is applied before the clamp below, so going back from page 1 stays on page 1.
		if (Boolean.TRUE.equals(request.getAttribute(PREVIOUS_PAGE_FLAG))) {
			index--;
		}
		// Index and size are at least 1, so zero or negative input gives page 1 or one row a page.
		return new PagePolit(Math.max(index, 1), Math.max(size, 1));
	}

	/**
	 * The first row of the page, from 0.
	 */
	public int getStartRecord() {
		PagePolit page = getPagePolit();
		// With 20 rows a page, page 3 holds rows 40 to 59, so the start is 40.
		return page.getPageSize() * (page.getCurrentPageIndex() - 1);
	}

	/**
	 * The row after the page's last.
	 */
	public int getEndRecord() {
		PagePolit page = getPagePolit();
		// The end is exclusive: page 3 of 20 rows gives 60.
		return page.getPageSize() * page.getCurrentPageIndex();
	}

	/**
	 * The grid's query as SQL, with this request's search conditions and sort; "" when the grid
	 * has no query.
	 */
	public String getSqlObject() {
		return query(true);
	}

	/**
	 * The grid's query with this request's search conditions and sort added to its own text, as
	 * HQL needs; "" when the grid has no query.
	 */
	public String getHqlObject() {
		return query(false);
	}

	private String query(boolean sql) {
		GridInfo grid = getGridInfo();
		// A blank query has nothing to add conditions or a sort to.
		if (grid.getSql() == null || grid.getSql().trim().length() == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		String and;
		if (sql) {
			// The subquery lets conditions and the sort apply to the query's result columns. They
			// always join with AND after 1=1.
			sb.append("SELECT * FROM (").append(grid.getSql()).append(") FLEXGRID WHERE 1=1");
			and = " AND ";
		} else {
			sb.append(grid.getSql());
			// If " WHERE " appears anywhere in the upper-cased text, conditions join with AND;
			// otherwise they start a WHERE.
			and = grid.getSql().toUpperCase().indexOf(" WHERE ") >= 0 ? " AND " : " WHERE ";
		}
		SearchInfo search = getSearchInfo();
		if (search != null) {
			for (Iterator it = search.getWhereColumns().iterator(); it.hasNext();) {
				WhereColumn where = (WhereColumn) it.next();
				// The name is checked again here because search names come straight from the
				// request and are not limited to the grid's columns.
				String condition = isColumn(where.getName(), grid) ? condition(where) : null;
				if (condition != null) {
					sb.append(and).append(condition);
					// After the first condition, every further one joins with AND.
					and = " AND ";
				}
			}
		}
		if (grid.getSortName() != null) {
			// sortName passed isColumn and sortType is ASC or DESC in getGridInfo, so both go in
			// unquoted.
			sb.append(" ORDER BY ").append(grid.getSortName()).append(' ').append(grid.getSortType());
		}
		return sb.toString();
	}

	/**
	 * The condition in SQL, its value a quoted literal or a checked number.
	 */
	private static String condition(WhereColumn where) {
		// IS NULL and IS NOT NULL take precedence over any value.
		if ("true".equalsIgnoreCase(where.getIsNull())) {
			return where.getName() + " IS NULL";
		}
		if ("true".equalsIgnoreCase(where.getIsNotNull())) {
			return where.getName() + " IS NOT NULL";
		}
		String value = where.getValue(0);
		// An empty value drops the condition instead of comparing with ''.
		if (value == null || value.length() == 0) {
			return null;
		}
		String op = where.getOperSymbol() != null && OPERATORS.contains(where.getOperSymbol().toLowerCase())
				? where.getOperSymbol().toUpperCase() : "=";
		if ("LIKE".equals(op)) {
			// For example, "ab" becomes '%ab%', so LIKE here always means contains.
			value = "%" + value + "%";
		} else if ("number".equalsIgnoreCase(where.getDataType())) {
			try {
				// BigDecimal both checks the value and writes it unquoted; "12.5 " gives 12.5.
				return where.getName() + " " + op + " " + new BigDecimal(value.trim());
			} catch (NumberFormatException e) {
				throw new WbBaseRuntimeException("查询条件" + where.getName() + "不是数字:" + value);
			}
		}
		// Single quotes are doubled, so it's becomes 'it''s'.
		return where.getName() + " " + op + " '" + value.replace("'", "''") + "'";
	}

	/**
	 * Puts the page where the grid's tag reads it, under attributeName, with the page index and
	 * size of this request under PAGE_INDEX and PAGE_SIZE.
	 */
	public void process(Page page, String attributeName) {
		PagePolit polit = getPagePolit();
		// Index and size are stored as text, and getPagePolit reads them back when the request has
		// no such parameter.
		request.setAttribute(attributeName, page);
		request.setAttribute(PAGE_INDEX, String.valueOf(polit.getCurrentPageIndex()));
		request.setAttribute(PAGE_SIZE, String.valueOf(polit.getPageSize()));
	}

	/**
	 * Puts all the rows, as one page, where the grid's tag reads them.
	 */
	public void process(List datas, String attributeName) {
		// Null gives an empty page rather than no page.
		List rows = datas == null ? new ArrayList() : datas;
		request.setAttribute(attributeName, new Page(rows, rows.size()));
	}
}
