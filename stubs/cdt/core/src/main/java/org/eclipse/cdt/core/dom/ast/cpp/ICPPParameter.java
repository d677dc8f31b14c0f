/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IParameter;

public interface ICPPParameter extends IParameter {
}
