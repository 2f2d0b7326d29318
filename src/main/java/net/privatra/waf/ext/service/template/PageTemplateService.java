/*
 * Looks up screens by id and links by screen and id, and exposes template and JSP path strings.
 */
package net.privatra.waf.ext.service.template;

public interface PageTemplateService
{
    Link getLink(String screen, String id);

    Screen getScreen(String id);

    String getJspPath();

    String getTemplate();

}
