package net.privatra.waf.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.util.RowSelection;
import net.privatra.waf.ComponentFactory;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.grid.flex.model.GridInfo;
import net.privatra.web.taglib.grid.flex.model.PagePolit;
import net.privatra.web.taglib.grid.flex.model.SearchInfo;
import net.privatra.web.taglib.grid.flex.model.WhereColumn;
import net.privatra.web.taglib.util.Constants;
import net.privatra.web.taglib.util.Global;
import net.privatra.web.taglib.util.RequestWrapper;

/**
 * <p>QueryCommandSupport is a abstract class is implemented queries for flexgrid
 * taglib. When you need create a CommandSupport class having queries function,
 * you should extend the QueryCommandSupport class and implements query method,
 * and in which method you can call flexgrid Searcher to search datas for the
 * flexgrid taglib. </p>
 * <p>QueryCommandSupport是一个提供Flex-Grid标签查询功能的抽象类，当您需要创建一个
 * 带有查询功能的CommandSupport类时，您应该继承QueryCommandSupport类，并实现查询方法，
 * 在这个类中你可以调用flex-grid查询对象来提供flex-grid的数据查询功能。</p>
 */
public abstract class QueryCommandSupport extends CommandSupport {

    public static final String SORTNAME = "sortName";
    public static final String SORTTYPE = "sortType";
    private GridInfo gridInfo;
    private PagePolit pagePolit;
    private SearchInfo searchInfo;
    /** 参数Parameter集合 **/
    private Map paratemers;

    /**
     * @see CommandSupport#doExecute()
     */
    @Override
    public String doExecute() throws Exception {
        // The request is wrapped before QueryTool reads it, so grid, search and paging values are
        // taken through RequestWrapper rather than the raw container request.
        HttpServletRequest req =
                new RequestWrapper(ServletCommandContext.getRequest());
        HttpServletResponse rep = ServletCommandContext.getResponse();
        if (this.log.isDebugEnabled()) {
            this.log.debug("in QueryCommandSupport flexgrid unique=" +
                           getClass().getName() + ".cmd");
        }
        // Two keys are set: the command name as routed, and the concrete class name under the
        // "session" suffix. Both must be set before QueryTool is built, since it reads the
        // request.
        req.setAttribute(Constants.FLEXGRIDUNIQUE,
                         ServletCommandContext.getCommandName() + ".cmd");
        req.setAttribute(Constants.FLEXGRIDUNIQUE + "session",
                         getClass().getName() + ".cmd");

        QueryTool queryTool = new QueryTool(req);
        this.searchInfo = queryTool.getSearchInfo();
        this.gridInfo = queryTool.getGridInfo();
        this.pagePolit = queryTool.getPagePolit();

        // RowSelection depends on pagePolit, so it has to be built after QueryTool fills the
        // fields. Before that, getStartRecord and getPageSize both return 0.
        RowSelection rowSelection =
                new RowSelection(getStartRecord(), getPageSize());
        // Each where column maps its property to its full values array, and a repeated property
        // keeps only the last column. The sort keys go in after the columns, so a column whose
        // property is "sortName" or "sortType" is overwritten.
        Map map = new HashMap();
        List whereColumns = getWhereColumns();
        if (null != whereColumns) {
            for (int i = 0; i < whereColumns.size(); i++) {
                WhereColumn column = (WhereColumn) whereColumns.get(i);
                map.put(column.getProperty(), column.getValues());
            }
        }
        map.put(SORTNAME, getSortName());
        map.put(SORTTYPE, getSortType());

        QueryHelper queryHelper = new QueryHelper();
        queryHelper.setRowSelection(rowSelection);
        // query is expected to fill queryHelper's page. A null page here throws on the emptiness
        // check below.
        String forword = query(req, rep, queryHelper, map);
    
        // 当前页已无数据但总数不为零时，回退到上一页重新查询
        if (queryHelper.getPage().getDatas().size() == 0 && queryHelper.getPage().getCount() != 0) {
            // The flag must be set before pagePolit is read again so that QueryTool reports the
            // previous page. For example, with page size 10, deleting the only row on page 3 of 21
            // rows leaves the page empty while the count is 20, so the query is repeated for page
            // 2 (records 10 to 19). This retry runs at most once.
            req.setAttribute("net.privatra.web.taglib.util.PAGEPOLITPREVIOUSPAGEFLAG", new Boolean(true)); 
            this.pagePolit = queryTool.getPagePolit();            
            // The row selection is rebuilt from the refreshed pagePolit. Keeping the old one would
            // repeat the empty query.
            rowSelection =new RowSelection(getStartRecord(), getPageSize());
            queryHelper.setRowSelection(rowSelection);            
            forword = query(req, rep, queryHelper, map);
        }        
        queryTool.process(queryHelper.getPage(),
                          Global.getString("flexgrid.data"));
        return forword;
    }

    /**
     * <p>Get current page index. <p>
     * 得到当前页索引，基于网格之上的分页器
     * @return current page index 当前页索引
     */
    protected int getCurrentPageIndex() {
        if (pagePolit == null) {
            return 0;
        }
        return pagePolit.getCurrentPageIndex();
    }

    /**
     * <p>Get end record. <p>
     * 得到结束记录
     * @return end record 结束记录
     */
    protected int getEndRecord() {
        if (pagePolit == null) {
            // Without a paging policy this returns 0 + 0 = 0.
            return getStartRecord() + getPageSize();
        }
        // Page indexes are 1-based here. Page 3 of size 10 ends at record 30, the exclusive end
        // matching start record 20.
        return pagePolit.getPageSize() * pagePolit.getCurrentPageIndex();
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
     * <p>Get page policy. <p>
     * 得到当前分页策略
     * @return page policy 当前分页策略
     */
    protected PagePolit getPagePolit() {
        return pagePolit;
    }

    /**<p>Get page size. <p>
     * 得到页面记录大小
     * @return page size 页面记录大小
     */
    protected int getPageSize() {
        if (pagePolit == null) {
            return 0;
        }
        return pagePolit.getPageSize();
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
     * <p>Get start record. <p>
     * 得到开始记录
     * @return start record 开始记录
     */
    protected int getStartRecord() {
        if (pagePolit == null) {
            return 0;
        }
        // Gives a 0-based offset from a 1-based page index. Page 1 of size 10 starts at 0 and page
        // 3 at 20. An index of 0 would give a negative offset.
        return pagePolit.getPageSize() *
                (pagePolit.getCurrentPageIndex() - 1);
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
     * <p>Method: getCommandName(String commandName) </p>
     * <p>Description: 获得命令名称，把路径以及.cmd后缀去掉 </p>
     * @param commandName 命令名称
     * @return 命令名称
     */
    private String getCommandName(String commandName) {
        int beginIdx = commandName.lastIndexOf("/");
        int endIdx = commandName.lastIndexOf(".cmd");
        // Keeps only the text between the last "/" and the last ".cmd". For example,
        // "/a/b/userList.cmd" gives "userList". Without a slash it starts at 0, and without ".cmd"
        // it runs to the end.
        commandName = commandName.substring(beginIdx == -1 ? 0: beginIdx + 1,
                                            endIdx == -1 ?
                                            commandName.length() : endIdx);
        return commandName;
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
     * <p>Method: getParatemers() </p>
     * <p>Description: 得到所以注入的参数的属性 </p>
     * @return 返回 paratemers。
     */
    public Map getParatemers() {
        return paratemers;
    }

    /**
     * <p>Method: setParatemers(Map paratemers) </p>
     * <p>Description: 设置参数集合 </p>
     * @param paratemers 参数集合
     */
    public void setParatemers(Map paratemers) {
        if (this.log.isDebugEnabled()) {
            this.log.debug("enter setParatemers(Map paratemers)");
        }
        // This fails fast when the global.forward bean is not configured, before any parameters
        // are merged.
        Object object = ComponentFactory.getBean("global.forward");
        if (object == null) {
            throw new RuntimeException(
                    "错误!配置文件中没有定义名称为global.forward的bean");
        }
        // Parameters accumulate across calls: putAll adds new keys and overwrites existing ones,
        // and nothing is cleared. A null argument throws in putAll.
        if (this.paratemers == null) {
            this.paratemers = new HashMap();
        }
        this.paratemers.putAll(paratemers);
    }
}
