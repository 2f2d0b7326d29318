package net.privatra.waf.ext.app2servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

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
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/petstore/applet", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    for (int n; (n = in.read(buff)) > 0;) {
                        body.write(buff, 0, n);
                    }
                    MockHttpServletRequest request = new MockHttpServletRequest("POST", exchange.getRequestURI().getPath());
                    request.setPathInfo(exchange.getRequestURI().getPath().substring("/petstore/applet".length()));
                    request.setContent(body.toByteArray());
                    MockHttpServletResponse response = new MockHttpServletResponse();
                    new App2Servlet().doPost(request, response);
                    byte[] answer = response.getContentAsByteArray();
                    exchange.sendResponseHeaders(200, answer.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer);
                    out.close();
                } catch (Exception e) {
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
            assertEquals("SampleDataBean[id=777777,name=world]", String.valueOf(answer));
        } finally {
            server.stop(0);
            ComponentFactory.destroy();
        }
    }
}
