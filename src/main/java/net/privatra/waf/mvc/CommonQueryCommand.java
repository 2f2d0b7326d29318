/*
 * Runs a paged SQL query built from the request and hands the page to the grid tool, which writes
 * it to the request. doExecute first tags the request with the command name as the grid's id. It
 * then lets QueryTool produce the SQL, appends any String condition the interceptor left in the
 * CommandContext, and fetches a page through the injected IPageCollection. If the requested page
 * lies past the last one, it queries again. setMappings must be called during setup: it builds the
 * dispatcher forward from the same properties and loads the global forward map. forward chooses
 * between those two routes.
 */
package net.privatra.waf.mvc;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import net.privatra.util.Page;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.data.IPageCollection;
import net.privatra.waf.mvc.support.SqlProcessUtil;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.util.Constants;
import net.privatra.web.taglib.util.Global;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: Grid Collection</p>
 * <p>Description:管理数据集合并与grid对接,提供sql,或对象格式数据的集合,</p>
 * <p>公共调用类，根据用户的配置文件信息返回相应的查询结果</p>
 */

public class CommonQueryCommand  extends CommandSupport {
    private static Log log = LogFactory.getLog(CommonQueryCommand.class);

    private IPageCollection collection;
    private ServletDispatcherForward dispatcherForward;
    private Map forwards;
    private Properties mappings;

    public void afterPropertiesSet() throws Exception {
        if (mappings == null) {
            throw new RuntimeException("Command配置错误，属性mappings不能为空");
        }
    }
    protected String doExecute() throws Exception {
            HttpServletRequest req = ServletCommandContext.getRequest();
            if (log.isDebugEnabled()){
               log.debug("in QueryCommandSupport flexgrid unique="+this.getClass().getName()+".cmd");
            }
            //为flexgrid表格设置唯一标示
            req.setAttribute(Constants.FLEXGRIDUNIQUE,ServletCommandContext.getCommandName()+".cmd");
            // Both attributes get the command name plus ".cmd"; for a command named userList, each
            // holds "userList.cmd".
            req.setAttribute(Constants.FLEXGRIDUNIQUE+"session",ServletCommandContext.getCommandName()+".cmd");
            try{
                QueryTool tool = new QueryTool(req);
                String sql = tool.getSqlObject();
                if (log.isDebugEnabled()) {
                    log.debug("执行的sql为" + sql);
                }
                // An empty SQL string skips querying, so the tool processes this empty page with
                // zero counts.
                Page page = new Page(new ArrayList(), 0, 0, 0);
                if (!sql.equals("")) {

                    //追加拦截器提供的sql条件
                    Object object = CommandContext.getContext().getSqlInInterceptor();
                    // Only a non-null String from the interceptor is merged into the SQL, and only
                    // when SQL exists; any other object is ignored.
                    if (object!=null && object instanceof String) {
                        sql = SqlProcessUtil.addConditionInSql(sql, (String)object);
                    }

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
                return "success";

            }catch (Exception e){
                // The exception is rethrown unchanged, so a failure in building or running the
                // query propagates to the caller.
                throw e;
            }

    }
    /**
     * Paths found in the dispatcher mappings go straight to the dispatcher. Others must format
     * into a two-part array whose first part names a global forward and whose second is passed to
     * it. A malformed path or an unknown forward throws a RuntimeException.
     */
    public void forward(String path) throws
            Exception {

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

            // The collection is given start and pageSize in that order with a null last argument;
            // the end record is not passed on.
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
     * Builds a new dispatcher forward over these properties and stores them. It then calls
     * setForwards, which throws if the global.forward bean is missing or of the wrong type.
     */
    public void setMappings(Properties properties) {
        dispatcherForward = new ServletDispatcherForward();
        dispatcherForward.setMappings(properties);
        mappings = properties;
        setForwards();
    }
}
