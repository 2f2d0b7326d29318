/*
 * Dispatches a forward name to the IForward bean found under that name in a configured map,
 * failing with a runtime exception when the name has no entry or the entry is not an IForward.
 */
package net.privatra.waf.mvc;

import java.util.Map;

public class GlobalForward implements IForward
{
    private Map mappings;

    /**
     * The same name is passed on to the target bean, so its forward receives the name it was
     * registered under.
     */
    public void forward(String forward) throws Exception
    {
    	Object object=mappings.get(forward);
    	if(object==null)
    		throw new RuntimeException("forward:"+forward+"没有对应的bean" +
    				"配置!");
    	
    	if(!(object instanceof IForward))
    		throw new RuntimeException("forward:"+forward+"对应的bean没有" +
    				"实现IForward接口");
    	
    	((IForward)object).forward(forward);
    }

    public void afterPropertiesSet() throws Exception
    {
    	// Runs when Spring initializes the bean, so a missing mappings map fails at startup rather
    	// than on the first forward.
    	if(mappings==null)
    		throw new RuntimeException("没有正确配置forword");
    }

    public Map getMappings()
    {
        return mappings;
    }

    public void setMappings(Map mappings)
    {
        this.mappings = mappings;
    }
}
