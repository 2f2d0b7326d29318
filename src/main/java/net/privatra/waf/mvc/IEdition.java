/*
 * Declares a yes-or-no check of a name, an expiry date and an edition string.
 */
package net.privatra.waf.mvc;

import java.util.Date;

public interface IEdition
{
    public boolean verify(String name,Date expiration,String edition) throws Exception;
}
