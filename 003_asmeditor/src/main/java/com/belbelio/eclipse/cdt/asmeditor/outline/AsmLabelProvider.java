/*
 * Gives each outline entry a name and an icon chosen by its model type. Each of the three kinds
 * (label, area, macro) gets one image, created from the plugin's descriptor on first request. The
 * image is then cached in a field and reused until dispose releases whichever images were created.
 */
package com.belbelio.eclipse.cdt.asmeditor.outline;

import com.belbelio.eclipse.cdt.asmeditor.Activator;
import com.belbelio.eclipse.cdt.asmlib.model.AsmArea;
import com.belbelio.eclipse.cdt.asmlib.model.AsmLabel;
import com.belbelio.eclipse.cdt.asmlib.model.AsmMacro;
import com.belbelio.eclipse.cdt.asmlib.model.AsmModelComponent;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class AsmLabelProvider implements ILabelProvider {

	/**
	 * Images are created only when first requested, so any of these may still be null when dispose
	 * runs.
	 */
	private Image labelImage, areaImage, macroImage;

	
	/**
	 * Listeners are not stored, so none is ever told that a label changed.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
		if (labelImage != null)
			labelImage.dispose();
		
		if (areaImage != null)
			areaImage.dispose();
		
		if (macroImage != null)
			macroImage.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public Image getImage(Object element) {
		if (element instanceof AsmLabel) {
			if (labelImage != null)
				return labelImage;
			
			ImageDescriptor imageDescriptor =
				Activator.getImageDescriptor("label.png"); //$NON-NLS-1$
			labelImage = imageDescriptor.createImage();
						
			return labelImage;
		} else if (element instanceof AsmArea) {
			if (areaImage != null)
				return areaImage;
			
			ImageDescriptor imageDescriptor =
				Activator.getImageDescriptor("area.png"); //$NON-NLS-1$
			areaImage = imageDescriptor.createImage();
						
			return areaImage;
		} else if (element instanceof AsmMacro) {
			if (macroImage != null)
				return macroImage;
			
			ImageDescriptor imageDescriptor =
				Activator.getImageDescriptor("macro.png"); //$NON-NLS-1$
			macroImage = imageDescriptor.createImage();
						
			return macroImage;
		}
		
		// Elements of any other type are shown with no icon.
		return null;
	}

	public String getText(Object element) {
		if (element instanceof AsmModelComponent) {
			AsmModelComponent label = (AsmModelComponent)element;
			return label.getName();
		} else {
			// Anything that is not a model component is shown with the localized file caption.
			return Messages.getString("AsmLabelProvider.AsmFile"); //$NON-NLS-1$
		}
	}
}
