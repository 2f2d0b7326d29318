/*
 * Tests App2Servlet's exchange two ways. End to end, a real ClientAgent posts to a JDK HttpServer
 * whose handler copies each request into a mock servlet request for the servlet. Directly, the
 * post helper builds a request body in the client's format and passes it to ServerAgent.getData.
 * ComponentFactory is destroyed and started again from the class path before the round trip and
 * destroyed afterwards.
 */
package net.privatra.waf.ext.app2servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import net.privatra.waf.ComponentFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A ClientAgent exchanges a SampleDataBean with App2Servlet's "sampleapplet" command over HTTP on
 * loopback; the JDK's HTTP server hands each request to the servlet.
 */
public class App2ServletTest {

    @Test
    public void theClientSendsABeanAndReadsTheCommandsAnswer() throws Exception {
        ComponentFactory.destroy();
        ComponentFactory.initApplicationContextInClassPath();
        // Port 0 lets the system pick a free port, read back later through getAddress. A backlog
        // of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/petstore/applet", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    // Reads the whole request body until read signals end of stream.
                    for (int n; (n = in.read(buff)) > 0;) {
                        body.write(buff, 0, n);
                    }
                    MockHttpServletRequest request = new MockHttpServletRequest("POST", exchange.getRequestURI().getPath());
                    // The path info is what follows /petstore/applet, here /sampleapplet.
                    request.setPathInfo(exchange.getRequestURI().getPath().substring("/petstore/applet".length()));
                    request.setContent(body.toByteArray());
                    MockHttpServletResponse response = new MockHttpServletResponse();
                    new App2Servlet().doPost(request, response);
                    byte[] answer = response.getContentAsByteArray();
                    // The length must be sent before the body is written, and a known length
                    // avoids chunked encoding.
                    exchange.sendResponseHeaders(200, answer.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer);
                    out.close();
                } catch (Exception e) {
                    // handle declares no checked exceptions here, so failures are rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
        try {
            SampleDataBean sent = new SampleDataBean();
            sent.setId("999999");
            sent.setName("hello");
            ClientAgent agent = new ClientAgent("http://127.0.0.1:" + server.getAddress().getPort() + "/petstore/applet/sampleapplet");
            agent.sendData(sent);
            SampleDataBean answer = (SampleDataBean) agent.getData();
            // The answer carries other values than the bean sent, so it came back from the command
            // and is not an echo of the request.
            assertEquals("SampleDataBean[id=777777,name=world]", String.valueOf(answer));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
            ComponentFactory.destroy();
        }
    }

    /** A body as ClientAgent sends it. */
    private static MockHttpServletRequest post(Object data) throws Exception {
        // The body holds a serialized Integer with the gzip payload's length, followed by the
        // gzip-compressed serialized object.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        ObjectOutputStream objs = new ObjectOutputStream(new GZIPOutputStream(zipped));
        objs.writeObject(data);
        // Closing finishes the gzip trailer, so zipped.size() counts the complete payload.
        objs.close();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ObjectOutputStream size = new ObjectOutputStream(body);
        size.writeObject(Integer.valueOf(zipped.size()));
        // flush pushes the Integer's bytes into body before the payload is appended after them.
        size.flush();
        body.write(zipped.toByteArray());
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/petstore/applet/sampleapplet");
        request.setContent(body.toByteArray());
        return request;
    }

    @Test
    public void theServerReadsOnlyDataOfTheAllowedPackages() throws Exception {
        SampleDataBean bean = new SampleDataBean();
        bean.setId("1");
        bean.setName("n");
        // A SampleDataBean comes back with the same toString. A java.io.File lies outside the
        // allowed packages, so getData returns null instead of the object.
        assertEquals(String.valueOf(bean), String.valueOf(ServerAgent.getData(post(bean))));
        assertNull("a class outside the allowed packages", ServerAgent.getData(post(new java.io.File("x"))));
    }
}
