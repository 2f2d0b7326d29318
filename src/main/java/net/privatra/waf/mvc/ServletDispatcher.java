/*
 * Front servlet that turns each request path into a command name, gets the command from
 * CommandFactory and runs it. Before that it installs fresh exception, message and error handlers,
 * plus the request and response, in the command context. At init it reads a license resource,
 * decrypts it with an RSA public key and parses it into a RegInfo, which is kept in the info field
 * only if it has not expired and the host's addresses pass its rules; without that field set,
 * every request fails. An Exception is routed through the "global" ServletDispatcherForward bean
 * to a mapped error page, while other Throwables print an HTML-escaped stack trace. The context is
 * cleared both before and after each request.
 */
package net.privatra.waf.mvc;

import java.beans.Introspector;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.util.IExceptionHandler;
import net.privatra.util.Utils;
import net.privatra.waf.CommandFactory;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.monitor.support.MonitorMirror;
import net.privatra.web.upload.MultipartRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.util.encoders.Base64;

public class ServletDispatcher extends HttpServlet {

    protected static Log log = LogFactory.getLog(ServletDispatcher.class);

    private final static String FLAG = "SINGLETHREADFALG";
    private static Integer globalCountLock = new Integer(0);
    private static int globalCount = 0;

    private int maxThreads = 200;
    private boolean ismultiThread = true;
    private boolean ismonitor = false;
    private RegInfo info = null;

    public ServletDispatcher() {
    }

    /**
     * Runs loadRegInfo first because it sets info as a side effect, and maxThreads is read from
     * that field; -1 marks that no license was accepted.
     */
    public void init() throws ServletException {
        super.init();
        this.loadRegInfo();
        if (info == null) {
            maxThreads = -1;
        } else {
            maxThreads = info.getConcurrentNumber();
        }

        // Boolean.valueOf yields true only for "true" in any letter case, so a value such as "yes"
        // turns the option off, and an absent parameter keeps the field's default.
        String temp = this.getServletConfig().getInitParameter("multiThread");
        if (temp != null) {
            ismultiThread = Boolean.valueOf(temp).booleanValue();
        }
        temp = this.getServletConfig().getInitParameter("isMonitor");
        if (temp != null) {
            ismonitor = Boolean.valueOf(temp).booleanValue();
        }
        
        Introspector.flushCaches();
    }

    public void service(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException, IOException {

        // Discards whatever an earlier call left in the command context before this request
        // installs its own handlers.
        CommandContext.getContext().clear();

        try {
            // Creates the session up front if the client has none yet.
            aRequest.getSession();

            ExceptionHandlerSupport exceptionSupport = new ExceptionHandlerSupport();
            MessageHandlerSupport messageHandlerSupport = new MessageHandlerSupport();
            ErrorHandlerSupport errorHandlerSupport = new ErrorHandlerSupport();
            CommandContext.getContext().setExceptionHandler(exceptionSupport);
            CommandContext.getContext().setMessageHandler(messageHandlerSupport);
            CommandContext.getContext().setErrorHandler(errorHandlerSupport);

            // Multipart requests are wrapped before the request is stored in the context, so the
            // context and the command see the wrapped request.
            aRequest = wrapRequest(aRequest);
            ServletCommandContext.setContext(aRequest, aResponse, super.getServletContext());

            // With no accepted license every request fails here; the exception is caught below and
            // routed like any command failure.
            if (info == null) {
            	
            	byte[] b = new byte[] {
            			108, 105, 99, 101, 110, 115, 101, -50, -34, -48, -89, 44, -57, -21, -72, -4, -48,
            			-62, 108, 105, 99, 101, 110, 115, 101, -93, -95
            		};
            	throw new BaseRuntimeException(new String(b));
            }

            // When this servlet runs through an include, the container sets this attribute to the
            // included path while getServletPath returns the outer request's path, so the
            // attribute takes priority.
            String servletPath = (String) aRequest.getAttribute("javax.servlet.include.servlet_path");
            if (servletPath == null) {
                servletPath = aRequest.getServletPath();
            }

            String CommandPath = aRequest.getServletPath();
            CommandPath = CommandPath.substring(0, CommandPath.lastIndexOf("/") + 1);

            String CommandName = getCommandName(servletPath);
            if (log.isInfoEnabled()) {
                log.info("CommandName:" + CommandName);
            }

            // The name is resolved to a command before the context records the name, the command
            // and the URL.
            ICommand Command = CommandFactory.getCommand(CommandName);
            ServletCommandContext.setCommandName(CommandName);
            CommandContext.getContext().setCommand(Command);
            CommandContext.getContext().setURL(servletPath);

            // Monitoring starts just before execution, and its end is in the finally block, so the
            // end is recorded even when the command throws.
            if (ismonitor) {
                MonitorMirror.start(System.currentTimeMillis());
            }

            Command.execute();
        } catch (final Exception e) {
        	e.printStackTrace();
            log.error("exception:" + e);

            ServletDispatcherForward forward = null;

            try {
                // Error routing depends on the bean named "global"; if that lookup fails, the
                // lookup's exception, not the original one, is written out as a plain page.
                forward = (ServletDispatcherForward) ComponentFactory.getBean("global");
            } catch (Exception ex) {
                handleException(aRequest, aResponse, ex);
                return;
            }

            // The exception handler passed here is the one installed at the start of this request.
            processException(
                aRequest,
                aResponse,
                e,
                forward,
                CommandContext.getContext().getExceptionHandler());

        } catch (final Throwable se) {
            // Errors and other Throwables that are not Exceptions skip the forward mapping and are
            // written straight to the response.
            handleError(aRequest, aResponse, se);
        } finally {
            // Cleanup failures are swallowed so they never replace the response already produced.
            // The monitor reads the command from the context, so it ends before the context is
            // cleared.
            try {
                if (ismonitor) {
                    MonitorMirror.end(System.currentTimeMillis());
                }
            } catch (Exception e) {
            }

            try {
                CommandContext.getContext().clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes the text after the last "/" up to the last ".cmd": "/shop/order.cmd" gives "order",
     * "/list" gives "list", and "order.cmd" with no slash gives "order". If the last ".cmd" lies
     * before the last slash, the end index is below the start and substring throws.
     */
    private String getCommandName(String name) {
        int beginIdx = name.lastIndexOf("/");
        int endIdx = name.lastIndexOf(".cmd");
        return name.substring((beginIdx == -1) ? 0 : (beginIdx + 1), (endIdx == -1) ? (name.length()) : (endIdx));
    }

    /**
     * A request that is already a MultipartRequestWrapper is returned as is, so it is never
     * wrapped twice; otherwise only multipart requests are wrapped, and all others pass through
     * unchanged.
     */
    private HttpServletRequest wrapRequest(HttpServletRequest request) {
        Object o = request;

        //处理Multipart/form-data文件上传
        if (o instanceof MultipartRequestWrapper) {
            return (HttpServletRequest) o;
        }

        if (MultipartRequestWrapper.isMultiPart((HttpServletRequest) o)) {
            o = new MultipartRequestWrapper((HttpServletRequest) o);
        }

        return (HttpServletRequest) o;
    }

    private void processException(
        HttpServletRequest request,
        HttpServletResponse response,
        Exception ex,
        ServletDispatcherForward forward,
        IExceptionHandler exceptions)
        throws ServletException, IOException {

        // The exception's fully qualified class name is the key in the forward's mappings; with no
        // entry, the logical forward "error" is used, which must itself be mapped or
        // ServletDispatcherForward.forward throws.
        String className = ex.getClass().getName();

        ServletDispatcher.log.error("processException:", ex);

        String exceptionForward =
            (String) (forward.getMappings().get(className) == null ? "error" : forward.getMappings().get(className));
        if (log.isDebugEnabled()) {
            ServletDispatcher.log.debug("ServletDispatch: className=[" + className + "]目标forward是: " + exceptionForward);
        }
        // The exception is recorded under "system", and the handler is exposed as the
        // "jframe.exception" request attribute before forwarding so the target page can read it.
        exceptions.addException("system", ex);
        request.setAttribute("jframe.exception", exceptions);

        try {
            forward.forward(exceptionForward);
        } catch (final Exception e) {
            // Servlet and I/O failures go back to the container; anything else, such as the
            // RuntimeException for an unmapped forward name, falls back to the plain stack-trace
            // page.
            if (e instanceof ServletException) {
                throw (ServletException) e;
            } else if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                ServletDispatcher.log.error("ServletDispatcher: 不知道的异常: " + e.getClass().getName());
                handleException(request, response, e);
            }
        }
    }

    /**
     * Writes the exception class and stack trace as the page body with status 200 and GBK
     * encoding, both passed through escapeHtml so markup in messages shows as text. A failure
     * while writing, for example when getOutputStream was already used, is only logged.
     */
    private void handleException(HttpServletRequest request, HttpServletResponse response, Exception t)
        throws ServletException, IOException {

        String mimeType = "text/html;charset=GBK";

        StringBuffer msg = new StringBuffer();
        msg.append("致命的异常: ");
        msg.append(escapeHtml(String.valueOf(t.getClass())));
        msg.append(escapeHtml(String.valueOf(Utils.stackTrace(t))));

        try {
            response.setContentType(mimeType);
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().print(msg.toString());
        } catch (Exception ignored) {
            log.error("why", ignored);
        }
    }

    /**
     * Produces the same page as handleException under a different heading, for Throwables that are
     * not Exceptions.
     */
    private void handleError(HttpServletRequest request, HttpServletResponse response, Throwable se)
        throws ServletException, IOException {

        String mimeType = "text/html;charset=GBK";

        StringBuffer msg = new StringBuffer();
        msg.append("致命的错误: ");
        msg.append(escapeHtml(String.valueOf(se.getClass())));
        msg.append(escapeHtml(String.valueOf(Utils.stackTrace(se))));

        try {
            response.setContentType(mimeType);
            response.setStatus(HttpServletResponse.SC_OK);
            response.getWriter().print(msg.toString());
        } catch (Exception ignored) {
            log.error("why", ignored);
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character, so
     * "<a href='x'>" becomes "&lt;a href=&#39;x&#39;&gt;".
     */
    private static String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decrypts and parses the license, then returns null and leaves info unset if it has expired
     * or the host's addresses fail its rules; only a license that passes every check is stored in
     * info. Any failure in reading, decrypting or parsing, including a missing resource, is
     * caught, and its message is published under "net.privatra.license.exception".
     */
    private RegInfo loadRegInfo() {
    	RegInfo t = null;
        try {
            t = toRegInfo((decrypt(loadLicenseFile())));
            // The parsed record is published in the servlet context before the checks below, so
            // this attribute can hold a license that is then rejected.
            this.getServletContext().setAttribute("net.privatra.license", t);
        } catch (Throwable e) {
            e.printStackTrace();
            this.getServletContext().setAttribute("net.privatra.license.exception", e.getMessage());
        }

        if (t == null) {
            return null;
        }

        // expirationTime is compared as epoch milliseconds against the current clock.
        if (t.getExpirationTime() < System.currentTimeMillis()) {
            t = null;
            return null;
        }

        if (t.getType() == 0) {
            try {
                //获取所有网络接口的绑定地址信息
                for (Enumeration en1 = NetworkInterface.getNetworkInterfaces(); en1.hasMoreElements();) {
                    NetworkInterface ni = (NetworkInterface) en1.nextElement();

                    //获取每个网络接口的绑定地址
                    for (Enumeration en2 = ni.getInetAddresses(); en2.hasMoreElements();) {
                        InetAddress ia = (InetAddress) en2.nextElement();

                        //查找第一个IP地址
                        String ip = ia.getHostAddress();

                        if (ip.startsWith("1")) {
                            continue;
                        }

                        String s1 = new String(new byte[] {-75, -79, -57, -80, 108, 105, 99, 101,
                        		110, 115, 101, -78, -69, -44, -54, -48, -19, -44, -38, 32});
                        String s2 = new String(new byte[] {32, -78, -65, -54, -16, 44, -57, -21, -72, -4, -69, -69, 108, 105, 99, 101, 110, 115, 101, 33});

                        System.out.println(s1+ip+s2);

                        t = null;
                        return null;
                    }
                }
            } catch (SocketException se) {
            }
        }

        //检查是否必须绑定IP
        if (!t.getBindIP().equals("ALL")) {
            boolean ok = false;

            try {
                //获取所有网络接口的绑定地址信息
                for (Enumeration en1 = NetworkInterface.getNetworkInterfaces(); en1.hasMoreElements();) {
                    NetworkInterface ni = (NetworkInterface) en1.nextElement();

                    //获取每个网络接口的绑定地址
                    for (Enumeration en2 = ni.getInetAddresses(); en2.hasMoreElements();) {
                        InetAddress ia = (InetAddress) en2.nextElement();

                        //检查当前绑定IP是否合法
                        String ip = ia.getHostAddress();

                        if (t.getBindIP().indexOf(ia.getHostAddress()) < 0) {
                            continue;
                        }

                        ok = true;
                    }
                }
            } catch (Throwable e) {
            }

            //检查是否合法
            if (!ok) {
                t = null;
                return null;
            }
        }

        if (t != null) {
            info = t;
        }
        return t;
    }

    /**
     * Reads the decrypted bytes as java.util.Properties text, in ISO-8859-1. A missing or
     * non-numeric type, cpuNumber or expirationTime throws NumberFormatException, which
     * loadRegInfo catches.
     */
    private RegInfo toRegInfo(byte[] data) throws IOException {
        RegInfo info = new RegInfo();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        Properties dis = new Properties();
        dis.load(bais);

        info.setType((new Short(dis.getProperty("type"))).shortValue());
        info.setVersion(dis.getProperty("version"));
        info.setBindIP(dis.getProperty("bindIP"));
        info.setCpuNumber((new Short(dis.getProperty("cpuNumber"))).shortValue());
        info.setExpirationTime((new Long(dis.getProperty("expirationTime"))).longValue());
        info.setStruRootText(dis.getProperty("struRootText"));
        info.setFunction(dis.getProperty("function"));

        return info;
    }

    /**
     * Prefers the thread's context class loader and falls back to the loader of LicenseCheck when
     * none is set.
     */
    private ClassLoader getClassLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = LicenseCheck.class.getClassLoader();
        }

        return cl;
    }

    /**
     * Reads the whole "ntmast/licenst.dat" class-path resource into memory in 1 KB chunks; if the
     * resource is absent, getResourceAsStream returns null and the first read throws, which
     * loadRegInfo catches.
     */
    private byte[] loadLicenseFile() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream fis = this.getClassLoader().getResourceAsStream("ntmast/licenst.dat");
        byte[] buff = new byte[1024];
        int len = -1;

        while ((len = fis.read(buff)) > 0) {
            baos.write(buff, 0, len);
        }

        fis.close();
        baos.close();

        return baos.toByteArray();
    }

    //RSA解密
    private static byte[] decrypt(byte[] raw) throws IOException {
    	
    		// The resource content is Base64 and is decoded before the RSA step.
    		raw = Base64.decode(raw);
    	
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        RSAEngine engine = new RSAEngine();
        RSAKeyParameters params =
            new RSAKeyParameters(
                false,
                new BigInteger("119495912336380567714032736430737008514273778153074500685175909248677066423213336333552407301170282894969833909290697108460344174466697116450032945469025565232186623109888443190196075570529688716236527857624126114984499142251448661841600125079661274455458874551117811583375112067994560138724164475582859080309"),
                new BigInteger("65537"));
        // The key holds only a public modulus and the exponent 65537; with init(false) the engine
        // applies it to recover data produced with the matching private key.
        engine.init(false, params);
        
        // Input is cut into blocks of the engine's input block size, with the last block shorter:
        // with a block size of 128, 300 bytes are processed as 128, 128 and 44 bytes, and the
        // outputs are concatenated.
        int blockSize = engine.getInputBlockSize();
        int cur = 0;
        byte[] data;
        
        for (int j = 0; (raw.length - (j * blockSize)) > 0; j++) {
            cur = raw.length - (j * blockSize);
            
            if (cur > blockSize) {
                cur = blockSize;
            }

            data = engine.processBlock(raw, (j * blockSize), cur);
            bout.write(data);
        }
        // The concatenated output is itself Base64 and decodes to the properties text that
        // toRegInfo parses.
        return Base64.decode(bout.toByteArray());
  
    }
}
