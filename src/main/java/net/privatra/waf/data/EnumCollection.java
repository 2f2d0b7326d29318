/*
 * Turns a named enum from EnumService into a list of KeyValue pairs, matching each value to the
 * description at the same index. afterPropertiesSet requires both enumName and enumService to be
 * set.
 */
package net.privatra.waf.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.privatra.util.KeyValue;
import net.privatra.waf.ext.service.enums.EnumService;

import org.springframework.beans.factory.InitializingBean;

public class EnumCollection implements ICollection,InitializingBean {
	private String enumName = null;
	private EnumService enumService = null;
	

	public Collection getCollection() {
		String[] keys = getEnumService().getValues(getEnumName());
		String[] vals = getEnumService().getDescs(getEnumName());
		// If either array is null, the call fails with a RuntimeException instead of returning an
		// empty list.
		if (keys == null || vals == null ) {
			throw new RuntimeException("没有取到该枚举的数据：" + getEnumName());
		} else {
			List collection = new ArrayList(keys.length);
			for (int i = 0; i < keys.length; i++) {
				String tK = keys[i];
				String tV = "";
				// Keys drive the length. With 3 values and 2 descriptions, the third pair gets "".
				// Descriptions beyond the number of values are ignored.
				if (i < vals.length) {
					tV = vals[i];
				}
				collection.add(new KeyValue(tK, tV));
			}
			return collection;
		}
	}

	/**
	 * @return Returns the enumName.
	 */
	public String getEnumName() {
		return enumName;
	}
	/**
	 * @param enumName The enumName to set.
	 */
	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	/**
	 * @return Returns the enumService.
	 */
	public EnumService getEnumService() {
		return enumService;
	}

	/**
	 * @param enumService The enumService to set.
	 */
	public void setEnumService(EnumService enumService) {
		this.enumService = enumService;
	}

	public void afterPropertiesSet() throws Exception {
		if(getEnumName()==null)throw new RuntimeException("EnumCollection配置错误,属性enumName不能为空");
		if(getEnumService()==null)throw new RuntimeException("EnumCollection配置错误,属性enumService不能为空");
	}
}
