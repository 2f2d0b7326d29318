/*
 * Bean with String properties a and bb; main fills a HashMap with ten entries keyed by field_name
 * plus the index, each ten copies of one line minus its final two characters, and prints it.
 */
package org.ld.soa.test;

import java.util.HashMap;
import java.util.Map;

public class test {
	String a;
	String bb;

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getBb() {
		return bb;
	}

	public void setBb(String bb) {
		this.bb = bb;
	}

	public static void main(String[] args) {
		Map m = new HashMap();
		String field_name = "";
		for (int i = 0; i < 10; i++) {
			StringBuffer field_value = new StringBuffer("");
			for (int j = 0; j < 10; j++) {
				field_value.append("102934093840" + "slkdjflksjdflsjdfljsdlf" + "---\n");
			}
			m.put(field_name + i, field_value.substring(0, field_value.length() - 2));
		}
		System.out.print(m);

	}

}
