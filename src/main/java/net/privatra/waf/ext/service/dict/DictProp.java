/*
 * Holds the settings of one dictionary (table, key columns, value column, cache name, early-init
 * flag) and lazily builds two SQL queries from them. getKeyValueSchema reads every key/value pair,
 * and getValueSchema reads one value for a bound key. In both, a composite key is the key columns
 * joined with DictService.KEY_DL, so lookups must pass keys in that joined form. Each query is
 * built on first call and then cached, so the table and column names must be set before either
 * getter runs.
 */
package net.privatra.waf.ext.service.dict;

import java.util.StringTokenizer;

public class DictProp {
  private String dictName;
  private String tableName;
  private String keyColName;
  private String valueColName;
  private String cacheName;
  private String keyValueSchema;
  private String valueSchema;

  /**
   * Stays true unless setEarlyInit is called.
   */
  private boolean earlyInit = true;

  public boolean isEarlyInit() {
    return earlyInit;
  }

  public void setEarlyInit(boolean earlyInit) {
    this.earlyInit = earlyInit;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getKeyColName() {
    return keyColName;
  }

  public String getDictName() {
    return dictName;
  }

  public void setDictName(String dictName) {
    this.dictName = dictName;
  }

  public String getValueColName() {
    return valueColName;
  }

  public String getCacheName() {
    return cacheName;
  }

  public void setKeyColName(String keyColName) {
    this.keyColName = keyColName;
  }

  public void setValueColName(String valueColName) {
    this.valueColName = valueColName;
  }

  public void setCacheName(String cacheName) {
    this.cacheName = cacheName;
  }

  /**
   * Example: keyColName "A:B", valueColName "V" and tableName "T" give " SELECT A||':'||B,V FROM
   * T". A null keyColName makes the StringTokenizer throw NullPointerException.
   */
  public String getKeyValueSchema() {
    if (keyValueSchema == null) {
      StringBuffer sb = new StringBuffer();
      // Key columns are split on ':', so a single column gets no || concatenation.
      StringTokenizer st = new StringTokenizer(this.keyColName, ":");
      sb.append(" SELECT ");
      boolean first = true;
      String col;
      while (st.hasMoreTokens()) {
        col = st.nextToken();
        if (first) {
          first = false;
        } else {
          sb.append("||");
          sb.append("'").append(DictService.KEY_DL).append("'");
          sb.append("||");
        }
        sb.append(col);
      }
      sb.append(",").append(this.valueColName);
      sb.append(" FROM ").append(this.tableName);
      keyValueSchema = sb.toString();
    }
    return keyValueSchema;
  }

  /**
   * Uses the same key expression, compared with one bind parameter: "A:B" gives " SELECT V FROM T
   * WHERE A||':'||B = ? ".
   */
  public String getValueSchema() {
    if (valueSchema == null) {
      StringBuffer sb = new StringBuffer();
      sb.append(" SELECT ");
      sb.append(this.valueColName);
      sb.append(" FROM ").append(this.tableName);
      sb.append(" WHERE ");
      StringTokenizer st = new StringTokenizer(this.keyColName, ":");
      boolean first = true;
      String col;
      while (st.hasMoreTokens()) {
        col = st.nextToken();
        if (first) {
          first = false;
        } else {
          sb.append("||");
          sb.append("'").append(DictService.KEY_DL).append("'");
          sb.append("||");
        }
        sb.append(col);
      }
      sb.append(" = ? ");
      valueSchema = sb.toString();
    }
    return valueSchema;
  }

  /**
   * The value is stored upper-cased and getKeyValueSchema returns it unchanged; a null argument
   * throws NullPointerException.
   */
  public void setKeyValueSchema(String keyValueSchema) {
    this.keyValueSchema = keyValueSchema.toUpperCase();
  }

  /**
   * Leaves out dictName, earlyInit and the built queries.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("tableName=[").append(tableName).append("]")
      .append(",keyColName=[").append(keyColName).append("]")
      .append(",ValueColName=[").append(valueColName).append("]")
      .append(",cacheName=[").append(cacheName).append("]");
    return sb.toString();
  }
}
