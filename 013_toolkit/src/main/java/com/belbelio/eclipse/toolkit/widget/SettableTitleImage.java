/*
 * Implemented by components whose title image can be replaced by callers.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Image;

public interface SettableTitleImage {
	public void setTitleImage( Image image );
}
