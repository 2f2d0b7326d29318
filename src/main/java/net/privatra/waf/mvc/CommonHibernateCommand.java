/*
 * Runs an HQL query built from the request, passes the result to the grid tool, and then routes a
 * returned result name to a view. doExecute builds a QueryTool from the current request. It
 * fetches one page through the injected IPageCollection and lets the tool write the data under the
 * configured flexgrid data key. setMappings must run during setup, because it builds the
 * dispatcher forward and loads the global forward map. afterPropertiesSet rejects an instance
 * whose mappings were never set.
 */
package net.privatra.waf.mvc;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import net.privatra.util.Page;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.data.IPageCollection;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.util.Global;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: mast waf</p>
 * <p>Description:mast的web开发框架 </p>
 */
//和 CommonCommand 区别在，自动运行查询
public class CommonHibernateCommand extends CommandSupport {
    private static Log log = LogFactory.getLog(CommonHibernateCommand.class);

    private IPageCollection collection;
    private ServletDispatcherForward dispatcherForward;
    private Map forwards;
    private Properties mappings;

    public void afterPropertiesSet() throws Exception {
        if (mappings == null) {
            throw new RuntimeException("Command配置错误，属性mappings不能为空");
        }
    }
    public String doExecute() throws Exception {
            HttpServletRequest req = ServletCommandContext.getRequest();
            //为flexgrid表格设置唯一标示
            req.setAttribute(Global.getString("flexgrid.unique"),
                             req.getRequestURI().toString());
            // The grid's unique id set just above is the request URI, not the command name that
            // the other query commands use.
            QueryTool tool = new QueryTool(req);
            String hql = tool.getHqlObject();
            if (log.isDebugEnabled()) {
                log.debug("生成sql语句为" + hql);
            }
            // When the HQL is empty, no query runs and the tool processes this empty page, which
            // holds an empty list and zero counts.
            Page page = new Page(new ArrayList(), 0, 0, 0);
            if (!hql.equals("")) {
                // getHqlObject is called a second time here. Page size comes from the tool's page
                // control and the start record from the tool, and query hands only those two on to
                // the collection.
                page = query(req, tool.getHqlObject(), tool.getPagePolit().getPageSize(),
                             tool.getStartRecord(), tool.getEndRecord());
            }
            //分析请求，生成数据
            tool.process(page, Global.getString("flexgrid.data"));
            return "success";

    }
    /**
     * A path that is a key in the dispatcher mappings is dispatched directly. Any other path must
     * split through format into exactly two parts: a global forward name and the target passed to
     * that forward. Otherwise a RuntimeException is thrown.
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


    private Page query(HttpServletRequest request, String hql,
                          int pageSize, int start, int end){
        // The collection receives start before pageSize, the reverse of this method's parameter
        // order, and null as its last argument.
        Page page = this.getCollection().getCollection(hql, start, pageSize, null);
        return page;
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
     * The same Properties feed the dispatcher forward and the mappings field. setForwards then
     * looks up the global.forward bean, so setting mappings fails if that bean is absent or is not
     * a GlobalForward.
     */
    public void setMappings(Properties properties) {
        dispatcherForward = new ServletDispatcherForward();
        dispatcherForward.setMappings(properties);
        mappings = properties;
        setForwards();
    }
}
