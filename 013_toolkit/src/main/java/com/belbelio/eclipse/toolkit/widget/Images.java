/*
 * Fetches SWT system images and Eclipse workbench shared images. getSWTImage does its lookup on
 * the display's UI thread through syncExec, so it can be called from any thread, and it returns
 * null when there is no default display.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class Images {
	
	public static Image getSWTImage( int id ) {
		
		final Image[] image = new Image[1];
		final int fid = id;
		
		final Display display = Display.getDefault();
		if (display != null) {
			display.syncExec(new Runnable() {
				public void run() {
					image[0] = display.getSystemImage(fid);
				}
			});
		}
		return image[0];
	}
	
	public static Image getEclipseSharedImage( String name )
	{
		return PlatformUI.getWorkbench().getSharedImages().getImage(name);
	}
	
	public static ImageDescriptor getEclipseSharedImageDescriptor( String name )
	{
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(name);
	}
}
