/*
 * Draws a provider's data sets as a stacked area chart over a dark grid, and can add a side bar
 * for the newest slot, a legend, a hover line with value boxes, and a drag-to-scroll strip along
 * the bottom. Each paint first asks the provider to prepare the visible slot range, then scales
 * every value against the provider's max. Mouse and key handlers change the scroll position
 * (mRightMostSlot) and the hover x (mMouseOver), and copy both to linked graphs. Changed graphs
 * are gathered in a redraw set that forceRedraw then repaints at once. The view follows the newest
 * data until the user scrolls back.
 */
package com.belbelio.eclipse.toolkit.widget.chart;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class Graph extends Canvas implements KeyListener, PaintListener,
		MouseListener, MouseMoveListener, MouseTrackListener, GraphDataListener
{
	private static final int SCROLL_V_MARGIN = 2;

	private static final int SCROLL_ARROW_HEIGHT = 20;

	/**
	 * Height of the bottom scroll strip: three vertical margins, the arrow row and one line of
	 * small text. It is measured once, when the class loads.
	 */
	private static final int SCROLL_REGION_HEIGHT = 
		SCROLL_V_MARGIN + SCROLL_ARROW_HEIGHT + SCROLL_V_MARGIN + SCROLL_V_MARGIN + 
		TextMeasurer.getExtent(Fonts.getSmall(), "My").y;

	private static final int GAP = 15;
	
	private static final int PREF_GRID_WIDTH = 50;

	private static final int LEGEND_H_MARGIN = 4;

	private static final int LEGEND_V_MARGIN = 2;

	private static final int LEGEND_INSET = 5;

	private static final int BAR_LEGEND_OFFSET = 5;

	private static final int BAR_GAP = 4;

	private static final int SWATCH_SIZE = 8;

	private static final RGB BRIGHT_GRID_RGB = new RGB(0x00, 0x58, 0x00);

	private static final RGB DIM_GRID_RGB = new RGB(0x03, 0x29, 0x14);
	
	private static final RGB SMOKY_GLASS_RGB = new RGB(56, 56, 56);

	private AbstractGraphDataProvider mDataProvider;

	private GraphSlotListener mGraphSlotListener;

	/**
	 * Partners that share the hover x and the scroll position with this graph. linkMouseOver fills
	 * it in both directions, and it never holds this graph.
	 */
	private Set<Graph> mLinkedMouseOver = new HashSet<Graph>();

	private int mDataPointWidth = 6;

	/**
	 * -1 means follow the newest slot. getRightMostSlot then returns the last index; any other
	 * value pins the view to that slot.
	 */
	private int mRightMostSlot = -1;

	/**
	 * MIN_VALUE in x means the pointer is not over the control.
	 */
	private Point mMouseOver = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);

	private boolean mShowLastBar;

	private int mPreferredGridHeight = 100;

	/**
	 * x of the last drag step in the scroll strip, or MIN_VALUE when no drag is active.
	 */
	private int mMouseScroll = Integer.MIN_VALUE;

	private boolean mOverScrollableArea;

	/**
	 * Set by freeze(), which hides the bar contents; nothing shown here clears it.
	 */
	private boolean mFreeze;

	/**
	 * True from a mouseDown outside the scroll strip until mouseUp; while set, mouseMove reports
	 * every slot the pointer crosses as a click.
	 */
	private boolean mInClick;

	/**
	 * Mini mode hides the legend and the hover boxes and shrinks the preferred size; setMini
	 * neither redraws nor triggers a layout.
	 */
	private boolean mMini;
	
	public Graph(Composite parent, AbstractGraphDataProvider dataProvider, boolean showLastBar)
	{
		super(parent, SWT.DOUBLE_BUFFERED);
		this.mDataProvider = dataProvider;
		this.mShowLastBar = showLastBar;
		addPaintListener(this);
		addMouseListener(this);
		addMouseMoveListener(this);
		addMouseTrackListener(this);
		addKeyListener(this);
		// Registers with the provider so that data changes arrive through graphDataChanged.
		mDataProvider.addListener(this);
	}

	public AbstractGraphDataProvider getDataProvider()
	{
		return mDataProvider;
	}

	/**
	 * The link runs both ways but does not chain: linking A–B and B–C does not link A and C.
	 */
	public void linkMouseOver(Graph partner)
	{
		mLinkedMouseOver.add(partner);
		partner.mLinkedMouseOver.add(this);
	}

	public void setDataPointWidth(int width)
	{
		// Keeping the width at 1 or more protects the divisions by mDataPointWidth in drawing,
		// scrolling, slot hit-testing and getSlotCount.
		if (width < 1) {
			width = 1;
		}
		if (mDataPointWidth != width) {
			mDataPointWidth = width;
			redraw();
		}
	}
	
	/**
	 * Full mode sizes for the larger of the preferred grid and the legend box, plus a 2px border
	 * and the bar if shown. Hints can only enlarge the result. Example: two labels 40px wide and
	 * 15px high give w = 40+8+12+10 = 70 and h = 14+30 = 44, so the height is 2+max(100,44) = 102.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		if (!mMini) {
			Font font = Fonts.getNormal();
			int w = 0;
			// legend margins plus the inset above and below the legend
			int h = LEGEND_INSET + LEGEND_V_MARGIN + LEGEND_V_MARGIN + LEGEND_INSET;
			List<AbstractGraphDataSet> sets = mDataProvider.getDataSets();
			for (AbstractGraphDataSet set : sets) {
				String label = set.getLabel();
				Point extent = TextMeasurer.getExtent(font, label);
				w = Math.max(extent.x, w);
				h += Math.max(extent.y, SWATCH_SIZE);
			}
			w += SWATCH_SIZE + LEGEND_H_MARGIN + LEGEND_H_MARGIN + LEGEND_H_MARGIN + LEGEND_INSET + LEGEND_INSET;
			wHint = Math.max(2 + Math.max(PREF_GRID_WIDTH, w) + (mShowLastBar ? GAP + calculateBarWidth() : 0),
					wHint);
			hHint = Math.max(2 + Math.max(mPreferredGridHeight, h), hHint);
		} else {
			wHint = Math.max(2 + PREF_GRID_WIDTH + 
					(mShowLastBar ? GAP + calculateBarWidth() : 0), wHint);
			hHint = Math.max(2 + SCROLL_REGION_HEIGHT, hHint);
		}
		return new Point(wHint, hHint);
	}

	/**
	 * Wide enough for a "999 M" label in the small font. paintControl, computeSize and
	 * getRightSideOfGraphArea all use it, so their layouts agree.
	 */
	private int calculateBarWidth()
	{
		Font font = Fonts.getSmall();
		return 6 + TextMeasurer.getExtent(font, "999 M").x + BAR_GAP;
	}

	public void freeze()
	{
		if (!mFreeze) {
			mFreeze = true;
			redraw();
		}
	}

	/**
	 * Splits the width into the graph and, when shown, the bar with GAP between them. The legend
	 * is painted last, so it sits over the bottom-left of the graph.
	 */
	@Override
	public synchronized void paintControl(PaintEvent e)
	{
		GC gc = e.gc;
		Point size = getSize();
		if (mShowLastBar) {
			int width = calculateBarWidth();
			int graphWidth = size.x - (GAP + width);
			drawGraph(gc, 0, 0, graphWidth, size.y);
			drawBar(gc, graphWidth + GAP, 0, width, size.y);
		}
		else {
			drawGraph(gc, 0, 0, size.x, size.y);
		}
		if (!mMini) {
			drawLegend(gc, LEGEND_INSET, size.y - LEGEND_INSET);
		}
	}

	/**
	 * Horizontal lines are laid from the bottom up, 25 per height. Every fifth one is drawn again
	 * in the bright color. With height 100, dim lines fall every 4px and bright ones at yb-20,
	 * yb-40 and so on. Doubles keep rounding from building up across lines.
	 */
	private void drawGrid(GC gc, int x, int y, int width, int height)
	{
		gc.setBackground(Colors.getSystemBlack());
		gc.fillRectangle(x, y, width, height);
		gc.setForeground(Colors.COLORS.create(DIM_GRID_RGB));
		int xr = x + width - 1;
		int yb = y + height - 1;
		double spacing = height/25.;
		double step = spacing*5;
		for (double ly = yb; ly >= y; ly -= spacing) {
			gc.drawLine(x, (int)ly, xr, (int)ly);
		}
		gc.setForeground(Colors.COLORS.create(BRIGHT_GRID_RGB));
		for (double ly = yb - step; ly >= y; ly -= step) {
			gc.drawLine(x, (int)ly, xr, (int)ly);
		}
	}

	/**
	 * leftMostSlot reaches one slot past the visible width. With width 300 and point width 6 that
	 * is 52 slots, and xBase = 299-306 = -7, so the first point sits just off the left edge.
	 * getMax is read only after prepareDataRange has been called for that range.
	 */
	private void drawGraph(GC gc, int x, int y, int width, int height)
	{
		drawGrid(gc, x, y, width, height);

		int setCount = mDataProvider.getSetCount();
		int rightMostSlot = getRightMostSlot();
		int maxHeight = height - 2;
		int yb = y + height - 1;
		int leftMostSlot = rightMostSlot - 1 - width/mDataPointWidth;
		long[] sums = new long[rightMostSlot + 1 - leftMostSlot];
		int[][] polygons = new int[setCount][sums.length*4];
		int xBase = x + width - 1 - (sums.length - 1)*mDataPointWidth;
		List<AbstractGraphDataSet> sets = mDataProvider.getDataSets();
		mDataProvider.prepareDataRange(leftMostSlot, rightMostSlot);
		long max = mDataProvider.getMax();
		// Each set's polygon runs left to right along the stack beneath it (sums before this set
		// is added). Filled from the end of the array, it comes back right to left along its own
		// top (sums after adding). That is two points, or four ints, per slot.
		for (int i = 0; i < setCount; i++) {
			int pos = 0;
			int bpos = polygons[0].length - 1;
			for (int slot = leftMostSlot; slot <= rightMostSlot; slot++) {
				int offs = slot - leftMostSlot;
				int xSlot = xBase + offs*mDataPointWidth;
				polygons[i][pos++] = xSlot;
				// y is scaled to height-2. With a sum of 50, a max of 100 and maxHeight 98, the
				// point lies 49px above the bottom row.
				polygons[i][pos++] = yb - (int)(sums[offs]*maxHeight/max);
				sums[offs] += sets.get(i).getValue(slot);
				polygons[i][bpos--] = yb - (int)(sums[offs]*maxHeight/max);
				polygons[i][bpos--] = xSlot;
			}
		}

		gc.setAntialias(SWT.ON);
		// Painted in reverse, so the first set ends up on top. Fills use the set's alpha, and
		// outlines are opaque.
		for (int i = setCount - 1; i >= 0; i--) {
			AbstractGraphDataSet set = sets.get(i);
			gc.setAlpha(set.getAlpha());
			Color color = set.getColor();
			gc.setBackground(color);
			gc.fillPolygon(polygons[i]);
			gc.setAlpha(255);
			gc.setForeground(color);
			gc.drawPolygon(polygons[i]);
		}
		gc.setAntialias(SWT.OFF);

		int yt = y;
		// Highlights, the hover line and the max label are drawn after the polygons so they stay
		// visible over the data.
		drawHighlight(gc, yt, rightMostSlot, yb, leftMostSlot, xBase);
		drawMouseOver(gc, x, y, height, rightMostSlot, yb, leftMostSlot, xBase);
		gc.setForeground(Colors.getSystemWhite());
		gc.setFont(Fonts.getSmall());
		gc.drawString(createMaxLabel(), x + 1 + LEGEND_H_MARGIN, y + 1 + LEGEND_V_MARGIN, true);
		drawScrollRegion(gc, x, width);

		gc.setForeground(Colors.getSystemBlack());
		gc.drawRectangle(x, y, width - 1, height - 1);
		gc.drawRectangle(0, y, width - 1, height - 1);
	}

	/**
	 * Shown only while the pointer is over the strip or a drag is active. It draws a translucent
	 * band, a hand image centered between two triangles, and below them the range of slots
	 * currently visible.
	 */
	private void drawScrollRegion(GC gc, int x, int width)
	{
		if (mOverScrollableArea || mMouseScroll != Integer.MIN_VALUE) {
			gc.setBackground(Colors.getSystemWhite());
			gc.setAlpha(64);
			int t = getScrollRegionTop();
			gc.fillRectangle(x, t, width, SCROLL_REGION_HEIGHT);

			Image img = ToolkitPlugin.getImage("OpenHand.png");
			Rectangle r = img.getBounds();
			gc.setAlpha(96);
			int cx = x + width/2;
			int ct = t + SCROLL_V_MARGIN;
			int sa = SCROLL_ARROW_HEIGHT/2;
			int ac = ct + sa;
			int al = r.width/2;
			gc.drawImage(img, cx  - al, ac - r.height/2);
			int cb = ac + sa;
			int cl = cx - (LEGEND_H_MARGIN + sa + al);
			int cr = cl + sa;
			int[] poly = new int[] { cl, ac, cr, ct, cr, cb };
			gc.setAntialias(SWT.ON);
			gc.fillPolygon(poly);
			cl = cx + LEGEND_H_MARGIN + al;
			cr = cl + sa;
			poly = new int[] { cl, ct, cr, ac, cl, cb };
			gc.fillPolygon(poly);
			gc.setAntialias(SWT.OFF);
			gc.setAlpha(255);
			t = ct + SCROLL_ARROW_HEIGHT + SCROLL_V_MARGIN;
			// x+1 gives the leftmost visible slot, clamped to 0. The graph's right edge maps to
			// the right-most slot, which is -1 only when getRightMostSlot is -1.
			int l = Math.max(determineMouseSlot(x + 1), 0);
			int r2 = determineMouseSlot(getRightSideOfGraphArea());
			if (r2 < 0) {
				r2 = mDataProvider.getDataPointCount() - 1;
			}
			String viewRange = MessageFormat.format(Graph_LS.VIEW_RANGE, mDataProvider.getSlotLabel(l), mDataProvider.getSlotLabel(r2));
			Font font = Fonts.getSmall();
			Point extent = TextMeasurer.getExtent(font, viewRange);
			gc.setFont(font);
			gc.drawString(viewRange, x + (width - extent.x)/2, t, true);
		}
	}

	/**
	 * Each highlighted slot in view gets a translucent cyan column one data-point wide, centered
	 * on its x. The previous background color is restored afterwards.
	 */
	private void drawHighlight(GC gc, int yt, int rightMostSlot, int yb,
			int leftMostSlot, int xBase)
	{
		Color c = gc.getBackground();
		gc.setBackground(Colors.getSystemCyan());
		gc.setAlpha(128);
		for (int slot : mDataProvider.getHighlightedSlots()) {
			if (slot >= 0 && slot >= leftMostSlot && slot <= rightMostSlot) {
				int cx = xBase + (slot - leftMostSlot)*mDataPointWidth;
				gc.fillRectangle(cx - mDataPointWidth/2, yt, mDataPointWidth, yb - yt);
			}
		}
		gc.setAlpha(255);
		gc.setBackground(c);
	}

	/**
	 * Draws a line at the hovered slot. In full mode it adds a value box for each set with a
	 * positive value at its stack height, plus a box with the slot label at the top. The boxes are
	 * right-aligned just left of the line.
	 */
	private void drawMouseOver(GC gc, int x, int y, int height, int rightMostSlot,
			int yb, int leftMostSlot, int xBase)
	{
		// mouse over ...
		if (mMouseOver.x != Integer.MIN_VALUE) {
			int slot = determineMouseSlot(mMouseOver.x);
			if (slot >= 0 && slot >= leftMostSlot && slot <= rightMostSlot) {
				int cx = xBase + (slot - leftMostSlot)*mDataPointWidth;
				if (slot == rightMostSlot) {
					// The right-most slot's x is the graph's last column, which the black border
					// drawn later covers, so the line moves 1px left.
					cx -= 1;
				}
				gc.setForeground(Colors.getSystemWhite());
				gc.setAlpha(128);
				int yt = y;
				gc.drawLine(cx, yt, cx, yb);
				gc.setAlpha(255);
				if (!mMini) {
					List<Pair> pairs = new ArrayList<Pair>();
					int xco = cx - LEGEND_INSET;
					generateBarLegendPairs(xco, yt, 2, height, slot, pairs);
					String label = mDataProvider.getSlotLabel(slot);
					// The label pair goes last, so removeOverlap treats it as the top of the chain
					// and pushes it above the value boxes if they collide.
					pairs.add(new Pair(getBoxedLabelBounds(label, yt + LEGEND_INSET, xco), label));
					removeOverlap(yt, height, pairs);
					// inset by 1px 
					x += 1;
					// Boxes pushed past the left edge are pinned to x+1. This can move them over
					// the slot line but keeps them on screen.
					for (Pair pair : pairs) {
						if (pair.mBounds.x < x) {
							pair.mBounds.x = x;
						}
						if (pair.mData instanceof AbstractGraphDataSet) {
							drawSlotLegend(gc, (AbstractGraphDataSet)pair.mData, pair.mBounds, slot);
						}
						else {
							drawBoxedLabel(gc, (String)pair.mData, pair.mBounds);
						}
					}
				}
			}
		}
	}

	/**
	 * The box's right edge lands at xco+1, padded by the margins around the small-font text.
	 */
	private Rectangle getBoxedLabelBounds(String label, int yt, int xco)
	{
		Point extent = TextMeasurer.getExtent(Fonts.getSmall(), label);
		int boxWidth = LEGEND_H_MARGIN + extent.x + LEGEND_H_MARGIN;
		return new Rectangle(xco + 1 - boxWidth, yt, boxWidth, 
				LEGEND_V_MARGIN + extent.y + LEGEND_V_MARGIN);
	}

	private void drawBoxedLabel(GC gc, String label, Rectangle bounds)
	{
		gc.setAlpha(128);
		gc.setBackground(Colors.COLORS.create(SMOKY_GLASS_RGB));
		gc.fillRectangle(bounds);
		gc.setForeground(Colors.getSystemWhite());
		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		gc.setAlpha(255);
		gc.setFont(Fonts.getSmall());
		gc.drawString(label, bounds.x + LEGEND_H_MARGIN, bounds.y + LEGEND_V_MARGIN, true);
	}

	/**
	 * The stored slot is used only while it lies inside the data; otherwise the newest slot is
	 * used. With no data the result is -1.
	 */
	private int getRightMostSlot()
	{
		int count = mDataProvider.getDataPointCount();
		if (mRightMostSlot >= 0 && mRightMostSlot < count) {
			return mRightMostSlot;
		}
		return count - 1;
	}

	/**
	 * A slot at or beyond the last index becomes -1, so scrolling to the end resumes following new
	 * data. Partners get the same value directly and are added to the redraw set; only this
	 * graph's listener is told, with the currently hovered slot.
	 */
	private void setRightMostSlot(int slot, Set<Graph> redrawSet)
	{
		int count = mDataProvider.getDataPointCount() - 1;
		if (slot >= count) {
			slot = -1;
		}
		if (mRightMostSlot != slot) {
			redrawSet.add(this);
			mRightMostSlot = slot;
			for (Graph partner : mLinkedMouseOver) {
				if (partner.mRightMostSlot != slot) {
					partner.mRightMostSlot = slot;
					redrawSet.add(partner);
				}
			}
			if (mGraphSlotListener != null) {
				mGraphSlotListener.activeSlotChanged(this, determineMouseSlot(mMouseOver.x));
			}
		}
	}

	private boolean showBarContents()
	{
		return !mFreeze;
	}

	/**
	 * Stacks each set's newest value from the bottom, scaled to the full height. Only positive
	 * heights are drawn, each with a lighter outline. The max label is centered at the top, and
	 * the value boxes are drawn after the border.
	 */
	private void drawBar(GC gc, int x, int y, int width, int height)
	{
		Font font = Fonts.getSmall();
		drawGrid(gc, x, y, width, height);
		int lastSlot = mDataProvider.getDataPointCount() - 1;
		boolean showBarContents = showBarContents();
		if (showBarContents) {
			int yb = y + height;
			int barWidth = width - 8;
			int barX = x + 4;
			long max = mDataProvider.getMax();
			for (AbstractGraphDataSet set : mDataProvider.getDataSets()) {
				int h = (int)(set.getValue(lastSlot)*height/max);
				if (h > 0) {
					Color c = set.getColor();
					gc.setBackground(c);
					yb -= h;
					gc.fillRectangle(barX, yb, barWidth, h);
					gc.setForeground(Colors.COLORS.createLighter(c, 50));
					gc.drawRectangle(barX, yb, barWidth - 1, h - 1);
				}
			}
		}
		String label = createMaxLabel();
		gc.setForeground(Colors.getSystemWhite());
		gc.setFont(font);
		Point extent = TextMeasurer.getExtent(font, label);
		gc.drawString(label, x + (width - extent.x)/2, y + 3, true);
		gc.setForeground(Colors.getSystemBlack());
		gc.drawRectangle(x, y, width - 1, height - 1);
		if (showBarContents) {
			drawBarLegend(gc, x, y, width, height, lastSlot);
		}
	}

	private void drawBarLegend(GC gc, int x, int y, int width, int height, int slot)
	{
		List<Pair> pairs = new ArrayList<Pair>();
		generateBarLegendPairs(x, y, width, height, slot, pairs);
		removeOverlap(y, height, pairs);
		for (Pair pair : pairs) {
			drawSlotLegend(gc, (AbstractGraphDataSet)pair.mData, pair.mBounds, slot);
		}
	}

	/**
	 * Adds pairs in set order with a running sum, so each box is anchored near the top of its own
	 * segment. Sets whose value is zero or negative get no box but still count toward the sum.
	 */
	private void generateBarLegendPairs(int x, int y, int width, int height, int slot, List<Pair> pairs)
	{
		long sum = 0;
		for (AbstractGraphDataSet set : mDataProvider.getDataSets()) {
			long value = set.getValue(slot);
			sum += value;
			if (value > 0) {
				pairs.add(new Pair(determineSlotLegendBounds(sum, set, x, y, width, height, slot), set));
			}
		}
	}

	/**
	 * The first pass walks downward from the second-to-last box and pushes each lower box below
	 * the one above it. The bottom box is then pulled back inside the area, and the second pass
	 * pushes each higher box above the one beneath it. Example with 12px boxes: tb.y 50 and bb.y
	 * 55 moves bb to 63. Top boxes can end up above y.
	 */
	private void removeOverlap(int y, int height, List<Pair> pairs)
	{
		int size = pairs.size();
		if (size > 1) {
			for (int i = size - 2; i >= 0; i--) {
				Rectangle bb = pairs.get(i).mBounds;
				Rectangle tb = pairs.get(i + 1).mBounds;
				if (bb.y <= tb.y + tb.height || bb.intersects(tb)) {
					bb.y = tb.y + tb.height + 1;
				}
			}
			Rectangle r = pairs.get(0).mBounds;
			if (r.y + r.height >= y + height) {
				r.y = y + height - (r.height + 1);
			}
			for (int i = 1; i < size; i++) {
				Rectangle bb = pairs.get(i - 1).mBounds;
				Rectangle tb = pairs.get(i).mBounds;
				if (tb.y + tb.height >= bb.y - 1 || tb.intersects(bb)) {
					tb.y = bb.y - (tb.height + 1);
				}
			}
		}
	}

	/**
	 * Bounds change in place during removeOverlap. data is either a data set or a String label,
	 * and drawMouseOver tells them apart with instanceof.
	 */
	private final class Pair
	{
		Rectangle mBounds;
		Object mData;

		Pair(Rectangle bounds, Object data)
		{
			this.mBounds = bounds;
			this.mData = data;
		}
	}

	/**
	 * The right edge sits at x+width/2, and the top sits BAR_LEGEND_OFFSET below the segment's
	 * top. Example: height 100, max 200, sum 50 gives bottom 25 and top y+80. The box is clamped
	 * so it never drops below y+height.
	 */
	private Rectangle determineSlotLegendBounds(long sum, AbstractGraphDataSet set, int x, int y,
			int width, int height, int slot)
	{
		Font font = Fonts.getSmall();
		String label = NumberUtils.prettyFormat(set.getValue(slot));
		Point extent = TextMeasurer.getExtent(font, label);
		int legendWidth = LEGEND_H_MARGIN + SWATCH_SIZE + LEGEND_H_MARGIN + extent.x + LEGEND_H_MARGIN;
		int legendHeight = LEGEND_V_MARGIN + extent.y + LEGEND_V_MARGIN;
		int xm = x + width/2 - legendWidth;
		int bottom = (int)(sum*height/mDataProvider.getMax());
		int legendTop = y + height - bottom + BAR_LEGEND_OFFSET;
		if (legendTop + legendHeight > y + height) {
			legendTop = y + height - legendHeight;
		}
		return new Rectangle(xm, legendTop, legendWidth, legendHeight);
	}

	/**
	 * Draws a translucent box, then a color swatch centered on the text line, then the formatted
	 * value.
	 */
	private void drawSlotLegend(GC gc, AbstractGraphDataSet set, Rectangle legendBounds, int slot)
	{
		Font font = Fonts.getSmall();
		String label = NumberUtils.prettyFormat(set.getValue(slot));
		gc.setAlpha(128);
		gc.setBackground(Colors.COLORS.create(SMOKY_GLASS_RGB));
		gc.fillRectangle(legendBounds);
		gc.setForeground(Colors.getSystemWhite());
		gc.drawRectangle(legendBounds.x, legendBounds.y, legendBounds.width - 1, legendBounds.height - 1);
		gc.setAlpha(255);
		gc.setBackground(set.getColor());
		int ay = legendBounds.y + LEGEND_V_MARGIN + 1 + (TextMeasurer.getExtent(font, label).y - SWATCH_SIZE)/2;
		gc.fillRectangle(legendBounds.x + LEGEND_H_MARGIN, ay, SWATCH_SIZE, SWATCH_SIZE);
		gc.setForeground(Colors.getSystemWhite());
		gc.setAlpha(128);
		gc.drawRectangle(legendBounds.x + LEGEND_H_MARGIN, ay, SWATCH_SIZE - 1, SWATCH_SIZE - 1);
		gc.setAlpha(255);
		gc.setFont(font);
		gc.drawString(label, legendBounds.x + LEGEND_H_MARGIN + SWATCH_SIZE + LEGEND_H_MARGIN, 
				legendBounds.y + LEGEND_V_MARGIN, true);
	}

	private String createMaxLabel()
	{
		return NumberUtils.formatWholeSuffixedNumber(mDataProvider.getMax());
	}

	/**
	 * The box sits with its bottom at yb and is sized from the widest label. Rows are drawn from
	 * the last set to the first, matching the stack, where the last set lies on top.
	 */
	private void drawLegend(GC gc, int x, int yb)
	{
		Font font = Fonts.getNormal();
		int width = 0;
		int height = 0;
		List<AbstractGraphDataSet> sets = mDataProvider.getDataSets();
		for (AbstractGraphDataSet set : sets) {
			Point extent = TextMeasurer.getExtent(font, set.getLabel());
			if (extent.x > width) {
				width = extent.x;
			}
			height += Math.max(extent.y, SWATCH_SIZE);
		}
		width += SWATCH_SIZE + LEGEND_H_MARGIN + LEGEND_H_MARGIN + LEGEND_H_MARGIN;
		height += LEGEND_V_MARGIN + LEGEND_V_MARGIN;
		gc.setAlpha(128);
		gc.setBackground(Colors.COLORS.create(SMOKY_GLASS_RGB));
		int yt = yb - height;
		gc.fillRectangle(x, yt, width, height);
		gc.setForeground(Colors.getSystemWhite());
		gc.drawRectangle(x, yt, width - 1, height - 1);
		gc.setAlpha(255);
		gc.setFont(font);
		int xs = x + LEGEND_H_MARGIN;
		int xl = xs + SWATCH_SIZE + LEGEND_H_MARGIN;
		int y = yt + LEGEND_V_MARGIN;
		for (int i = sets.size() - 1; i >= 0; i--) {
			AbstractGraphDataSet set = sets.get(i);
			String label = set.getLabel();
			Point extent = TextMeasurer.getExtent(font, label);
			gc.setBackground(set.getColor());
			int a = y + 1 + (extent.y - SWATCH_SIZE)/2;
			gc.fillRectangle(xs, a, SWATCH_SIZE, SWATCH_SIZE);
			gc.setForeground(Colors.getSystemWhite());
			gc.setAlpha(128);
			gc.drawRectangle(xs, a, SWATCH_SIZE - 1, SWATCH_SIZE - 1);
			gc.setAlpha(255);
			gc.drawString(label, xl, y, true);
			y += extent.y;
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
	}

	/**
	 * A press in the strip starts a drag from this x. Anywhere else it reports the slot under the
	 * pointer, which is -1 outside the graph, and starts click-dragging.
	 */
	@Override
	public void mouseDown(MouseEvent e)
	{
		Set<Graph> redrawSet = new HashSet<Graph>();
		if (e.y >= getScrollRegionTop()) {
			mMouseScroll = e.x;
		}
		else {
			clickOnSlot(determineMouseSlot(e.x));
			mInClick = true;
		}
		adjustCursor(e.x, e.y, redrawSet);
		forceRedraw(redrawSet);
	}

	/**
	 * Linked graphs go along to the provider with the clicked slot.
	 */
	public void clickOnSlot(int slot)
	{
		mDataProvider.clickedOnSlot(slot, mLinkedMouseOver);
	}

	/**
	 * Ends both a scroll drag and click-dragging; only ending a drag forces a repaint by itself.
	 */
	@Override
	public void mouseUp(MouseEvent e)
	{
		Set<Graph> redrawSet = new HashSet<Graph>();
		if (mMouseScroll != Integer.MIN_VALUE) {
			mMouseScroll = Integer.MIN_VALUE;
			redrawSet.add(this);
		}
		mInClick = false;
		adjustCursor(e.x, e.y, redrawSet);
		forceRedraw(redrawSet);
	}

	@Override
	public void mouseEnter(MouseEvent e)
	{
		Set<Graph> redrawSet = new HashSet<Graph>();
		setMouseOver(e.x, e.y, redrawSet);
		adjustCursor(e.x, e.y, redrawSet);
		forceRedraw(redrawSet);
	}

	/**
	 * Clearing x also clears it on every partner, so their hover lines disappear too.
	 */
	@Override
	public void mouseExit(MouseEvent e)
	{
		Set<Graph> redrawSet = new HashSet<Graph>();
		setMouseOver(Integer.MIN_VALUE, Integer.MIN_VALUE, redrawSet);
		adjustCursor(e.x, e.y, redrawSet);
		if (mOverScrollableArea) {
			mOverScrollableArea = false;
			redrawSet.add(this);
		}
		forceRedraw(redrawSet);
	}

	/**
	 * Hover is updated before scrolling, so both the hover and the scroll changes land in one
	 * redraw set.
	 */
	@Override
	public void mouseMove(MouseEvent e)
	{
		Set<Graph> redrawSet = new HashSet<Graph>();
		setMouseOver(e.x, e.y, redrawSet);
		scroll(e.x, redrawSet);
		adjustCursor(e.x, e.y, redrawSet);
		if (mInClick) {
			clickOnSlot(determineMouseSlot(e.x));
		}
		forceRedraw(redrawSet);
	}

	@Override
	public void mouseHover(MouseEvent e)
	{
		Set<Graph> redrawSet = new HashSet<Graph>();
		setMouseOver(e.x, e.y, redrawSet);
		scroll(e.x, redrawSet);
		adjustCursor(e.x, e.y, redrawSet);
		forceRedraw(redrawSet);
	}

	/**
	 * The strip covers x from 0 to the graph's right edge and leaves out the bar. While dragging,
	 * the closed hand shows even when the pointer leaves the strip.
	 */
	private void adjustCursor(int x, int y, Set<Graph> redrawSet)
	{
		boolean old = mOverScrollableArea;
		mOverScrollableArea = (x >= 0 && y >= getScrollRegionTop() && x <= getRightSideOfGraphArea() &&
				y <= getSize().y);
		if (old != mOverScrollableArea) {
			redrawSet.add(this);
		}
		if (mMouseScroll != Integer.MIN_VALUE) {
			setCursor(ToolkitPlugin.getClosedHandCursor());
		}
		else if (mOverScrollableArea) {
			setCursor(ToolkitPlugin.getOpenHandCursor());
		}
		else {
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}

	/**
	 * Moves in whole slots; dragging right shows older slots. With point width 6, moving 14px
	 * gives delta 2. The anchor then resets to x, so the remaining 2px is dropped, and smaller
	 * moves keep the anchor until they add up to a slot.
	 */
	private void scroll(int x, Set<Graph> redrawSet)
	{
		if (mMouseScroll != Integer.MIN_VALUE) {
			int delta = (x - mMouseScroll)/mDataPointWidth;
			if (delta != 0) {
				mMouseScroll = x;
				setRightMostSlot(Math.max(getRightMostSlot() - delta, 0), redrawSet);
			}
		}
	}

	private int getScrollRegionTop()
	{
		return getSize().y - SCROLL_REGION_HEIGHT;
	}

	/**
	 * An x change forces a repaint only when the hovered slot changes, but the listener hears of
	 * every x change. A y change forces a repaint only when it crosses the strip's top.
	 */
	private void setMouseOver(int x, int y, Set<Graph> redrawSet)
	{
		if (x != mMouseOver.x) {
			int slot = determineMouseSlot(x);
			if (slot != determineMouseSlot(mMouseOver.x)) {
				redrawSet.add(this);
				redrawSet.addAll(mLinkedMouseOver);
			}
			mMouseOver.x = x;
			for (Graph partner : mLinkedMouseOver) {
				partner.mMouseOver.x = x;
			}
			if (mGraphSlotListener != null) {
				mGraphSlotListener.activeSlotChanged(this, slot);
			}
		}
		if (y != mMouseOver.y) {
			int t = getScrollRegionTop();
			if ((mMouseOver.y >= t) != (y >= t)) {
				redrawSet.add(this);
			}
			mMouseOver.y = y;
		}
	}

	/**
	 * Marks every graph first, then paints this one and then the rest at once, instead of waiting
	 * for the event loop.
	 */
	private void forceRedraw(Set<Graph> redrawSet)
	{
		for (Graph graph : redrawSet) {
			graph.redraw();
		}
		if (redrawSet.contains(this)) {
			update();
		}
		for (Graph graph : redrawSet) {
			if (graph != this) {
				graph.update();
			}
		}
	}

	/**
	 * Counts whole data-point widths back from the graph's right edge. Example: right edge 299,
	 * width 6, x 280 gives 19/6 = 3, so the result is the right-most slot minus 3. It returns -1
	 * left of x 1, beyond the right edge, or when no data exists.
	 */
	private int determineMouseSlot(int x)
	{
		if (x < 1) {
			return -1;
		}
		int xa = getRightSideOfGraphArea();
		if (x > xa) {
			return -1;
		}
		xa -= x;
		x = xa;
		x /= mDataPointWidth;
		return Math.max(getRightMostSlot() - x, -1);
	}

	public int getCenterSlot()
	{
		int xa = getRightSideOfGraphArea();
		return determineMouseSlot(xa/2);
	}

	/**
	 * Leaves out the bar, the gap and 2 extra pixels when the bar is shown.
	 */
	private int getRightSideOfGraphArea()
	{
		return getSize().x - 1 - (mShowLastBar ? GAP + 2 + calculateBarWidth() : 0);
	}

	/**
	 * Shifts the right-most slot by the distance from the current center. This only schedules a
	 * repaint, unlike the mouse paths that paint at once.
	 */
	public void centerOnSlot(int slot)
	{
		int delta = slot - getCenterSlot();
		if (delta != 0) {
			Set<Graph> redrawSet = new HashSet<Graph>();
			setRightMostSlot(getRightMostSlot() + delta, redrawSet);
			for (Graph graph : redrawSet) {
				graph.redraw();
			}
		}
	}

	@Override
	public void graphDataChanged()
	{
		redraw();
	}

	public void setGraphSlotListener(GraphSlotListener graphSlotListener)
	{
		this.mGraphSlotListener = graphSlotListener;
	}

	/**
	 * Handled keys set doit to false so they are not processed further; others pass on. Paging
	 * moves five slots less than a full view, and HOME centers on half a view so the start of the
	 * data comes into sight.
	 */
	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.doit) {
			e.doit = false;
			switch (e.keyCode) {
				case SWT.ARROW_LEFT:
					centerOnSlot(Math.max(getCenterSlot() - 1, 0));
					break;
				case SWT.ARROW_RIGHT:
					centerOnSlot(getCenterSlot() + 1);
					break;
				case SWT.PAGE_UP:
					centerOnSlot(Math.max(getCenterSlot() - (getSlotCount() - 5), 0));
					break;
				case SWT.PAGE_DOWN:
					centerOnSlot(getCenterSlot() + (getSlotCount() - 5));
					break;
				case SWT.HOME:
					centerOnSlot(getSlotCount()/2);
					break;
				case SWT.END:
					centerOnSlot(Integer.MAX_VALUE);
					break;
				default:
					e.doit = true;
			}
		}
	}
	
	/**
	 * Number of whole data points that fit in the graph area.
	 */
	private int getSlotCount()
	{
		return (getRightSideOfGraphArea() - 1)/mDataPointWidth;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	public boolean isMini()
	{
		return mMini;
	}

	public void setMini(boolean mini)
	{
		this.mMini = mini;
	}

	public int getPreferredGridHeight()
	{
		return mPreferredGridHeight;
	}

	/**
	 * Read only by computeSize in full mode; it does not trigger a new layout.
	 */
	public void setPreferredGridHeight(int preferredGridHeight)
	{
		this.mPreferredGridHeight = preferredGridHeight;
	}
}
