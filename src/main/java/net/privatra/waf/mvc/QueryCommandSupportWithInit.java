/*
 * Runs a paged grid query for each request and remembers its search criteria in the session per
 * command name. doExecute reuses criteria saved for the current command name, or else builds
 * defaults from the configured parameter and reference-class maps and saves them. QueryTool then
 * supplies the request's grid, paging and search state in the gridInfo, pagePolit and searchInfo
 * fields, which the paging and sort getters read. The where columns and sort settings become a
 * params map for query, or for a method named by the "method" request parameter. An empty page
 * with a non-zero total is fetched once more.
 */
package net.privatra.waf.mvc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.MethodUtils;
import net.privatra.commons.exception.BaseInvocationTargetException;
import net.privatra.util.RowSelection;
import org.apache.commons.lang.StringUtils;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.grid.flex.model.GridInfo;
import net.privatra.web.taglib.grid.flex.model.PagePolit;
import net.privatra.web.taglib.grid.flex.model.SearchInfo;
import net.privatra.web.taglib.grid.flex.model.WhereColumn;
import net.privatra.web.taglib.grid.flex.util.Helper;
import net.privatra.web.taglib.util.Constants;
import net.privatra.web.taglib.util.Global;
import net.privatra.web.taglib.util.RequestWrapper;

public abstract class QueryCommandSupportWithInit extends CommandSupport {

	public static final String SORTNAME = "sortName";

	public static final String SORTTYPE = "sortType";

	/**
	 * Request name taken from the servlet path at the start of each doExecute;
	 * putSearchInfoToSession uses it as the key of the session entry.
	 */
	private String CommandName = "";

	private GridInfo gridInfo;

	private PagePolit pagePolit;

	/**
	 * Default page size read once from the flexgrid.pageSize setting; a missing or non-numeric
	 * value makes Integer.parseInt throw NumberFormatException when the instance is created.
	 */
	private int pageSize = Integer.parseInt(Global
			.getString("flexgrid.pageSize"));

	/**
	 * One-based page index, used only while pagePolit is null.
	 */
	private int currentPageIndex = 1;

	private SearchInfo searchInfo;

	public String doExecute() throws Exception {

		if (log.isDebugEnabled()) {
			log.debug("enter doExecute() of QueryCommandSupportWithInit");
		}
		HttpServletRequest req = new RequestWrapper(ServletCommandContext
				.getRequest());
		HttpServletResponse rep = ServletCommandContext.getResponse();
		// pagePolit is not yet refreshed for this request here, so this size comes from whatever
		// pagePolit an earlier call left, or from the pageSize field if none.
		req.setAttribute("net.privatra.web.taglib.util.PAGEPOLITPAGESIZE", String.valueOf(getPageSize()));
		Map emptymap = new HashMap();
		// Seeds html.data with an empty map so the attribute always exists; it is replaced below
		// by saved, default or submitted values.
		req.setAttribute(Global.getString("html.data"), emptymap);
		if (log.isDebugEnabled()) {
			log.debug("in QueryCommandSupport flexgrid unique="+this.getClass().getName()+ ".cmd");
		}
		req.setAttribute(Constants.FLEXGRIDUNIQUE, ServletCommandContext.getCommandName() + ".cmd");
		req.setAttribute(Constants.FLEXGRIDUNIQUE + "session", this.getClass().getName() + ".cmd");
		// 先从session中按当前请求名取保存的查询条件,没有再取配置的默认值
		String CommandPath = req.getServletPath();
		// For example "/app/user/listUser.cmd" yields "listUser".
		CommandName = getCommandName(CommandPath);
		List searchInfoInSession = null;
		SearchInfo info = null;
		if (req.getSession().getAttribute("SEARCHINFOINSESSION") != null) {
			searchInfoInSession = (LinkedList) req.getSession().getAttribute(
					"SEARCHINFOINSESSION");
		}
		if (searchInfoInSession != null) {
			Iterator itor = searchInfoInSession.iterator();
			while (itor.hasNext()) {
				Map map = (HashMap) itor.next();
				if (map.get("URL") != null) {
					if (String.valueOf(map.get("URL")).equalsIgnoreCase(CommandName)) {
						if (map.get("SEARCHINFO") != null) {
							String clear = req.getParameter("clear");
							// clear=true drops the saved criteria for this command and skips it,
							// so info stays null and the defaults below are rebuilt.
							if (!(clear != null && clear.equals("true"))) {
								info = (SearchInfo) map.get("SEARCHINFO");
							}else{
								map.remove("SEARCHINFO");
								continue;
							}
							List WhereList = (ArrayList) info
									.getWhereColumns();
							Iterator wit = WhereList.iterator();
							Map WhereMap = new HashMap();
							while (wit.hasNext()) {
								WhereColumn col = (WhereColumn) wit.next();
								// Only the first value of each column goes into the form data map.
								if (col.getProperty() != null
										&& col.getValue(0) != null) {
									WhereMap
											.put(col.getProperty(), col.getValue(0));
								}
							}
							req
									.setAttribute(Global.getString("html.data"),
											WhereMap);
						}
					}
				}
			}
		}
		WhereColumn col = null;
		if (info == null) {
			info = new SearchInfo();
			Map paramMap = new HashMap();
			// 配置文件中的默认参数
			if (getParameters() != null) {
				Map defaultmap = getParameters();
				Iterator defparameter = defaultmap.keySet().iterator();
				while (defparameter.hasNext()) {
					String fieldName = String
							.valueOf(defparameter.next());
					String fieldValue = String.valueOf(defaultmap
							.get(fieldName));
					// Each default is "value:name:dataType:operSymbol:isNotNull:isNull" and only
					// the value is required; "10:Age:int:>" gives value 10, name Age, type int and
					// symbol ">". StringTokenizer merges adjacent colons, so "10::int" sets the
					// name to "int".
					if (fieldValue != null
							&& !fieldValue.equalsIgnoreCase("")) {
						StringTokenizer st1 = new StringTokenizer(
								fieldValue, ":");
						String defVal = st1.nextToken();
						col = new WhereColumn();
						col
								.setValues(new String[] { defVal });
						col.setProperty(fieldName);
						// 如果有第二个参数那就是 来赋值名称
						if (st1.hasMoreElements()) {
							String Name = st1.nextToken();
							col.setName(Name);
						}
						if (st1.hasMoreElements()) {
							String dataType = st1.nextToken();
							col.setDataType(dataType);
						}
						if (st1.hasMoreElements()) {
							String operSymbol = st1.nextToken();
							col.setOperSymbol(operSymbol);
						}
						if (st1.hasMoreElements()) {
							String isNotNull = st1.nextToken();
							col.setIsNotNull(isNotNull);
						}
						if (st1.hasMoreElements()) {
							String isNull = st1.nextToken();
							col.setIsNull(isNull);
						}
						info.addColumn(col);
						paramMap.put(fieldName, defVal);
					}
				}
			}
			// 根据指定的实现类取默认值处理
			if (getRefparameters() != null) {
				Map refmap = getRefparameters();
				Iterator ite = refmap.keySet().iterator();
				while (ite.hasNext()) {
					Object object;
					String key = (String) ite.next();
					String className = (String) refmap.get(key);
					try {
						object = Class.forName(
								className)
								.newInstance();
					} catch (Exception e) {
						throw e;
					}
					if (object instanceof IParameters) {
						String getval = ((IParameters) object).getValues();
						col = new WhereColumn();
						col.setProperty(key);
						col.setValues(new String[] { getval });
						info.addColumn(col);
						paramMap.put(key, getval);
					} else {
 						continue;
					}
				}
			}
			// Saves the defaults so later requests for this command reuse them until cleared.
			putSearchInfoToSession(req, info);
			req.setAttribute(Global.getString("html.data"), paramMap);
		}
		Helper.getUnique(req);

		QueryTool queryTool = new QueryTool(req);
		searchInfo = queryTool.getSearchInfo();
		gridInfo = queryTool.getGridInfo();
		pagePolit = queryTool.getPagePolit();

		req.setAttribute("net.privatra.web.taglib.util.PAGEPOLITCURRENTPAGEINDEX", String
				.valueOf(getCurrentPageIndex()));
		// With a page size of 20 on page 3 this selects rows starting at 40.
		RowSelection rowSelection = new RowSelection(getStartRecord(),
				getPageSize());
		// Criteria submitted with the request win and replace the saved entry; only when there are
		// none do the restored or default columns apply.
		List whereColumns = getWhereColumns(); //重新计算传过来的searchinfo
		if (whereColumns != null) {
			putSearchInfoToSession(req, searchInfo);
		}
		if (whereColumns == null && info != null) {
			whereColumns = info.getWhereColumns();
		}
		Map map = new HashMap();
		Map reqMap = new HashMap();
		if (whereColumns != null) {
			for (int i = 0; i < whereColumns.size(); i++) {
				WhereColumn column = (WhereColumn) whereColumns.get(i);
				// map gets each column's full value array for the query, while reqMap keeps only
				// the first value for redisplay.
				map.put(column.getProperty(), column.getValues());
				if (column.getProperty() != null
						&& column.getValues() != null) {
					reqMap.put(column.getProperty(), column.getValue(0));
				}
			}
			req.setAttribute(Global.getString("html.data"), reqMap);
		}
		// Sort keys are added after the columns, so a column whose property is sortName or
		// sortType is overwritten.
		map.put(SORTNAME, getSortName());
		map.put(SORTTYPE, getSortType());
		QueryHelper queryHelper = new QueryHelper();
		queryHelper.setRowSelection(rowSelection);
		String forword = excutequery(req, rep, queryHelper, map);

		// A page with no rows but a non-zero total means the requested page lies past the end; the
		// flag is set, pagePolit is read again and the query runs a second time with the new
		// range.
		if (queryHelper.getPage().getDatas().size() == 0
				&& queryHelper.getPage().getCount() != 0) {
			req.setAttribute("net.privatra.web.taglib.util.PAGEPOLITPREVIOUSPAGEFLAG", new Boolean(true));
			pagePolit = queryTool.getPagePolit();
			rowSelection = new RowSelection(getStartRecord(),
					getPageSize());
			queryHelper.setRowSelection(rowSelection);
			forword = excutequery(req, rep, queryHelper, map);
		}

		queryTool.process(queryHelper.getPage(), Global
				.getString("flexgrid.data"));
		return forword;
	}

	/**
	 * 调用请求参数method指定的方法查询,未指定或找不到该方法时调用query
	 */
	String excutequery(HttpServletRequest req, HttpServletResponse rep,
			QueryHelper queryHelper, Map map) throws Exception {
		String forword;
		String method = req.getParameter("method");
		// StringUtils.isEmpty is true for both null and "".
		if (StringUtils.isEmpty(method)) {
			forword = query(req, rep, queryHelper, map);
		} else {
			Object[] objects = { req, rep, queryHelper, map };
			Class[] paramTypes = { HttpServletRequest.class,
					HttpServletResponse.class, QueryHelper.class, Map.class };
			try {
				// The named method must accept (request, response, QueryHelper, Map); its return
				// value goes through String.valueOf, so a null result becomes "null".
				forword = String.valueOf(MethodUtils.invokeMethod(this, method,
						objects, paramTypes));
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				forword = query(req, rep, queryHelper, map);
			} catch (IllegalAccessException e) {
				throw e;
			} catch (InvocationTargetException e) {
				throw new BaseInvocationTargetException(e);
			}
		}
		return forword;
	}

	/**
	 * 取当前页索引. 从方法getPagePolit().getCurrentPageIndex()获得. 如果getPagePolit()返回值为
	 * null,则从当前类属性值currentPageIndex获得.
	 * 
	 * @return 当前页索引
	 */
	protected int getCurrentPageIndex() {
		if (pagePolit == null) {
			return this.currentPageIndex;
		} else {
			return this.pagePolit.getCurrentPageIndex();
		}
	}

	/**
	 * 取结束记录号(不含该条, 即右开区间)
	 * 
	 * @return 结束记录号
	 */
	protected int getEndRecord() {
		// Exclusive end: page 3 of 20 gives 60, which is start 40 plus 20.
		if (pagePolit == null) {
			return getStartRecord() + getPageSize();
		} else {
			return this.pagePolit.getPageSize()
					* this.pagePolit.getCurrentPageIndex();
		}
	}

	protected GridInfo getGridInfo() {
		return this.gridInfo;
	}

	protected PagePolit getPagePolit() {
		return this.pagePolit;
	}

	/**
	 * 取每页记录数. 从方法getPagePolit().getPageSize()获得. 如果getPagePolit()返回值为
	 * null,则从当前类属性值pageSize获得.
	 * 
	 * @return 每页记录数
	 */
	protected int getPageSize() {
		if (pagePolit == null) {
			return this.pageSize;
		} else {
			return pagePolit.getPageSize();
		}
	}

	protected List getPrimaryKeyValue() {
		if (gridInfo == null) {
			return null;
		}
		return gridInfo.getPrimaryKeyValue();
	}

	protected Map getQueryColumns() {
		if (gridInfo == null) {
			return null;
		}
		return gridInfo.getQueryColumns();
	}

	protected SearchInfo getSearchInfo() {
		return searchInfo;
	}

	protected String getSortName() {
		if (gridInfo == null) {
			return null;
		}
		return gridInfo.getSortName();
	}

	protected String getSortType() {
		if (gridInfo == null) {
			return null;
		}
		return gridInfo.getSortType();
	}

	/**
	 * 取记录起始记录号(从0开始)
	 * 
	 * @return 起始记录号
	 */
	protected int getStartRecord() {
		// Zero-based: page 1 starts at 0 and page 3 of 20 starts at 40.
		if (pagePolit == null) {
			return 0;
		} else {
			return this.pagePolit.getPageSize()
					* (this.pagePolit.getCurrentPageIndex() - 1);
		}
	}

	protected List getWhereColumns() {
		if (searchInfo == null) {
			return null;
		}
		return searchInfo.getWhereColumns();
	}

	/**
	 * 查询数据集合页
	 * 
	 * @throws Exception
	 */
	public abstract String query(HttpServletRequest req, HttpServletResponse rep,
			QueryHelper queryHelper, Map params) throws Exception;

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 从url中抽取出本次请求名
	 */
	private String getCommandName(String name) {
		// Takes the text between the last "/" and the last ".cmd"; if either is missing, the
		// string's start or end is used instead.
		int beginIdx = name.lastIndexOf("/");
		int endIdx = name.lastIndexOf(".cmd");
		return name.substring(beginIdx == -1 ? 0 : beginIdx + 1,
				endIdx == -1 ? name.length() : endIdx);
	}

	/**
	 * Session list of up to ten maps holding "URL" and "SEARCHINFO", newest first. Every entry
	 * whose URL matches the command, ignoring case, is updated in place; otherwise a new entry is
	 * added at the front, dropping the last one when ten are already held.
	 */
	private void putSearchInfoToSession(HttpServletRequest req, SearchInfo info) {
		if (req.getSession().getAttribute("SEARCHINFOINSESSION") != null) {
			LinkedList newsearchInfoInSession = (LinkedList) req.getSession()
					.getAttribute("SEARCHINFOINSESSION");
			if (newsearchInfoInSession != null) {
				Iterator itor = newsearchInfoInSession.iterator();
				boolean hasPut = false;
				while (itor.hasNext()) {
					Map newmap = (HashMap) itor.next();
					if (newmap.get("URL") != null) {
						if (String.valueOf(newmap.get("URL"))
								.equalsIgnoreCase(CommandName)) {
							if (info != null) {
								newmap.put("SEARCHINFO", info);
								hasPut = true;
							}
						}
					}
				}
				if (!hasPut) {
					if (newsearchInfoInSession.size() < 10) {
						Map cmap = new HashMap();
						cmap.put("URL", CommandName);
						cmap.put("SEARCHINFO", info);
						newsearchInfoInSession.addFirst(cmap);
					} else {
						newsearchInfoInSession.removeLast();
						Map cmap = new HashMap();
						cmap.put("URL", CommandName);
						cmap.put("SEARCHINFO", info);
						newsearchInfoInSession.addFirst(cmap);
					}
				}
			}
		} else {
			// First save in a session creates the list.
			LinkedList newsearchInfoInSession = new LinkedList();
			Map cmap = new HashMap();
			cmap.put("URL", CommandName);
			cmap.put("SEARCHINFO", info);
			newsearchInfoInSession.addFirst(cmap);
			req.getSession().setAttribute("SEARCHINFOINSESSION",
					newsearchInfoInSession);
		}

	}
}
