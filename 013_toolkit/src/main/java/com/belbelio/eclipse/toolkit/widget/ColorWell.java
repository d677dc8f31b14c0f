package com.belbelio.eclipse.toolkit.widget;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

/**  ColorWell - Simple paint widget that displays a single 
 * color.  Clicking on this with the left mouse button opens a color
 * dialog so that the user can choose a different color.
 */
public class ColorWell extends Composite implements PaintListener, MouseListener {
	/** Listener for color changes
	 */
	public interface ColorChangedListener {
		/**
		 * Receives its own copy of the new color.
		 */
		void colorChanged(RGB rgb);
	}
	
	/**  mRGB - Current color to display
	 */
	private RGB mRGB;
	
	/**  mListeners - Listeners notified of color changes
	 */
	private ArrayList<ColorChangedListener> mListeners = 
			new ArrayList<ColorChangedListener>();
	
	public ColorWell(Composite parent, RGB color) {
		super(parent, SWT.NONE);
		// Copied so the caller's RGB is never aliased; setRGB changes this object in place.
		mRGB = new RGB(color.red, color.green, color.blue);
		addPaintListener(this);
		addMouseListener(this);
	}
	
	/**  addColorChangedListener - Add a listener for color changes
	 * @param listener the listener to add
	 */
	public synchronized void addColorChangedListener(ColorChangedListener listener) {
		mListeners.add(listener);
	}
	
	/** removeColorChangedListener - Remove a color changed listener
	 * @param listener the listener to remove
	 */
	public synchronized void removeColorChangedListener(ColorChangedListener listener) {
		mListeners.remove(listener);
	}
	
	/**  computeSize of this composite.
	 * 
	 * @see org.eclipse.swt.widgets.Widget#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Fixed 16x16 whatever the hints.
		return new Point(16, 16);
	}
	
	/**  paintControl - Update the display of the color well
	 * 
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	@Override
	public void paintControl(PaintEvent event) {
		GC gc = event.gc;
		Rectangle bounds = getClientArea();
		gc.setBackground(Colors.COLORS.create(mRGB));
		gc.fillRectangle(bounds);
		
		// Draw standard style rectangle all controls use

		gc.setForeground(Colors.getSystemBlack());
		// drawRectangle covers width+1 by height+1 pixels, so the -1 keeps the border inside the
		// client area.
		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

	}
	
	
	/**  mouseDoubleClick - Intentionally ignored
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
	@Override
	public void mouseDoubleClick(MouseEvent event) {
		// Ignored
	}
	
	/**  mouseDown - Intentionally ignored
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	@Override
	public void mouseDown(MouseEvent event) {
		// Ignored
	}
	
	/**  mouseUp - If the left mouse button is released within this
	 * composite, pop up the color dialog.
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	@Override
	public void mouseUp(MouseEvent event) {
		if (event.button == 1) {
			ColorDialog dialog = new ColorDialog(getShell());
			dialog.setRGB(mRGB);
			RGB rgb = dialog.open();
			// Null means the dialog was cancelled: the color is unchanged and nobody is notified.
			if (rgb != null) {
				setRGB(rgb);
			}
		}
	}
	
	/**  getRGB - Fetch the current color value.
	 * @return the current color value
	 */
	public RGB getRGB() { return new RGB(mRGB.red, mRGB.green, mRGB.blue); }
	
	/**  setRGB - Set the color value
	 * @param rgb the color value.
	 */
	public void setRGB(RGB rgb) {
		// Listeners are notified even if the color is unchanged.
		mRGB.red = rgb.red;
		mRGB.green = rgb.green;
		mRGB.blue = rgb.blue;
		redraw();
		
		ColorChangedListener[] listeners;
		
		synchronized(this) {
			// Snapshot taken under the lock so listeners may add or remove listeners during the
			// callbacks.
			listeners = mListeners.toArray(new ColorChangedListener[mListeners.size()]);
		}
		for (ColorChangedListener listener : listeners)
			listener.colorChanged(getRGB());
	}
}
