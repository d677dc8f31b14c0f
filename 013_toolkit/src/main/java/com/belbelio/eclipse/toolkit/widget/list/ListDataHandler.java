/*
 * Supplies each item's title, image and indent, and receives open or delete requests for the
 * selection.
 */
package com.belbelio.eclipse.toolkit.widget.list;

import org.eclipse.swt.graphics.Image;

public interface ListDataHandler<T>
{
	public String getTitle(T data);

	public Image getImage(T data);

	public int getIndent(T data);

	public void openSelectionRequested();

	public void deleteSelectionRequested();
}
