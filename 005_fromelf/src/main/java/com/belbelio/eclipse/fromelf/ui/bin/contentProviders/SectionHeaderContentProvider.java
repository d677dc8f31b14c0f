package com.belbelio.eclipse.fromelf.ui.bin.contentProviders;

/**
 * Content provider for an ELF Section Header page.
 *
 */
public class SectionHeaderContentProvider extends BinContentProvider {

	/**
	 * This method is a {@link IStructuredContentProvider} method.
	 *
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		return null;
	}
}
