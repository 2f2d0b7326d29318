/*
 * Collects DictProp entries by dictionary name; a repeated name replaces the earlier entry.
 */
package net.privatra.waf.ext.service.dict;

import java.util.HashMap;

public class DictProps {
  private HashMap dictMap = new HashMap();

  public void addDictProp(DictProp dictProp) {
    dictMap.put(dictProp.getDictName(), dictProp);
  }

  public HashMap getDictMaps() {
    return dictMap;
  }

}
