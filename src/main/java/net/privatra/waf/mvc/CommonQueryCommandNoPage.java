/*
 * Runs a SQL query built from the request without paging and hands the full result list to the
 * grid tool. doExecute tags the request with the command name, lets QueryTool produce the SQL, and
 * appends any String condition from the interceptor. When there is SQL, it fetches every row
 * through the injected IListCollection. When there is none, it exposes the collection itself on
 * the request and processes an empty list. setMappings sets up the dispatcher forward and loads
 * the global forward map, and forward routes the result name through one of them.
 */
package net.privatra.waf.mvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import net.privatra.waf.ComponentFactory;
import net.privatra.waf.data.IListCollection;
import net.privatra.waf.mvc.support.SqlProcessUtil;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.util.Constants;
import net.privatra.web.taglib.util.Global;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description:公共调用类，根据用户的配置文件信息返回相应的查询结果</p>
 */

public class CommonQueryCommandNoPage  extends CommandSupport {
    private static Log log = LogFactory.getLog(CommonQueryCommandNoPage.class);

    private IListCollection collection;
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
            if (log.isDebugEnabled()){
               log.debug("in QueryCommandSupport flexgrid unique="+this.getClass().getName()+".cmd");
            }
            //为flexgrid表格设置唯一标示
            req.setAttribute(Constants.FLEXGRIDUNIQUE,ServletCommandContext.getCommandName()+".cmd");
            // Each of the two attributes holds the command name with ".cmd" appended, for example
            // "orders.cmd".
            req.setAttribute(Constants.FLEXGRIDUNIQUE+"session",ServletCommandContext.getCommandName()+".cmd");
            try{
                QueryTool tool = new QueryTool(req);
                String sql = tool.getSqlObject();

                if (!sql.equals("")) {
                    //追加拦截器提供的sql条件
                    Object object = CommandContext.getContext().getSqlInInterceptor();
                    // The interceptor's condition is merged only when it is a String; other
                    // objects leave the SQL unchanged.
                    if (object!=null && object instanceof String) {
                        sql = SqlProcessUtil.addConditionInSql(sql, (String)object);
                    }
                }else{
                    //没有sql时把数据集合交给页面
                    req.setAttribute("CommonQueryCommand.IPageCollection",this.getCollection());
                }

                if (log.isDebugEnabled()) {
                    log.debug("执行的sql为" + sql);
                }

                // datas stays an empty list when there is no SQL, so the tool always gets a
                // non-null list.
                List datas = new ArrayList();
                if (!sql.equals("")) {
                    datas =  query(req, sql);
                }
                //分析请求，生成数据
                tool.process(datas,Global.getString("flexgrid.data"));
                return "success";

            }catch (Exception e){
                throw e;
            }

    }
    /**
     * A dispatcher-mapped path is forwarded directly. Otherwise format must split the path into a
     * forward name and a target, and an unknown forward name raises a RuntimeException.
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

    public IListCollection getCollection() {
        return collection;
    }

    public Map getForwards() {
        return forwards;
    }

    public Properties getMappings() {
        return mappings;
    }


    private List query(HttpServletRequest request, String sql) throws Exception {
        try{

            // The collection returns the whole result as a List. Its second argument is passed as
            // null, and no start or size limits the rows.
            List datas = this.getCollection().getCollection(sql, null);
            return datas;
        }catch (Exception e){
            throw e;
        }

    }


    public void setCollection(IListCollection collection) {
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
     * setMappings replaces the dispatcher forward and mappings, then loads global forwards. It
     * therefore fails at setup time if the global.forward bean is missing or not a GlobalForward.
     */
    public void setMappings(Properties properties) {
        dispatcherForward = new ServletDispatcherForward();
        dispatcherForward.setMappings(properties);
        mappings = properties;
        setForwards();
    }

}
