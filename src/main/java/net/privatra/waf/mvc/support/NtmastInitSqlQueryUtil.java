/*
 * Runs the first query for a flex grid. The collection stored in the request under
 * "CommonQueryCommand.IPageCollection" is queried with the SQL that QueryTool reads from the
 * request, narrowed by any String condition from the SQL interceptor. The result goes back to
 * QueryTool under the "flexgrid.data" key. A paged collection yields a Page, a list collection a
 * plain List.
 */
package net.privatra.waf.mvc.support;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import net.privatra.util.Page;
import net.privatra.waf.data.IListCollection;
import net.privatra.waf.data.IPageCollection;
import net.privatra.waf.mvc.CommandContext;
import net.privatra.web.taglib.grid.flex.QueryTool;
import net.privatra.web.taglib.util.Global;
import net.privatra.web.taglib.util.WbBaseRuntimeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NtmastInitSqlQueryUtil {

	private static Log log = LogFactory.getLog(NtmastInitSqlQueryUtil.class);

	public static void InitQuery(ServletRequest servletRequest) {
		if (log.isDebugEnabled()) {
			log.debug("执行了NtmastInitSqlQueryUtil");
		}

		HttpServletRequest request = (HttpServletRequest) servletRequest;

		//获得数据源
		Object collection = request
				.getAttribute("CommonQueryCommand.IPageCollection");
		// No collection means nothing to do; IPageCollection is tested first, so an object
		// implementing both is paged.
		if (collection != null) {
			if (collection instanceof IPageCollection) {
				query((IPageCollection) collection, request);
			} else if (collection instanceof IListCollection) {
				query((IListCollection) collection, request);
			} else {
				throw new WbBaseRuntimeException("配置文件中配置的collection没有实现IPageCollection或IListCollection接口");
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("NtmastInitSqlQueryUtil执行完毕");
		}
	}

	private static void query(IPageCollection pageCollection,
			HttpServletRequest request) {
		QueryTool tool = new QueryTool(request);
		String sql = tool.getSqlObject();

		//取不到sql语句也不查了，返回个空页
		Page page = new Page(new ArrayList(), 0, 0, 0);
		if (!sql.equals("")) {
			//当有拦截器时在sql中加入条件
			Object condition = CommandContext.getContext().getSqlInInterceptor();

			if (condition != null && condition instanceof String) {
				// The condition is joined with AND to the existing WHERE, which is bracketed. For
				// example, condition a=1 on select * from t where b=2 or c=3 order by x gives
				// select * from t where (a=1) AND (b=2 or c=3) order by x.
				sql = SqlProcessUtil.addConditionInSql(sql, (String) condition);
			} 
			  // Fetches one page starting at QueryTool's start record and sized by its page
			  // settings.
			  page = pageCollection.getCollection(sql, tool
					.getStartRecord(), tool
					.getPagePolit().getPageSize(), null);
		}
		
		tool.process(page, Global.getString("flexgrid.data"));

	}

	private static void query(IListCollection listCollection,
			HttpServletRequest request) {
		if (listCollection != null) {
			QueryTool tool = new QueryTool(request);
			String sql = tool.getSqlObject();
			List datas = new ArrayList();
			//取不到sql语句也不查了，返回个空数据list
			if (!sql.equals("")) {
				//当有拦截器时在sql中加入条件
				Object condition = CommandContext.getContext()
						.getSqlInInterceptor();

				if (condition != null && condition instanceof String) {
					sql = SqlProcessUtil
							.addConditionInSql(sql, (String) condition);
				} 
				  datas = listCollection
						.getCollection(sql, null);
				
			}
			tool.process(datas, Global.getString("flexgrid.data"));
		}
	}
	
	

}
