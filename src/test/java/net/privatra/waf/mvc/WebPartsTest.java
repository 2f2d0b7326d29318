/*
 * Runs upload, download, menu, help and template commands through Dispatch against the Spring
 * configuration loaded in start. The servlet context is rooted at src/main/webapp. Each run binds
 * a fresh response and keeps the request, so assertions read what the last command left in the
 * request, its session or the response. The template and enumeration tests also call services from
 * ComponentFactory directly to check lookups of unknown names.
 */
package net.privatra.waf.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.util.KeyValue;
import net.privatra.waf.ComponentFactory;
import net.privatra.waf.data.EnumCollection;
import net.privatra.waf.ext.service.enums.EnumService;
import net.privatra.waf.ext.service.template.PageTemplateService;
import net.privatra.waf.mvc.support.AbstractDownloadCommand;
import net.privatra.waf.mvc.support.TemplateForward;
import net.privatra.web.model.menu.IMenuManager;
import net.privatra.web.model.menu.Menu;
import net.privatra.web.model.menu.Separator;
import net.privatra.web.upload.MultipartRequestWrapper;
import net.privatra.web.upload.util.ByteArrayProxy;

import org.apache.commons.fileupload.FileItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * Upload, download, menu, page templates and enumerations, behind the licence check.
 */
public class WebPartsTest {

    /**
     * Loaded once and closed in stop, after ComponentFactory is destroyed.
     */
    private static ClassPathXmlApplicationContext context;
    private MockHttpServletRequest request;
    private MockHttpServletResponse response;

    /** Keeps what it saw of the request. */
    public static class Upload extends CommandSupport {
        /**
         * Only a multipart request has a wrapper in the context; for it the title field and the
         * file's name and text are joined with colons.
         */
        protected String doExecute() {
            // The bound request is the multipart wrapper when there is one, so getParameter also
            // sees the form fields of the multipart body.
            HttpServletRequest req = ServletCommandContext.getRequest();
            MultipartRequestWrapper multipart = CommandContext.getContext().getMultiPartRequest();
            if (multipart != null) {
                FileItem file = multipart.getFile("file");
                req.setAttribute("upload", req.getParameter("title") + ":" + file.getName() + ":" + file.getString());
            }
            return "null";
        }
    }

    public static class Download extends AbstractDownloadCommand {
        protected DownloadFile getDownloadFile(HttpServletRequest request) {
            // Without a name parameter the file is called report.txt; its body is always the same
            // bytes.
            String name = request.getParameter("name") == null ? "report.txt" : request.getParameter("name");
            return new DefaultDownloadFile(name, new ByteArrayProxy("report body".getBytes()));
        }
    }

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("net/privatra/waf/mvc/commands-test.xml");
    }

    @AfterClass
    public static void stop() {
        ComponentFactory.destroy();
        context.close();
    }

    private void run(String name, MockHttpServletRequest req) throws Exception {
        request = req;
        response = new MockHttpServletResponse();
        // A file-system servlet context rooted at src/main/webapp, so commands that read web
        // resources find them there.
        Dispatch.run(name, req, response, new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
    }

    @Test
    public void aMultipartPostShowsItsFieldsAndFiles() throws Exception {
        // Two parts with boundary XX: the field title=minutes and the file notes.txt holding line
        // one.
        MockHttpServletRequest post = new MockHttpServletRequest("POST", "/upload.cmd");
        post.setContentType("multipart/form-data; boundary=XX");
        post.setContent(("--XX\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nminutes\r\n"
            + "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\n"
            + "line one\r\n--XX--\r\n").getBytes("UTF-8"));
        run("upload", post);
        assertEquals("minutes:notes.txt:line one", post.getAttribute("upload"));

        // A post without multipart content leaves no wrapper, and the request bound is the same
        // object passed in.
        MockHttpServletRequest plain = new MockHttpServletRequest("POST", "/upload.cmd");
        plain.addParameter("title", "x");
        run("upload", plain);
        assertNull(CommandContext.getContext().getMultiPartRequest());
        assertSame(plain, ServletCommandContext.getRequest());
    }

    @Test
    public void aDownloadIsSentAsAnAttachment() throws Exception {
        run("download", new MockHttpServletRequest("GET", "/download.cmd"));
        // The default name goes into an attachment Content-Disposition, and the body is the bytes
        // as given.
        assertEquals("attachment; filename=\"report.txt\"", response.getHeader("Content-Disposition"));
        assertEquals("report body", response.getContentAsString());
        assertTrue(response.getContentType().startsWith("application/x-download"));

        // a Chinese name is sent in the GBK the response declares, whatever the server's charset
        MockHttpServletRequest chinese = new MockHttpServletRequest("GET", "/download.cmd");
        // The expected header holds the name's GBK bytes read back one byte per char as
        // ISO-8859-1.
        chinese.addParameter("name", "\u62a5\u544a.txt");
        run("download", chinese);
        assertEquals("attachment; filename=\"" + new String("\u62a5\u544a.txt".getBytes("GBK"), "ISO-8859-1") + "\"",
            response.getHeader("Content-Disposition"));
    }

    @Test
    public void theMenuTreeComesFromTheShippedXml() throws Exception {
        // The menu command leaves the root of the tree in the session under Menu.Key.
        run("menu", new MockHttpServletRequest("GET", "/menu.cmd"));
        Menu root = (Menu) request.getSession().getAttribute("Menu.Key");
        assertEquals("petstore", root.getText());
        // The root has three children; the first holds a dogs item, a separator and a disabled
        // item, and the second opens in _blank.
        assertEquals(3, root.getChildren().size());
        Menu pets = (Menu) root.getChildren().get(0);
        assertEquals("dogs", ((Menu) pets.getChildren().get(0)).getId());
        assertTrue(pets.getChildren().get(1) instanceof Separator);
        assertFalse(((Menu) pets.getChildren().get(2)).isEnabled());
        assertEquals("_blank", ((Menu) root.getChildren().get(1)).getTarget());

        // the menu is kept until it is refreshed
        IMenuManager manager = (IMenuManager) ComponentFactory.getBean("menuManager");
        // The manager returns the same tree until refresh builds a new one with the same content.
        assertSame(root, manager.getMenu());
        manager.refresh();
        assertFalse(root == manager.getMenu());
        assertEquals("petstore", manager.getMenu().getText());

        // the menu command's forward puts the "menu" screen in its template
        assertEquals("/WEB-INF/jsp/template.jsp", response.getForwardedUrl());
        // The template forward records menu as the current screen, with no previous screen, and
        // leaves the template service as a request attribute.
        assertEquals("menu", request.getAttribute("PageTemplate.CurrentScreen"));
        assertNull(request.getAttribute("PageTemplate.PreviousScreen"));
        PageTemplateService service = (PageTemplateService) request.getAttribute("PageTemplate.Service");
        assertEquals("/WEB-INF/jsp/menu.jsp", service.getLink("menu", "body").getPage());
        // the help item's link opens the help of a command's method
        String link = ((Menu) manager.getMenu().getChildren().get(1)).getUrl();
        // The help item's URL is split after ? into & pairs, each cut at its first = into a
        // parameter; the command name is the part before .cmd.
        MockHttpServletRequest help = new MockHttpServletRequest("GET", "/helpWindow.cmd");
        String[] pairs = link.substring(link.indexOf('?') + 1).split("&");
        for (int i = 0; i < pairs.length; i++) {
            help.addParameter(pairs[i].substring(0, pairs[i].indexOf('=')), pairs[i].substring(pairs[i].indexOf('=') + 1));
        }
        run(link.substring(0, link.indexOf(".cmd")), help);
        // The help command turns the parameters into the task URL with its method.
        assertEquals("taskinfo.cmd?method=query", help.getAttribute("url"));
    }

    @Test
    public void anUnknownTemplateMappingFailsWithItsName() throws Exception {
        // A real run first sets up the command context for a request before TemplateForward is
        // used by hand.
        run("hello", new MockHttpServletRequest("GET", "/hello.cmd"));
        TemplateForward forward = new TemplateForward();
        forward.setPageTemplateService((PageTemplateService) ComponentFactory.getBean("pageTemplateService"));
        // With empty mappings any forward name is unknown, and the error message names it.
        forward.setMappings(new java.util.Properties());
        try {
            forward.forward("nowhere");
            fail("no such mapping");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("nowhere"));
        }
        try {
            // An unknown screen fails likewise, with a BaseRuntimeException naming it.
            forward.getPageTemplateService().getScreen("noscreen");
            fail("no such screen");
        } catch (BaseRuntimeException expected) {
            assertTrue(expected.getMessage().contains("noscreen"));
        }
    }

    @Test
    public void enumerationsKeepTheirOrder() throws Exception {
        EnumService enums = ComponentFactory.getEnumService();
        assertTrue(enums.contains("yesno"));
        // yesno lists Y before N, and descriptions come back both for a single value and in the
        // same order as the values.
        assertEquals("否", enums.getDescByValue("yesno", "N"));
        assertEquals("Y", enums.getValues("yesno")[0]);
        assertEquals("是", enums.getDescs("yesno")[0]);
        assertEquals("N", ((KeyValue) enums.getValueDescsList("yesno").get(1)).getKey());

        EnumCollection collection = new EnumCollection();
        collection.setEnumService(enums);
        collection.setEnumName("yesno");
        // The collection resolves its enumeration by name when asked, so setting an unknown name
        // after afterPropertiesSet makes the next getCollection fail.
        collection.afterPropertiesSet();
        List pairs = (List) collection.getCollection();
        assertEquals(2, pairs.size());
        assertEquals("否", ((KeyValue) pairs.get(1)).getValue());
        collection.setEnumName("none");
        try {
            collection.getCollection();
            fail("no such enumeration");
        } catch (RuntimeException expected) {
        }
    }
}
