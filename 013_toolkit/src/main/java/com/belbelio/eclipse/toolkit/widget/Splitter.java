/*
 * SashForm with smooth sash dragging, a vertical or horizontal orientation chosen by the flag, and
 * the system divider color as its background.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public class Splitter extends SashForm {
	public Splitter( Composite parent, boolean vertical ) {
		super(parent, SWT.SMOOTH | (vertical ? SWT.VERTICAL : SWT.HORIZONTAL));
		setBackground(Colors.getSystemDivider());
	}
}
