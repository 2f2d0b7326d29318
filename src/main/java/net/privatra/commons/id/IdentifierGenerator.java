package net.privatra.commons.id;

import java.io.Serializable;

import net.privatra.commons.id.ecception.IdException;

/**
 * 产生编号接口，所有的编号产生器必须实现该接口.<br>
 */
public interface IdentifierGenerator {

	/**
	 * 产生编号的方法.
	 * 
	 * @return 编号号码
	 * @throws IdException 编号生成异常
	 */
	public Serializable generate() throws IdException;
	
}
