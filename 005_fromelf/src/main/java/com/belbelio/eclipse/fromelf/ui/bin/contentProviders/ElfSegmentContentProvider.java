package com.belbelio.eclipse.fromelf.ui.bin.contentProviders;

import com.belbelio.debug.core.interfaces.image.elf.IElfSegment;

import java.util.Arrays;

/**
 * Content provider for an ELF Segment page.
 *
 */
public class ElfSegmentContentProvider extends BinContentProvider {

	/**
	 * This method is a {@link IStructuredContentProvider} method.
	 *
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// With no model loaded the page shows no rows.
		if (model == null) {
			return new Object[0];
		}

		IElfSegment[] segments = model.getSegments();
		if (segments.length > 0) {
			// Every segment is kept. copyOfRange returns a new array, so the viewer does not hold
			// the model's own array.
			return  Arrays.copyOfRange(segments, 0,segments.length);
		}

		return segments;
	}
}
