package net.privatra.web.taglib.util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills a bean from the XML document in the request's body: each child element of the root sets
 * the property of its name, or the property that fieldMap names for it, to its text.
 * For example &lt;pet&gt;&lt;name&gt;Rex&lt;/name&gt;&lt;age&gt;3&lt;/age&gt;&lt;/pet&gt;.
 */
public class MappingXmlTool {

	public static void populate(Object bean, Map fieldMap, HttpServletRequest request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		Element root = factory.newDocumentBuilder().parse(request.getInputStream()).getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Only direct children of the root that are elements count. Whitespace text and
			// comments between them are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String property = node.getNodeName();
			// With a fieldMap it filters as well as renames: a child whose name is not one of its
			// keys is ignored.
			if (fieldMap != null) {
				if (!fieldMap.containsKey(property)) {
					continue;
				}
				property = (String) fieldMap.get(property);
			}
			// A repeated element sets its property again, so the last one wins. An element with
			// nested children gives all their text joined.
			BeanUtils.setProperty(bean, property, node.getTextContent());
		}
	}
}
