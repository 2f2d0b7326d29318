/*
 * Declares read access to flat key-value configuration: iterating keys, optionally by prefix, and
 * reading a value as boolean, number, string, string array or vector, with or without a default.
 * It also extracts a prefixed subset as ExtendedProperties.
 */
package net.privatra.waf.ext.service.resources;

import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.collections.ExtendedProperties;

public interface ResourcesService {
  public Iterator getKeys();
  public Iterator getKeys(String prefix);
  public boolean getBoolean(String name);
  public boolean getBoolean(String name, boolean def);
  public double getDouble(String name);
  public double getDouble(String name, double def);
  public float getFloat(String name);
  public float getFloat(String name, float def);
  public int getInt(String name);
  public int getInt(String name, int def);
  public long getLong(String name);
  public long getLong(String name, long def);
  public String getString(String name);
  public String getString(String name, String def);
  public String[] getStringArray(String name);
  public Vector getVector(String name);
  public Vector getVector(String name, Vector def);
  public ExtendedProperties getExtendedProperties(String prefix); 
}
