/*
 * A Vector of categories that starts with the one category given.
 */
package net.privatra.waf.monitor;

import java.util.Vector;

class ProvisionNode extends Vector {
  ProvisionNode(Category category) {
    addElement(category);
  }
}
