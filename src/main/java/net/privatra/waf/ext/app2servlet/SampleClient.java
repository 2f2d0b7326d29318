/*
 * Runs one round trip against a local servlet URL: sends a SampleDataBean through ClientAgent,
 * then reads the bean sent back on the same connection and prints it.
 */
package net.privatra.waf.ext.app2servlet;

/**
 * 范例的客户端类
 */
public class SampleClient 
{
	public SampleClient() 
	{
		super();
	}
			
	public static void main(String[] argv)
	{
		SampleDataBean db = new SampleDataBean();
		db.setId("999999");
		db.setName("hello");		
		ClientAgent agent = new ClientAgent("http://localhost:8080/petstore/applet/sampleapplet");
        agent.sendData(db);
        SampleDataBean sdb = (SampleDataBean)agent.getData();
        System.out.print(sdb);
	}
}
