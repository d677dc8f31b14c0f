package com.belbelio.eclipse.toolkit.widget.list;

import com.belbelio.eclipse.toolkit.widget.AlternateFocus;

import org.eclipse.swt.graphics.Image;

/**
 * Supplies each row's image and title. A null datum asks for a representative value that sizes
 * every row.
 */
public interface KeyboardLookupListDataProvider<T> extends AlternateFocus
{
	/**
	 * @param datum
	 *            (<code>null</code> to determine size)
	 * @return the image
	 */
	Image getDataImage(T datum);

	/**
	 * @param datum
	 *            (<code>null</code> to determine size)
	 * @param forSorting
	 *            whether the title is used for sorting and searching
	 * @return the title
	 */
	String getDataTitle(T datum, boolean forSorting);
}
