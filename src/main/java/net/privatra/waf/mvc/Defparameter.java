/*
 * Supplies a fixed parameter value, always returning the string "66".
 */
package net.privatra.waf.mvc;

public class Defparameter implements IParameters{
    public String getValues() throws Exception{
          return "66";
    }
}
