/*
 * Builds a menu tree from an XML file in the web application and caches it. getMenu loads it on
 * first use through refresh, which opens menuFile from the servlet context. load parses the file
 * with DOM, and parseMenu turns the root element and its nested elements into Menu and Separator
 * objects. menuFile must be set, as afterPropertiesSet checks.
 */
package net.privatra.waf.mvc.support;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.privatra.commons.exception.BaseRuntimeException;
import net.privatra.waf.mvc.ServletCommandContext;
import net.privatra.web.model.menu.IMenuManager;
import net.privatra.web.model.menu.Menu;
import net.privatra.web.model.menu.Separator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLMenuManagerSupport implements IMenuManager,InitializingBean{
	private static Log log=LogFactory.getLog(XMLMenuManagerSupport.class);
	private String menuFile=null;
	/**
	 * Cached menu tree; null until the first successful load.
	 */
	private Menu menu=null;
	/**
	 * The menu read from menuFile on first use; refresh reads it again.
	 */
	public Menu getMenu() {
		// A failed load throws and leaves menu null, so the next call tries to load again.
		if(menu==null)
			refresh();
		return menu;
	}
	private Menu load(InputStream input) {
		try{
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			//不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document doc=builder.parse(input);
			final Element root=doc.getDocumentElement();
			// normalize merges adjacent text nodes under the root.
			root.normalize();
            return parseMenu(root);
		}catch(Exception e){
			log.error("解析菜单XML文件出错",e);
			throw new BaseRuntimeException("解析菜单XML文件出错",e);
		}finally{
			try {
				// The stream is closed on every path, and an error while closing is ignored.
				input.close();
			} catch (IOException e) {}
		}
	}
	private Separator parseSeparator(Element element){
		Separator separator=new Separator();
		// A separator keeps only its id; DOM getAttribute gives an empty string when the attribute
		// is absent.
		String id=element.getAttribute("id");
		separator.setId(id);
		return separator;
	}
	/**
	 * Copies each attribute only when present, so absent ones keep Menu's defaults; the root
	 * element is read as a menu whatever its tag name.
	 */
	private Menu parseMenu(Element root){
		Menu menu=new Menu();
		//解析节点属性
		if(root.hasAttribute("display")){
        	// Boolean.valueOf is true only for "true" in any case, so display="yes" or "1" sets
        	// false.
        	boolean display=Boolean.valueOf(root.getAttribute("display")).booleanValue();
        	menu.setDisplay(display);
        }
        if(root.hasAttribute("arrow")){
        	String arrow=root.getAttribute("arrow");
        	menu.setArrow(arrow);
        }
        if(root.hasAttribute("style")){
        	String style=root.getAttribute("style");
        	menu.setStyle(style);
        }
        if(root.hasAttribute("id")){
        	String id=root.getAttribute("id");
        	menu.setId(id);
        }
        if(root.hasAttribute("url")){
        	String url=root.getAttribute("url");
        	menu.setUrl(url);
        }
        if(root.hasAttribute("icon")){
        	String icon=root.getAttribute("icon");
        	menu.setIcon(icon);
        }
        if(root.hasAttribute("title")){
        	String title=root.getAttribute("title");
        	menu.setTitle(title);
        }
        if(root.hasAttribute("text")){
        	String text=root.getAttribute("text");
        	menu.setText(text);
        }
        if(root.hasAttribute("background-color")){
        	String backgroundColor=root.getAttribute("background-color");
        	menu.setBackgroundColor(backgroundColor);
        }
        if(root.hasAttribute("background-image")){
        	String backgroundImage=root.getAttribute("background-image");
        	menu.setBackgroundImage(backgroundImage);
        }
        if(root.hasAttribute("over-color")){
        	String overColor=root.getAttribute("over-color");
        	menu.setOverColor(overColor);
        }
        if(root.hasAttribute("text-overcolor")){
        	String textOverColor=root.getAttribute("text-overcolor");
        	menu.setTextOverColor(textOverColor);
        }
        // The XML attribute is targetframe, but the Menu property is target.
        if(root.hasAttribute("targetframe")){
        	String target=root.getAttribute("targetframe");
        	menu.setTarget(target);
        }
        if(root.hasAttribute("key")){
        	String key=root.getAttribute("key");
        	menu.setKey(key);
        }
        if(root.hasAttribute("type")){
        	String type=root.getAttribute("type");
        	menu.setType(type);
        }
        if(root.hasAttribute("radiogroup")){
        	String radioGroup=root.getAttribute("radiogroup");
        	menu.setRadioGroup(radioGroup);
        }
        if(root.hasAttribute("width")){
        	// width must parse as an int; width="12px" throws NumberFormatException, which load
        	// wraps.
        	int width=Integer.parseInt(root.getAttribute("width"));
        	menu.setWidth(width);
        }
        if(root.hasAttribute("selected")){
        	boolean selected=Boolean.valueOf(root.getAttribute("selected")).booleanValue();
        	menu.setSelected(selected);
        }
        if(root.hasAttribute("enabled")){
        	boolean enabled=Boolean.valueOf(root.getAttribute("enabled")).booleanValue();
        	menu.setEnabled(enabled);
        }
        if(root.hasAttribute("border-color")){
        	String borderColor=root.getAttribute("border-color");
        	menu.setBorderColor(borderColor);
        }
        if(root.hasAttribute("link")){
        	String link=root.getAttribute("link");
        	menu.setLink(link);
        }
        if(root.hasAttribute("noBorderColor")){
        	boolean noBorderColor=Boolean.valueOf(root.getAttribute("noBorderColor")).booleanValue();
        	menu.setNoBorderColor(noBorderColor);
        }
        if(root.hasAttribute("other1")){
        	String other1=root.getAttribute("other1");
        	menu.setOther1(other1);
        }
        if(root.hasAttribute("other2")){
        	String other2=root.getAttribute("other2");
        	menu.setOther2(other2);
        }
        if(root.hasAttribute("other3")){
        	String other3=root.getAttribute("other3");
        	menu.setOther3(other3);
        }
        if(root.hasAttribute("other4")){
        	String other4=root.getAttribute("other4");
        	menu.setOther4(other4);
        }
        if(root.hasAttribute("other5")){
        	String other5=root.getAttribute("other5");
        	menu.setOther5(other5);
        }
        
        //解析子节点的
        NodeList children=root.getChildNodes();
        // Children are added in document order, and only element nodes count, so text and comments
        // are skipped. Tags match exactly: menu recurses, separator becomes a Separator, and any
        // other tag, such as Menu, is dropped with its subtree.
        for(int i=0;i<children.getLength();i++){
        	Node node=children.item(i);
        	if(node.getNodeType()==Node.ELEMENT_NODE){
        		Element element=(Element)node;
        		String tag=element.getTagName();
        		Object child=null;
        		if(tag.equals("menu")){
        			child=parseMenu(element);
        		}else if(tag.equals("separator")){
        			child=parseSeparator(element);
        		}
        		if(child!=null)
        			menu.addChildren(child);
        	}
        }
        return menu;
	}
	public String getMenuFile() {
		return menuFile;
	}
	public void setMenuFile(String menuFile) {
		this.menuFile = menuFile;
	}
	public void afterPropertiesSet() throws Exception {
		// Fails at bean initialization when menuFile is missing.
		if(this.getMenuFile()==null)
			throw new RuntimeException("XMLMenuManagerSupport配置错误,属性menuFile不能为空");
	}

	public void refresh() {
		// The path is resolved by the servlet context, so it is relative to the web application
		// root, e.g. /WEB-INF/menu.xml.
		InputStream input= ServletCommandContext.getServletContext().getResourceAsStream(this.getMenuFile());
		if(input==null)
			throw new RuntimeException("取不到菜单文件:"+this.menuFile);
		// menu is replaced only after load returns, so a parse failure during refresh keeps the
		// previously loaded tree.
		menu=load(input);
	}
	
}
