/*
 * Carries one query's row range in and its results out between the command base classes and their
 * query methods. Paged queries set page, which doExecute later reads, and the no-page query sets
 * datas.
 */
package net.privatra.waf.mvc;

import java.util.List;

import net.privatra.util.Page;
import net.privatra.util.RowSelection;

public class QueryHelper {
	/**
	 * ROWSELECTION
	 */
	private RowSelection rowSelection;

	/**
	 * datas 数据结果
	 */
	private List datas;

	/**
	 * PAGE
	 */
	private Page page;

	/**
	 * 
	 * <p>Discription:[取分页  结果]</p>
	 */
	public Page getPage() {
		return page;
	}

	/**
	 * 
	 * <p>Discription:[取分页范围]</p>
	 */
	public RowSelection getRowSelection() {
		return rowSelection;
	}

	/**
	 * 
	 * <p>Discription:[设置 分页结果]</p>
	 */
	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * 
	 * <p>Discription:[设置分页范围]</p>
	 */
	public void setRowSelection(RowSelection selection) {
		rowSelection = selection;
	}

	public List getDatas() {
		return datas;
	}

	public void setDatas(List datas) {
		this.datas = datas;
	}

}
