/*
 * Shared string keys for the page-template service and its current and previous screen entries.
 */
package net.privatra.waf.ext.service.template;

public interface Constants
{
    public static final String TemplateService= "PageTemplate.Service";

    public static final String CurrentScreen= "PageTemplate.CurrentScreen";

    public static final String PreviousScreen= "PageTemplate.PreviousScreen";

}
