<%@ page contentType="text/html;charset=UTF-8" import="java.util.Iterator,net.privatra.web.model.menu.Menu" %><%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
    /** Draws a menu's children as a nested list; a separator as a rule. */
    private static void draw(Menu menu, JspWriter out) throws java.io.IOException {
        out.println("<ul>");
        for (Iterator it = menu.getChildren().iterator(); it.hasNext();) {
            Object child = it.next();
            if (!(child instanceof Menu)) {
                out.println("<li><hr/></li>");
                continue;
            }
            Menu item = (Menu) child;
            if (!item.isDisplay()) {
                continue;
            }
            out.print("<li id=\"" + html(item.getId()) + "\">");
            if (item.getUrl() != null && item.isEnabled()) {
                out.print("<a href=\"" + html(item.getUrl()) + "\"" + (item.getTarget() == null ? "" : " target=\"" + html(item.getTarget()) + "\"") + ">" + html(item.getText()) + "</a>");
            } else {
                out.print(html(item.getText()));
            }
            if (!item.getChildren().isEmpty()) {
                draw(item, out);
            }
            out.println("</li>");
        }
        out.println("</ul>");
    }
%><% Menu root = (Menu) session.getAttribute("Menu.Key"); %>
<div class="menu"><b><%= root == null ? "" : html(root.getText()) %></b><% if (root != null) draw(root, out); %></div>
