/*
 * Contract for reading dictionary values by dictionary name and key, as raw objects, strings,
 * primitives or BigDecimal, plus listing, removing, refreshing and tearing down dictionaries.
 */
package net.privatra.waf.ext.service.dict;

import java.math.BigDecimal;
import java.util.Map;

public interface DictService {
  /**
   * DictProp joins composite key columns with this in its SQL, so such keys are looked up as
   * joined values like "A:B".
   */
  public static final String KEY_DL = ":";  //key分割符

  Object getValueByKey(String dictName, Object key);

  void removeValueByKey(String dictName, Object key);

  String getValueByKeyAsString(String dictName, Object key);

  boolean getValueByKeyAsBool(String dictName, Object key);

  byte getValueByKeyAsByte(String dictName, Object key);

  short getValueByKeyAsShort(String dictName, Object key);

  int getValueByKeyAsInt(String dictName, Object key);

  float getValueByKeyAsFloat(String dictName, Object key);

  double getValueByKeyAsDouble(String dictName, Object key);

  long getValueByKeyAsLong(String dictName, Object key);

  BigDecimal getValueByKeyAsBigDecimal(String dictName, Object key);

  Map getKeyValues(String dictName);

  void destroyDict(String dictName);

  void destroy();

  void refreshDict(String dictName);
}
