/*
 * Draws a grey placeholder message inside empty text fields, lists and tables by adding paint
 * listeners that draw only while the control has no text or items. Lists and tables also get a
 * resize listener that forces a repaint, so their centred message follows the new size. Each call
 * adds new listeners, and none are ever removed.
 */
package com.belbelio.eclipse.licensemanager.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class Watermark {

	private Watermark() {
		// empty constructor
	}

	private static void addResizeHandler(final Control control) {
		control.addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {
			}
			@Override
			public void controlResized(ControlEvent e) {
				control.redraw();
			}
		});
	}

	public static void addWatermark(final Text text, final String message) {
		text.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (text.getText().isEmpty()) {
					e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					int clientHeight = text.getClientArea().height;
					int fontHeight = e.gc.getFontMetrics().getHeight();
					// Placed 5 pixels in from the left and centred vertically: a client height of
					// 30 and a font height of 16 put the text at y 7.
					e.gc.drawText(message, 5, (clientHeight - fontHeight) / 2, true);
				}
			}
		});
	}

	public static void addWatermark(final List list, final String message) {
		addResizeHandler(list);
		list.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (list.getItemCount() == 0) {
					e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					int clientWidth = list.getClientArea().width;
					int messageWidth = e.gc.textExtent(message).x;
					int clientHeight = list.getClientArea().height;
					int fontHeight = e.gc.getFontMetrics().getHeight();
					// Centred both ways; a message wider than the client area gives a negative x
					// and is clipped on the left.
					e.gc.drawText(message, (clientWidth - messageWidth) / 2, (clientHeight - fontHeight) / 2, true);
				}
			}
		});
	}

	public static void addWatermark(final Table table, final String message) {
		addResizeHandler(table);
		table.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (table.getItemCount() == 0) {
					e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					int clientWidth = table.getClientArea().width;
					int messageWidth = e.gc.textExtent(message).x;
					int clientHeight = table.getClientArea().height;
					int fontHeight = e.gc.getFontMetrics().getHeight();
					int headerSize = table.getHeaderHeight();
					// Centres the text in the space below the header: a client height of 100, font
					// height of 16 and header of 20 give y = 20 + (100 - 16 - 20) / 2 = 52.
					e.gc.drawText(message, (clientWidth - messageWidth) / 2, headerSize + (clientHeight - fontHeight - headerSize) / 2, true);
				}
			}
		});
	}
}
