/*
 * Base class whose toString lists the object's fields by reflection.
 */
package net.privatra.commons.id.util;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Stringable {
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
