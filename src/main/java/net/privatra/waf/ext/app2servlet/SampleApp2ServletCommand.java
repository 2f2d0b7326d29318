/*
 * Sample command: reads the client's object through ServerAgent and prints it to standard output.
 * It then replies with a new SampleDataBean holding a fixed id and name, written in the layout
 * ClientAgent.getData reads.
 */
package net.privatra.waf.ext.app2servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * app servlet command 的接口实现范例。
 */
public class SampleApp2ServletCommand implements App2ServletCommand 
{
    /* (non-Javadoc)
     * @see net.privatra.waf.ext.app2servlet.App2ServletCommand#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void execute(
            HttpServletRequest request, 
            HttpServletResponse response) throws Exception 
    {
        // getData returns null after a read error; the cast lets null through and null is printed.
        SampleDataBean db = (SampleDataBean)ServerAgent.getData(request);
        System.out.println(db);
        SampleDataBean sendDb = new SampleDataBean();
        sendDb.setId("777777");
        sendDb.setName("world");
        ServerAgent.sendData(response, sendDb);
    }

}
