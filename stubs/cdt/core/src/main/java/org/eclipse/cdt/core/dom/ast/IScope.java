/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.dom.ast;

public interface IScope {
}
