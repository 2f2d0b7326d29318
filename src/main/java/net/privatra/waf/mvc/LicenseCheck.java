/*
 * Reads license details from a RegInfo stored as a servlet context attribute and reports on them:
 * the days left before expiry, and a printed summary with pass or fail marks for the bound address
 * and the expiry time. When no RegInfo is present, the output methods print a companion context
 * attribute instead and remainderDay returns -1. Address checks compare this host's network
 * interface addresses against the license, with a separate rule for type 0.
 */
package net.privatra.waf.mvc;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

public class LicenseCheck
{

    /**
     * Formats expiry times as year-month-day in the default time zone.
     */
    private static SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Returns -1 without a license, 0 once the expiry time is now or past, and otherwise the whole
     * days left rounded up.
     */
    public static int remainderDay(ServletContext sc)
    {
	RegInfo info = (RegInfo) sc.getAttribute("net.privatra.license");
	if (info == null)
	{
	    return -1;
	}
	else
	{
	    long et = info.getExpirationTime();
	    long cur = System.currentTimeMillis();
	    if (et <= cur)
	    {
		return 0;
	    }
	    return getDays(cur, et);
	}

    }

    private static int getDays(long cur, long et)
    {
	// Rounding up counts any part of a day as a full day: 36 hours left gives ceil(1.5) = 2, and
	// one millisecond left gives 1.
	double days = Math.ceil((et - cur) / (24 * 60 * 60 * 1000D));
	return (int) days;
    }

    /**
     * Prints whether a fixed address is among this host's, listing each local address as it goes.
     */
    public static void main(String args[]) throws ParseException
    {
        System.out.println(checkIP("10.162.11.74"));;
    }

    /**
     * HTML version of the summary: unlike the PrintWriter overload, it shows the type as a label
     * and ends each line with a <br> tag.
     */
    public static void output(ServletContext sc, HttpServletResponse response)
    {
	PrintWriter out = null;
	try
	{
	    // The writer is fetched first so that later failures can be reported into the same
	    // response.
	    out = response.getWriter();
	    RegInfo info = (RegInfo) sc.getAttribute("net.privatra.license");
	    if (info == null)
	    {
		out.println(sc.getAttribute("net.privatra.license.exception"));
		return;
	    }
	    
	    int type = info.getType();	
	    out.println("type:                 " + (type == 0 ? "开发版" : "正式版")+"<br>");
	    out.println("version:              " + info.getVersion()+"<br>");
	    out.print("bindIP:               " + info.getBindIP());
	    // print followed by println puts the pass or fail mark on the same line as the bound
	    // address.
	    out.println(checkIP(info) ? "[通过]<br>" : "[失败]<br>");
	    out.println("cpuNumber:            " + info.getCpuNumber()+"<br>");
	    out.print("expirationTime:       " + formator.format(new Date(info
		    .getExpirationTime())));
	    // Expiry passes only while it is strictly later than now, matching the 0 remainderDay
	    // gives once that moment is reached.
	    out
		    .println(info.getExpirationTime() > System
			    .currentTimeMillis() ? "[通过]<br>" : "[失败]<br>");
	    out.println("systemUserNumber:     " + info.getSystemUserNumber()+"<br>");
	    out.println("onlineUserNumber:     " + info.getOnlineUserNumber()+"<br>");
	    out
		    .println("concurrentNumber:     "
			    + info.getConcurrentNumber()+"<br>");
	    out.println("workflowNumber:       " + info.getWorkflowNumber()+"<br>");
	    out.println("struRootText:       " + info.getStruRootText()+"<br>");
	    out.println("function:             " + info.getFunction()+"<br>");
	    out.println("productName:          " + info.getProductName()+"<br>");
	    out.println("providerName:         " + info.getProviderName()+"<br>");
	    out.println("providerHttp:         " + info.getProviderHttp()+"<br>");
	    out.println("providerTel:          " + info.getProviderTel()+"<br>");
	    out.println("providerLogo:         " + info.getProviderLogo()+"<br>");
	    out.println("customerName:         " + info.getCustomerName()+"<br>");
	    out.println("projectName:          " + info.getProjectName()+"<br>");
	    out
		    .println("integratorName:       " + info.getIntegratorName()+"<br>");
	}
	catch (Exception e)
	{
	    out.println(e.getMessage());
	}
    }

    /**
     * Plain-text version for any writer; failures are written into it as a full stack trace rather
     * than just a message.
     */
    public static void output(ServletContext sc, PrintWriter out)
    {
	try
	{
	    RegInfo info = (RegInfo) sc.getAttribute("net.privatra.license");
	    if (info == null)
	    {
		out.println(sc.getAttribute("net.privatra.license.exception"));
		return;
	    }
	    out.println("type:                 " + info.getType());
	    out.println("version:              " + info.getVersion());
	    out.print("bindIP:               " + info.getBindIP());
	    out.println(checkIP(info) ? "[通过]" : "[失败]");
	    out.println("cpuNumber:            " + info.getCpuNumber());
	    out.print("expirationTime:       " + formator.format(new Date(info
		    .getExpirationTime())));
	    out
		    .println(info.getExpirationTime() > System
			    .currentTimeMillis() ? "[通过]" : "[失败]");
	    out.println("systemUserNumber:     " + info.getSystemUserNumber());
	    out.println("onlineUserNumber:     " + info.getOnlineUserNumber());
	    out
		    .println("concurrentNumber:     "
			    + info.getConcurrentNumber());
	    out.println("workflowNumber:       " + info.getWorkflowNumber());
	    out.println("struNodeNumber:       " + info.getStruRootText());
	    out.println("function:             " + info.getFunction());
	    out.println("productName:          " + info.getProductName());
	    out.println("providerName:         " + info.getProviderName());
	    out.println("providerHttp:         " + info.getProviderHttp());
	    out.println("providerTel:          " + info.getProviderTel());
	    out.println("providerLogo:         " + info.getProviderLogo());
	    out.println("customerName:         " + info.getCustomerName());
	    out.println("projectName:          " + info.getProjectName());
	    out.println("integratorName:       " + info.getIntegratorName());
	}
	catch (Exception e)
	{
	    e.printStackTrace(out);
	}
    }

    /**
     * For type 0, only the local-address rule decides, unless listing interfaces throws
     * SocketException, in which case it falls through to the bound-address check. For any other
     * type, a bindIP of ALL passes and any other value passes when it contains at least one local
     * address.
     */
    private static boolean checkIP(RegInfo info)
    {
	// 开发版：所有本机地址都须以"1"开头
	if (info.getType() == 0)
	{
	    try
	    {
		for (Enumeration en1 = NetworkInterface.getNetworkInterfaces(); en1
			.hasMoreElements();)
		{
		    NetworkInterface ni = (NetworkInterface) en1.nextElement();
		    for (Enumeration en2 = ni.getInetAddresses(); en2
			    .hasMoreElements();)
		    {
			InetAddress ia = (InetAddress) en2.nextElement();
			String ip = ia.getHostAddress();
			if (!ip.startsWith("1"))
			{
			    // The notice is built from fixed bytes decoded in the platform default charset,
			    // with the failing address placed between the two parts.
			    String s1 = new String(new byte[] { -75, -79, -57, -80,
				    108, 105, 99, 101, 110, 115, 101, -78, -69,
				    -44, -54, -48, -19, -44, -38, 32 });
			    String s2 = new String(new byte[] { 32, -78, -65, -54,
				    -16, 44, -57, -21, -72, -4, -69, -69, 108,
				    105, 99, 101, 110, 115, 101, 33 });
			    System.out.println((new StringBuilder()).append(s1)
				    .append(ip).append(s2).toString());
			    info = null;
			    return false;
			}
		    }

		}
		// Reached only when every address passed, so in that case type 0 never goes on to the
		// bound-address check.
		return true;
	    }
	    catch (SocketException e)
	    {
	    }
	}
	// 正式版检查
	if (!info.getBindIP().equals("ALL"))
	{
	    boolean ok = false;
	    try
	    {
		for (Enumeration en1 = NetworkInterface.getNetworkInterfaces(); en1
			.hasMoreElements();)
		{
		    NetworkInterface ni = (NetworkInterface) en1.nextElement();
		    for (Enumeration en2 = ni.getInetAddresses(); en2
			    .hasMoreElements();)
		    {
			InetAddress ia = (InetAddress) en2.nextElement();
			ia.getHostAddress();
			// Containment is tested with indexOf on the bindIP text, so a bindIP listing several
			// addresses passes if any one is present, and a local address that is a prefix of a
			// longer listed one also matches.
			if (info.getBindIP().indexOf(ia.getHostAddress()) >= 0)
			{
			    ok = true;
			}
		    }
		}
	    }
	    catch (Throwable e)
	    {
	    }

	    // Any failure while listing interfaces leaves ok false, so the check fails.
	    if (!ok)
	    {
		info = null;
		return false;
	    }
	    
	}
	return true;
    }

    /**
     * Same ALL and substring rules as the bound-address check, but it prints every local address
     * it examines, returns at the first match, and returns false if listing throws.
     */
    private static boolean checkIP(String ip)
    {
	if (!ip.equals("ALL"))
	{
	    try
	    {
		for (Enumeration en1 = NetworkInterface.getNetworkInterfaces(); en1
			.hasMoreElements();)
		{
		    NetworkInterface ni = (NetworkInterface) en1.nextElement();
		    for (Enumeration en2 = ni.getInetAddresses(); en2
			    .hasMoreElements();)
		    {
			InetAddress ia = (InetAddress) en2.nextElement();
			System.out.println(ia.getHostAddress());
			if (ip.indexOf(ia.getHostAddress()) >= 0)
			{
			    return true;
			}
		    }
		}
	    }
	    catch (Throwable e)
	    {
		return false;
	    }
	    return false;
	}
	else
	{
	    return true;
	}
    }
}
