/*
 * Runs a flex-grid query without paging and keeps each command's search conditions in the HTTP
 * session, so a later visit to the same command can restore them. doExecute first derives the
 * command name from the servlet path and stores it in the CommandName field, which
 * putSearchInfoToSession then uses as its key, so that call must come first. Conditions come from
 * a saved session entry, or else from configured default and reference parameters, and any
 * conditions posted through QueryTool replace them. The conditions, sort name and sort type are
 * flattened into a map for the subclass's query method, and the resulting data list goes to
 * QueryTool.process.
 */
package net.privatra.waf.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.grid.flex.model.GridInfo;
import net.privatra.web.taglib.grid.flex.model.SearchInfo;
import net.privatra.web.taglib.grid.flex.model.WhereColumn;
import net.privatra.web.taglib.util.Constants;
import net.privatra.web.taglib.util.Global;

/**
 * <p>Description: 不分页的Flex-Grid查询命令基类，查询条件按命令名保存在Session中<p>
 */
public abstract class QueryCommandSupportNoPage extends CommandSupport {

    /**
     * These keys share the query map with condition properties and are put after them, so a
     * condition whose property is sortName or sortType is overwritten by the sort value.
     */
    public static final String SORTNAME = "sortName";
    public static final String SORTTYPE = "sortType";
    /**
     * doExecute sets it, and putSearchInfoToSession reads it as the session key for the current
     * command.
     */
    private String CommandName = "";
    /**
     * Both are filled from QueryTool in doExecute; until then every getter below that reads them
     * returns null.
     */
    private GridInfo gridInfo;
    private SearchInfo searchInfo;

    /**
     * @see CommandSupport#doExecute()
     */
    @Override
    public String doExecute() throws Exception {
        HttpServletRequest req = ServletCommandContext.getRequest();
        HttpServletResponse rep = ServletCommandContext.getResponse();
        if (this.log.isDebugEnabled()) {
            this.log.debug("in QueryCommandSupport flexgrid unique=" +
                           getClass().getName() + ".cmd");
        }
        req.setAttribute(Constants.FLEXGRIDUNIQUE,
                         ServletCommandContext.getCommandName() + ".cmd");
        req.setAttribute(Constants.FLEXGRIDUNIQUE + "session",
                         getClass().getName() + ".cmd");

        // An empty map is published first so the page finds a map under html.data even when no
        // conditions exist; later steps replace it.
        Map emptymap = new HashMap();
        req.setAttribute(Global.getString("html.data"), emptymap);
        String CommandPath = req.getServletPath();
        // For a servlet path such as /module/userList.cmd this yields userList, the key used to
        // match session entries.
        CommandName = getCommandName(CommandPath);
        List searchInfoInSession = null;
        List WhereList = null;
        Map WhereMap = null;
        SearchInfo info = null;
        // The session attribute is a LinkedList of HashMaps, each holding the command name under
        // URL and a SearchInfo under SEARCHINFO.
        if (req.getSession().getAttribute("SEARCHINFOINSESSION") != null) {
            searchInfoInSession = (LinkedList) (req.getSession().
                                                getAttribute(
                    "SEARCHINFOINSESSION"));
        }
        if (null != searchInfoInSession) {
            Iterator itor = searchInfoInSession.iterator();
            while (itor.hasNext()) {
                Map map = (HashMap) itor.next();
                // Names are compared without regard to case, and the loop does not stop at a
                // match, so if several entries match, the last one sets info and html.data.
                if (map.get("URL") != null &&
                    String.valueOf(map.get("URL")).equalsIgnoreCase(CommandName)) {
                    if (map.get("SEARCHINFO") != null) {
                        info = (SearchInfo) map.get("SEARCHINFO");
                        WhereList = (ArrayList) info.getWhereColumns();
                        Iterator wit = WhereList.iterator();
                        WhereMap = new HashMap();
                        while (wit.hasNext()) {
                            WhereColumn col = (WhereColumn) (wit.next());
                            if (col.getProperty() != null &&
                                col.getValues() != null) {
                                // Only the first value of each property is exposed to the page;
                                // columns with a null property or null values are skipped.
                                WhereMap.put(col.getProperty(),
                                             col.getValue(0)); //只取第一个值
                            }
                        }
                        req.setAttribute(Global.getString("html.data"),
                                         WhereMap);
                    }
                }
            }
        }
        WhereColumn col = null;
        // Defaults are built only when no saved entry was found for this command, so a saved
        // search always takes precedence over configured defaults.
        if (null == info) {
            info = new SearchInfo();

            Map paramMap = new HashMap();
            if (this.getParameters() != null) {
                Iterator defparameter = this.getParameters().keySet().iterator();
                while (defparameter.hasNext()) {
                    String fieldName = String.valueOf(defparameter.next());
                    String fieldValue = String.valueOf(this.getParameters().get(fieldName));
                    if (null != fieldValue) {
                        if (!fieldValue.equalsIgnoreCase("")) {
                            // Each value reads value:name:dataType:operator:isNotNull:isNull, and
                            // trailing parts may be left off, so 10:Age:int:> sets the value,
                            // name, data type and operator. StringTokenizer merges adjacent
                            // colons, so 10::int makes int the name rather than the data type.
                            StringTokenizer tokenizer = new StringTokenizer(
                                    fieldValue,
                                    ":");
                            //格式: 值:名称:数据类型:操作符:isNotNull:isNull
                            String defVal = tokenizer.nextToken();
                            col = new WhereColumn();
                            col.setValues(new String[] {
                                          defVal });
                            col.setProperty(fieldName);
                            if (tokenizer.hasMoreElements()) {
                                col.setName(tokenizer.nextToken());
                            }
                            if (tokenizer.hasMoreElements()) {
                                col.setDataType(tokenizer.nextToken());
                            }
                            if (tokenizer.hasMoreElements()) {
                                col.setOperSymbol(tokenizer.nextToken());
                            }
                            if (tokenizer.hasMoreElements()) {
                                col.setIsNotNull(tokenizer.nextToken());
                            }
                            if (tokenizer.hasMoreElements()) {
                                col.setIsNull(tokenizer.nextToken());
                            }
                            info.addColumn(col);
                            paramMap.put(fieldName, defVal);
                        }
                    }
                }
                // The info object itself is stored in the session entry, not a copy, and this
                // happens before the reference parameters below are added to the same object.
                putSearchInfoToSession(req, info);
                req.setAttribute(Global.getString("html.data"), paramMap);
            }

            // Each value is a class name created through its no-argument constructor. Instances
            // that do not implement IParameters are ignored, and any load or creation failure
            // propagates out of doExecute.
            if (this.getRefparameters() != null) {
                Map refmap = this.getRefparameters();
                Iterator ite = refmap.keySet().iterator();
                while (ite.hasNext()) {
                    String key = (String) ite.next();
                    String className = (String) refmap.get(key);
                    try {
                        Object object = Class.forName(className).newInstance();
                        if (object instanceof IParameters) {
                            String getval = ((IParameters) object).getValues();
                            col = new WhereColumn();
                            col.setProperty(key);
                            col.setValues(new String[] {
                                          getval
                                          });
                            info.addColumn(col);
                            paramMap.put(key, getval);
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }

        }

        // QueryTool reads grid and search data from the current request; only its conditions, not
        // the restored or default ones, end up in the searchInfo field.
        QueryTool queryTool = new QueryTool(req);
        this.searchInfo = queryTool.getSearchInfo();
        this.gridInfo = queryTool.getGridInfo();

        // When the request carries conditions, they replace the session entry for this command, so
        // the next visit without conditions restores them.
        List whereColumns = getWhereColumns();
        if (null != whereColumns) {
            putSearchInfoToSession(req, searchInfo);
        }

        // Without posted conditions, the saved or default conditions built above drive the query.
        if (null == whereColumns && info != null) {
            whereColumns = info.getWhereColumns();
        }

        Map map = new HashMap();
     
        Map reqMap = new HashMap();
        // The query map receives each property's full value array, while reqMap keeps only the
        // first value for the page and replaces any html.data set earlier.
        if (null != whereColumns) {
            for (int i = 0; i < whereColumns.size(); i++) {
                WhereColumn column = (WhereColumn) whereColumns.get(i);
                map.put(column.getProperty(), column.getValues());
                if (column.getProperty() != null &&
                    column.getValues() != null) {
                    reqMap.put(column.getProperty(), column.getValue(0)); //只取第一个值
                }
            }
            req.setAttribute(Global.getString("html.data"), reqMap);
        }
        map.put(SORTNAME, getSortName());
        map.put(SORTTYPE, getSortType());

        QueryHelper queryHelper = new QueryHelper();
        // The subclass is expected to fill queryHelper's data list; that list is passed to
        // QueryTool.process under the name configured as flexgrid.data.
        String forword = query(req, rep, queryHelper, map);
        queryTool.process(queryHelper.getDatas(),
                          Global.getString("flexgrid.data"));
        return forword;
    }

    /**
     * <p>Get grid infomation. <p>
     * 得到网格信息
     * @return grid infomation 网格信息
     */
    protected GridInfo getGridInfo() {
        return gridInfo;
    }

    /**
     * <p>Get the primary key value list. <p>
     * 得到主键值列表
     * @return the primary key value list 主键值列表
     */
    protected List getPrimaryKeyValue() {
        if (gridInfo == null) {
            return null;
        }
        return gridInfo.getPrimaryKeyValue();
    }

    /**
     * <p>Get query columns. <p>
     * 得到查询列
     * @return query columns 查询列
     */
    protected Map getQueryColumns() {
        if (gridInfo == null) {
            return null;
        }
        return gridInfo.getQueryColumns();
    }

    /**
     * <p>Get search information. <p>
     * 得到查询条件信息 
     * @return search information 查询条件信息
     */
    protected SearchInfo getSearchInfo() {
        return searchInfo;
    }

    /**
     * <p>Get sort name. <p>
     * 得到排序名称
     * @return sort name 排序名称
     */
    protected String getSortName() {
        if (gridInfo == null) {
            return null;
        }
        return gridInfo.getSortName();
    }

    /**
     * <p>Get sort type. <p>
     * 得到排序类型
     * @return sort type 排序类型
     */
    protected String getSortType() {
        if (gridInfo == null) {
            return null;
        }
        return gridInfo.getSortType();
    }

    /**
     * <p>Get where columns. <p>
     * 得到复合查询
     * @return where columns 复合查询
     */
    protected List getWhereColumns() {
        if (searchInfo == null) {
            return null;
        }
        return searchInfo.getWhereColumns();
    }

    /**
     * <p>Method: query(HttpServletRequest request, HttpServletResponse response,
     * QueryHelper queryHelper, Map map) </p>
     * <p>Description: 查询抽象方法，具体的查询在此实现
     * The abstract query method，the specific query check out in here! </p>
     * <p>map中以property为键、查询值为值放置复合查询条件，另含sortName与sortType </p>
     * @param request HTTP请求对象
     * @param response HTTP响应对象
     * @param queryHelper Flexgrid查询辅助对象
     * @param map 放置复合条件查询相关信息的map集合
     * @return 转向名称
     * @throws Exception 查询过程中的异常
     */
    public abstract String query(HttpServletRequest request,
                                 HttpServletResponse response,
                                 QueryHelper queryHelper,
                                 Map map) throws Exception;

    /**
     * <p>Method: getCommandName(String commandName) </p>
     * <p>Description: 获得命令名称，把路径以及.cmd后缀去掉 </p>
     * @param commandName 命令名称
     * @return 命令名称
     */
    private String getCommandName(String commandName) {
        // Example: a/b/list.cmd gives lastIndexOf results 3 and 9, so substring(4, 9) returns
        // list. Without a slash the name starts at 0, and without .cmd it runs to the end.
        int beginIdx = commandName.lastIndexOf("/");
        int endIdx = commandName.lastIndexOf(".cmd");
        commandName = commandName.substring(beginIdx == -1 ? 0 : beginIdx + 1,
                                             endIdx == -1 ?
                                             commandName.length() : endIdx);
        return commandName;
    }

    /**
     * Saves info under the current CommandName, which doExecute must set beforehand. An entry
     * whose URL matches is updated in place, and a new entry goes to the front of the list. A null
     * info never updates a match and instead adds a new entry holding null.
     */
    private void putSearchInfoToSession(HttpServletRequest req,
                                        SearchInfo info) {
        LinkedList newsearchInfoInSession = null;
        boolean hasPut = false;
        // An existing list is changed in place and is not set on the session again; only a newly
        // created list is registered through setAttribute.
        if (req.getSession().getAttribute("SEARCHINFOINSESSION") != null) {
            //将原来Session里面的SearchInfo的列表取出，准备更新
            newsearchInfoInSession = (LinkedList)
                                     req.getSession().getAttribute(
                    "SEARCHINFOINSESSION");
            if (null != newsearchInfoInSession) {
                Map newmap = null;
                Iterator itor = newsearchInfoInSession.iterator();

                //在原来的SearchInfo列表中找相同的URL,如果有就直接更新,如果没有就在列表的开始放一个SearchInfo
                while (itor.hasNext()) {
                    newmap = (HashMap) itor.next();
                    if (newmap.get("URL") != null &&
                        String.valueOf(newmap.get("URL")).equalsIgnoreCase(
                            CommandName)) {
                        //更新SearchInfo信息
                        if (null != info) {
                            newmap.put("SEARCHINFO", info);
                            hasPut = true;
                        }
                    }
                }
                //如果没有就在 列表的开始放一个SearchInfo，列表最多保留10条
                if (!hasPut) {
                    // At ten entries the last one is removed before the new one is added at the
                    // front, so the list stays at ten and the most recent command comes first.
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
            //如果不存在 SEARCHINFOINSESSION,首先生成一个Linkedlist,并且在 列表的开始放一个SearchInfo
            newsearchInfoInSession = new LinkedList();
            Map cmap = new HashMap();
            cmap.put("URL", CommandName);
            cmap.put("SEARCHINFO", info);
            newsearchInfoInSession.addFirst(cmap);
            // The new list starts with a single entry for the current command.
            req.getSession().setAttribute("SEARCHINFOINSESSION",
                                          newsearchInfoInSession);
        }

    }

}
