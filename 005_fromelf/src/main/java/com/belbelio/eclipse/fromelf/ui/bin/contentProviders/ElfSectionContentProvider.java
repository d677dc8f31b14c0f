package com.belbelio.eclipse.fromelf.ui.bin.contentProviders;

import com.belbelio.debug.core.interfaces.image.elf.IElfSection;

import java.util.Arrays;

/**
 * Content provider for an ELF Section page.
 *
 */
public class ElfSectionContentProvider extends BinContentProvider {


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

		// we skip section[0] because it is empty (needs to be first in binary,
		// and has index 0)
		IElfSection[] sections = model.getSections();

		// This guard is needed because copyOfRange(sections, 1, 0) throws IllegalArgumentException
		// on an empty array.
		if (sections.length > 0) {
			return  Arrays.copyOfRange(sections, 1,sections.length);
		}

		return sections;
	}
}
