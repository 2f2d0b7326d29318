package net.privatra.waf.ext.service.enums;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.privatra.util.KeyValue;

/**
 * The enumerations configured in Spring: each name maps to its values and their descriptions, in
 * the order they are configured.
 */
public class EnumServiceSupport implements EnumService {

	/** enumeration name to a Map of value to description */
	private Map enums = new LinkedHashMap();

	/**
	 * Replaces the default map outright; pass an ordered map to keep enumerations in their
	 * configured order.
	 */
	public void setEnums(Map enums) {
		this.enums = enums;
	}

	/**
	 * Values to descriptions, or null for an unknown enumeration.
	 */
	public Map getValueDescs(String enumName) {
		return (Map) enums.get(enumName);
	}

	public boolean contains(String enumName) {
		return enums.containsKey(enumName);
	}

	public String getDescByValue(String enumName, String value) {
		Map valueDescs = getValueDescs(enumName);
		return valueDescs == null ? null : (String) valueDescs.get(value);
	}

	public String[] getValues(String enumName) {
		Map valueDescs = getValueDescs(enumName);
		// Keys and values of one map iterate in the same order, so getValues()[i] pairs with
		// getDescs()[i].
		return valueDescs == null ? null : (String[]) valueDescs.keySet().toArray(new String[valueDescs.size()]);
	}

	public String[] getDescs(String enumName) {
		Map valueDescs = getValueDescs(enumName);
		return valueDescs == null ? null : (String[]) valueDescs.values().toArray(new String[valueDescs.size()]);
	}

	/**
	 * The KeyValue pairs of value and description, or null for an unknown enumeration.
	 */
	public List getValueDescsList(String enumName) {
		Map valueDescs = getValueDescs(enumName);
		if (valueDescs == null) {
			return null;
		}
		// An enumeration with no values gives an empty list, not null.
		List list = new ArrayList(valueDescs.size());
		for (Iterator it = valueDescs.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			list.add(new KeyValue((String) entry.getKey(), (String) entry.getValue()));
		}
		return list;
	}
}
