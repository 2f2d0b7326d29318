/*
 * Contract for a forward target that Spring initializes and that can be serialized.
 */
package net.privatra.waf.mvc;

import java.io.Serializable;

import org.springframework.beans.factory.InitializingBean;

public interface IForward extends InitializingBean,Serializable
{
    public void forward(String forward) throws Exception;
}
