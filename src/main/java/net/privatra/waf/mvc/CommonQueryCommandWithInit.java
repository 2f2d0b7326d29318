/*
 * Runs a paged SQL query for the grid after first turning configured default parameters into
 * search conditions. doExecute writes the page size, current page index and grid id to the
 * request, and records the command name from the servlet path in a field. It then parses each
 * non-empty parameter into a WhereColumn and stores the resulting SearchInfo in a per-session list
 * keyed by command name. It also exposes the raw default values as a map. Finally it builds and
 * runs the query as the paged query command does and lets QueryTool write the grid data.
 * setMappings must run during setup to build the dispatcher forward and load global forwards.
 */
package net.privatra.waf.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import net.privatra.util.Page;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.data.IPageCollection;
import net.privatra.waf.mvc.support.SqlProcessUtil;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.grid.flex.model.SearchInfo;
import net.privatra.web.taglib.grid.flex.model.WhereColumn;
import net.privatra.web.taglib.util.Constants;
import net.privatra.web.taglib.util.Global;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: mast waf</p>
 * <p>Description:公共调用类，根据用户的配置文件信息返回相应的查询结果</p>
 */

public class CommonQueryCommandWithInit  extends CommandSupport {

    private static final long serialVersionUID = 3258410651218096433L;
    private static Log log = LogFactory.getLog(CommonQueryCommandWithInit.class);

    private IPageCollection collection;
    private ServletDispatcherForward dispatcherForward;
    /**
     * The command name of this instance's request, written in doExecute.
     */
    private String CommandName = "";

    private Map forwards;
    private Properties mappings;
    /**
     * The default page size is parsed from the flexgrid.pageSize setting when the instance is
     * created. A non-numeric setting throws NumberFormatException at construction.
     */
    private int pageSize = Integer.parseInt(Global.getString("flexgrid.pageSize"));
    /**
     * The current page index starts at 1 unless a setter changes it.
     */
    private int currentPageIndex = 1;

    public String doExecute() throws Exception {
            HttpServletRequest req = ServletCommandContext.getRequest();

            // Page size and current page index are written as strings before any query, so the
            // page control sees the configured values for this request.
            req.setAttribute("net.privatra.web.taglib.util.PAGEPOLITPAGESIZE",String.valueOf(this.getPageSize()));

            req.setAttribute("net.privatra.web.taglib.util.PAGEPOLITCURRENTPAGEINDEX",String.valueOf(this.getCurrentPageIndex()));
            //为flexgrid表格设置唯一标示
            req.setAttribute(Global.getString("flexgrid.unique"),ServletCommandContext.getCommandName()+".cmd");
            req.setAttribute(Constants.FLEXGRIDUNIQUE+"session",ServletCommandContext.getCommandName()+".cmd");

            //关于searchtag@parameter的代码----- start

            String CommandPath = req.getServletPath();
            // The field must be set before putSearchInfoToSession runs, since that method keys
            // session entries by it. Because it is instance state, it holds whichever request last
            // executed.
            CommandName = getCommandName(CommandPath);

            WhereColumn col = null;
            SearchInfo info = null;
            if (info==null) {

                info = new SearchInfo();
                // add the col info to seachinfo;
                Map paramMap = new HashMap();

                // Default parameters are processed only when getParameters returns a map. Without
                // one, neither the session search info nor the html data map is set.
                if (getParameters()!=null){
                Iterator defparameter = getParameters().keySet().iterator();

                while(defparameter.hasNext()){
                    String fieldName = String.valueOf(defparameter.next());
                    String fieldValue = String.valueOf(getParameters().get(fieldName));
                    // Each value has the form value:name:dataType:operSymbol:isNotNull:isNull, and
                    // every part after the value is optional. For example, age -> "18:Age:int:>"
                    // yields values ["18"], property age, name Age, dataType int and operSymbol >.
                    if (fieldValue!=null && !fieldValue.equalsIgnoreCase("")){
                        //除了fieldValue其他都是可选的

                        StringTokenizer tokenizer = new StringTokenizer(fieldValue, ":");

                        // StringTokenizer skips empty tokens, so "18::int" gives name "int", not
                        // an empty name. A value made only of colons has no token, and nextToken
                        // throws NoSuchElementException.
                        String defVal = tokenizer.nextToken();

                        col = new WhereColumn();
                        //********值
                        col.setValues(new String[]{defVal});

                        //********dbField
                        col.setProperty(fieldName);

                        //********屬性
                        if (tokenizer.hasMoreElements()){
                            // The remaining tokens fill name, data type, operator, isNotNull and
                            // isNull in strict order. Stopping early leaves the later fields
                            // unset.
                            col.setName(tokenizer.nextToken());
                        }
                        //********datatype
                        if (tokenizer.hasMoreElements()){
                            col.setDataType(tokenizer.nextToken());
                        }
                        //********OperSymbol
                        if (tokenizer.hasMoreElements()){
                            col.setOperSymbol(tokenizer.nextToken());
                        }
                        //********isnotnull
                        if (tokenizer.hasMoreElements()){
                            col.setIsNotNull(tokenizer.nextToken());
                        }
                        //********isnull
                        if (tokenizer.hasMoreElements()){
                            col.setIsNull(tokenizer.nextToken());
                        }
                        info.addColumn(col);
                        //put the params to the request;
                        paramMap.put(fieldName,defVal);
                        }
                    }
                // The search info is stored in the session even when no parameter produced a
                // column.
                this.putSearchInfoToSession(req, info);

                req.setAttribute(Global.getString("html.data"),paramMap);
                }

            }
            //关于searchtag@parameter的代码----- end

            try{
                QueryTool tool = new QueryTool(req);
                String sql = tool.getSqlObject();

                if (!sql.equals("")) {

                    //追加拦截器提供的sql条件
                    Object object = CommandContext.getContext().getSqlInInterceptor();
                    if (object!=null && object instanceof String) {
                        sql = SqlProcessUtil.addConditionInSql(sql, (String)object);
                    }
                }else{
                    req.setAttribute("CommonQueryCommand.IPageCollection",this.getCollection());
                }

                if (log.isDebugEnabled()) {
                    log.debug("执行的sql为" + sql);
                }

                Page page = new Page(new ArrayList(), 0, 0, 0);
                if (!sql.equals("")) {
                    page = query(req, sql, tool.getPagePolit().getPageSize(),
                                     tool.getStartRecord(), tool.getEndRecord());
                    //关于输入的页码大于最后一页的处理
                    if (page.getDatas().size() == 0 && page.getCount()!=0){
                        req.setAttribute("net.privatra.web.taglib.util.PAGEPOLITPREVIOUSPAGEFLAG",new Boolean(true));
                        int pagesize = tool.getPagePolit().getPageSize();
                        page = query(req, sql, pagesize,
                                     tool.getStartRecord(), tool.getEndRecord());
                    }
                }
                //分析请求，生成数据
                tool.process(page, Global.getString("flexgrid.data"));

            }catch (Exception e){
                throw e;
            }
            return "success";
    }
    /**
     * A path listed in the dispatcher mappings is dispatched directly. Other paths must format
     * into a forward name and a target, and a malformed path or unknown forward name throws a
     * RuntimeException.
     */
    public void forward(String path) throws
            Exception {

        if (log.isDebugEnabled()){
           log.debug("CommonQueryCommandWithInit forward path="+path);
        }

        //进行分析
        if (mappings != null && mappings.containsKey(path)) {
            //对于dispatcher映射的转发
            dispatcherForward.forward(path);
            return;
        }
        String[] paths = format(path);
        if (paths == null || paths.length != 2) {
            throw new RuntimeException("返回的字符串不符合规范");
        }
        IForward forward = this.getForward(paths[0]);
        if (forward == null) {
            throw new RuntimeException("未定义的Forward[" + paths[0] + "]");
        }
        forward.forward(paths[1]);
    }

    public IPageCollection getCollection() {
        return collection;
    }

    public Map getForwards() {
        return forwards;
    }

    public Properties getMappings() {
        return mappings;
    }


    private Page query(HttpServletRequest request, String sql,
                          int pageSize, int start, int end) throws Exception {
        try{

            // Only start and pageSize reach the collection, in that order, with null as the last
            // argument.
            Page page = this.getCollection().getCollection(sql, start, pageSize, null);
            return page;
        }catch (Exception e){
            throw e;
        }

    }


    public void setCollection(IPageCollection collection) {
        this.collection = collection;
    }

    public void setForwards() {
        Object object = ComponentFactory.getBean("global.forward");
        if (object == null) {
            throw new RuntimeException("错误!配置文件中没有定义名称为global.forward的bean");
        }
        if (!(object instanceof GlobalForward)) {
            throw new RuntimeException(
                    "错误!global.forward的bean不是GlobalForward的实例");
        }
        this.forwards = ((GlobalForward) object).getMappings();
    }

    /**
     * Builds a fresh dispatcher forward over these properties, stores them and then loads global
     * forwards. Setup therefore fails if the global.forward bean is missing or not a
     * GlobalForward.
     */
    public void setMappings(Properties properties) {
        dispatcherForward = new ServletDispatcherForward();
        dispatcherForward.setMappings(properties);
        mappings = properties;
        setForwards();
    }

    public void afterPropertiesSet() throws Exception {
        if (mappings == null) {
            throw new RuntimeException("Command配置错误，属性mappings不能为空");
        }
    }
    /**
     * return the current page index
     *
     * @return int
     */
    public int getCurrentPageIndex(){
        return this.currentPageIndex;
    }

    /**
     * return the page size
     *
     * @return int
     */
    public int getPageSize(){
        return this.pageSize;
    }

    /**
     * set the current page index
     *
     * @param index int
     */
    public void setCurrentPageIndex(int index){
        this.currentPageIndex = index;
    }

    /**
     * set the page size
     *
     * @param size int
     */
    public void setPageSize(int size){
     this.pageSize = size;
    }

//----------------------------------------------------------------------------------------
//for searchtag
//----------------------------------------------------------------------------------------
    private String getCommandName(String name){
        // Strips the path up to the last slash and from the last ".cmd" onward, so
        // "/app/user/list.cmd" gives "list". With no slash, extraction starts at index 0. With no
        // ".cmd", it runs to the end.
        int begin = name.lastIndexOf("/");
        int end = name.lastIndexOf(".cmd");

    begin = (begin == -1)? 0:begin+1;
    end = (end == -1)? name.length():end;

    return name.substring(begin,end) ;
    }
/**
 * Stores the search info of the current command in the session list.
 *
 * @param req HttpServletRequest
 * @param info SearchInfo
 */
    private void putSearchInfoToSession(HttpServletRequest req,SearchInfo info) {
        // The session attribute must hold a LinkedList of HashMaps, each with URL and SEARCHINFO
        // keys; any other type fails the casts.
        if (req.getSession().getAttribute("SEARCHINFOINSESSION")!=null){
            LinkedList newsearchInfoInSession = (LinkedList)req.getSession().getAttribute("SEARCHINFOINSESSION");
            if (newsearchInfoInSession !=null){
            Iterator itor = newsearchInfoInSession.iterator();
              boolean hasPut = false;
              while (itor.hasNext()){
              HashMap newmap =(HashMap)itor.next();
              if (newmap.get("URL")!=null){
                  // URLs are compared ignoring case, and every entry matching the current command
                  // name gets the new info, not just the first one.
                  if (String.valueOf(newmap.get("URL")).equalsIgnoreCase(this.CommandName) && info!=null){
                      newmap.put("SEARCHINFO",info);
                      hasPut = true;
                    }
                }
              }

              // A new entry goes to the front of the list. When the list already has 10 or more
              // entries, the oldest one at the end is dropped first, so a list grown only here
              // holds at most 10 commands.
              if (!hasPut){
                   if (newsearchInfoInSession.size() < 10){
                      Map cmap = new HashMap();
                      cmap.put("URL",this.CommandName);
                      cmap.put("SEARCHINFO", info);
                      newsearchInfoInSession.addFirst(cmap);
                   }else{
                       newsearchInfoInSession.removeLast();
                       Map cmap = new HashMap();
                       cmap.put("URL",this.CommandName);
                       cmap.put("SEARCHINFO", info);
                       newsearchInfoInSession.addFirst(cmap);
                   }
              }//end if(!hasPut)
              return;
             }
        }else{
            // On a session's first search, the list is created holding just this command's entry.
            LinkedList newsearchInfoInSession = new LinkedList();
            Map cmap = new HashMap();
            cmap.put("URL",this.CommandName);
            cmap.put("SEARCHINFO", info);
            newsearchInfoInSession.addFirst(cmap);
            req.getSession().setAttribute("SEARCHINFOINSESSION",newsearchInfoInSession);

        }
    }
}
