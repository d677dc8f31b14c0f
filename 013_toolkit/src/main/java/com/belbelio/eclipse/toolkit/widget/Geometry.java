package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Rectangle arithmetic.
 */
public class Geometry {

	/**
	 * The smallest rectangle holding both; an empty rectangle (no width or no height) counts as
	 * nothing, so the other is returned.
	 *
	 * @return a new rectangle
	 */
	public static Rectangle union(Rectangle r1, Rectangle r2) {
		if (r1.isEmpty()) {
			return new Rectangle(r2.x, r2.y, r2.width, r2.height);
		}
		if (r2.isEmpty()) {
			return new Rectangle(r1.x, r1.y, r1.width, r1.height);
		}
		return r1.union(r2);
	}
}
