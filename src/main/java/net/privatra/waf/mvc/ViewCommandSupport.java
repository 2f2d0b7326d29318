package net.privatra.waf.mvc;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.util.IErrorHandler;
import net.privatra.util.IMessageHandler;
import net.privatra.web.taglib.util.Global;
import net.privatra.web.taglib.util.MappingTool;

/**
 * Base for commands with a form-like view object. The configured view acts only as a prototype for
 * its class.
 */
public abstract class ViewCommandSupport extends CommandSupport {

	protected Object view;

	protected String validator;

	/* (non-Javadoc)
	 * @see net.privatra.waf.mvc.CommandSupport#doExecute()
	 */
	protected String doExecute() throws Exception {
		HttpServletRequest req = ServletCommandContext.getRequest();
		HttpServletResponse rep = ServletCommandContext.getResponse();
		//填充数据
		Object view = getView();
		if (view != null) {
			// A fresh instance is created through the no-arg constructor on every request and kept
			// in this request alone, so request data never lands in the shared prototype.
			view = view.getClass().newInstance();
			try {
				MappingTool.populate(view, req);
			} catch (ServletException e) {
				log.error(e);
				throw e;
			}
			if (log.isDebugEnabled()) {
				log.debug("in ViewCommandSupport view.hashCode=" + view.hashCode());
				log.debug("in ViewCommandSupport view=" + view);

			}
		}
		// execute may replace the view through viewHelper. The helper's view is the one that gets
		// published.
		ViewHelper viewHelper = new ViewHelper();
		//设置数据层Bean
		viewHelper.setView(view);

		//调用用户执行..
		String forward = execute(req, rep, this.getErrorHandler(), this.getMessageHandler(), viewHelper);
		//保存数据层Bean

		req.setAttribute(Global.getString("html.data"), viewHelper.getView());
		// These attribute names are the ones the error views read, and processException also sets
		// "jframe.exception".
		req.setAttribute("jframe.exception", this.getExceptHandler());
		req.setAttribute("jframe.error", this.getErrorHandler());
		req.setAttribute("jframe.message", this.getMessageHandler());

		return forward;

	}

	/*
	 * @param		req		当前的Servlet请求
	 * @param		rep		当前的Servlet回应
	 * @return				跳转的forward名称。
	 */
	protected abstract String execute(HttpServletRequest req, HttpServletResponse rep, IErrorHandler errors, IMessageHandler messages, ViewHelper viewHelper) throws Exception;

	public Object getView() {
		return view;
	}

	public void setView(Object object) {
		view = object;
	}

	/**
	 * @return 获得 validator.
	 */
	public String getValidator() {
		return validator;
	}

	public void setValidator(String string) {
		validator = string;
	}

}
