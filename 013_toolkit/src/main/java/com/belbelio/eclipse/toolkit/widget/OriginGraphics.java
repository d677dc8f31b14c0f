/*
 * Wraps an SWT GC so that callers can draw in content coordinates. Every positioned call subtracts
 * the stored origin before it delegates, so a point at (originX + 5, originY) lands at GC pixel
 * (5, 0). Calls that only set state, such as colors, fonts, alpha, antialiasing and line dash,
 * pass through unchanged. ScrollCanvas creates one per paint, with the scroll offset of its client
 * area as the origin. getClipping and setClipping convert in opposite directions, so clipping
 * rectangles stay in content coordinates on both sides.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class OriginGraphics {
	
	/**
	 * The origin is fixed for the wrapper's lifetime; the GC belongs to the caller and is never
	 * disposed here.
	 */
	public OriginGraphics( GC graphics, int x, int y ) {
		mGraphics = graphics;
		mOriginX = x; mOriginY = y;		
	}
	
	/**
	 * Calls made directly on the returned GC bypass the origin shift, so their coordinates must be
	 * converted by the caller, for example with getAdjustedRectangle.
	 */
	public GC getGC()
	{
		return ( mGraphics );
	}
	
	public int getOriginX() {
		return ( mOriginX );
	}
	
	public int getOriginY() {
		return ( mOriginY );
	}
	
	public Color getForeground() {
		return ( mGraphics.getForeground() );
	}
	
	public Color getBackground() {
		return ( mGraphics.getBackground() );
	}
	
	public void setForeground( Color color ) {
		mGraphics.setForeground(color);
	}
	
	public void setBackground( Color color ) {
		mGraphics.setBackground(color);
	}
	
	public void setFont( Font font ) {
		mGraphics.setFont(font);
	}

	public Point stringExtent( String string ) {
		return mGraphics.stringExtent(string);
	}
	
	public Point textExtent( String string ) {
		return mGraphics.textExtent(string);
	}

	public FontMetrics getFontMetrics(  ) {
		return mGraphics.getFontMetrics();
	}

	/**
	 * Width and height are reduced by one because GC.drawRectangle outlines an area one pixel
	 * wider and taller than asked; a 10x10 rectangle at (0,0) thus covers pixels 0 to 9 on each
	 * axis.
	 */
	public void drawWithinRectangle( Rectangle rectangle ) {
		mGraphics.drawRectangle(rectangle.x - mOriginX, rectangle.y - mOriginY, rectangle.width - 1, rectangle.height - 1);
	}

	public void fillRectangle( Rectangle rectangle ) {
		mGraphics.fillRectangle(rectangle.x - mOriginX, rectangle.y - mOriginY, rectangle.width, rectangle.height);
	}

	public void fillGradientRectangle( Rectangle rectangle, boolean vertical ) {
		mGraphics.fillGradientRectangle(rectangle.x - mOriginX, rectangle.y - mOriginY, rectangle.width, rectangle.height, vertical);
	}
	
	public void fillGradientRectangle( int x, int y, int width, int height, boolean vertical ) {
		mGraphics.fillGradientRectangle(x - mOriginX, y - mOriginY, width, height, vertical);
	}

	public void drawRoundRectangle( int x, int y, int width, int height, int arcWidth, int arcHeight ) {
		mGraphics.drawRoundRectangle(x - mOriginX, y - mOriginY, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRectangle( int x, int y, int width, int height, int arcWidth, int arcHeight ) {
		mGraphics.fillRoundRectangle(x - mOriginX, y - mOriginY, width, height, arcWidth, arcHeight);
	}

	/**
	 * The caller's array is shifted into GC coordinates in place, drawn, then shifted back, so it
	 * is restored only after the GC call returns normally.
	 */
	public void fillPolygon( int[] pointArray ) {
		adjustPointArray(pointArray,-mOriginX,-mOriginY);
		mGraphics.fillPolygon(pointArray);
		adjustPointArray(pointArray,mOriginX,mOriginY);
	}

	public void drawPolygon( int[] pointArray ) {
		adjustPointArray(pointArray,-mOriginX,-mOriginY);
		mGraphics.drawPolygon(pointArray);
		adjustPointArray(pointArray,mOriginX,mOriginY);
	}
	
	/**
	 * Reads the array as x,y pairs; an odd length fails with an index error on the last element.
	 */
	private void adjustPointArray( int[] pointArray, int xDelta, int yDelta ) {
		for ( int i = 0; i < pointArray.length; i += 2 ) {
			pointArray[i] += xDelta;
			pointArray[i+1] += yDelta;
		}
	}

	public void drawWithinRectangle( int x, int y, int width, int height ) {
		mGraphics.drawRectangle(x - mOriginX, y - mOriginY, width - 1, height - 1);
	}

	public void fillRectangle( int x, int y, int width, int height ) {
		mGraphics.fillRectangle(x - mOriginX, y - mOriginY, width, height);
	}

	public void drawLine( int x1, int y1, int x2, int y2 ) {
		mGraphics.drawLine(x1 - mOriginX, y1 - mOriginY, x2 - mOriginX, y2 - mOriginY);
	}

	public void drawPoint( int x, int y ) {
		mGraphics.drawPoint(x - mOriginX, y - mOriginY);
	}

	public void drawArc( int x, int y, int width, int height, int startAngle, int arcAngle ) {
		mGraphics.drawArc(x - mOriginX, y - mOriginY, width, height, startAngle, arcAngle);
	}

	public void drawString( String string, int x, int y, boolean isTransparent ) {
		mGraphics.drawString(string, x - mOriginX, y - mOriginY, isTransparent);
	}

	public void drawText( String text, int x, int y, boolean isTransparent ) {
		mGraphics.drawText(text, x - mOriginX, y - mOriginY, isTransparent);
	}

	public void drawImage( Image image, int x, int y ) {
		mGraphics.drawImage(image, x - mOriginX, y - mOriginY);
	}
	
	/**
	 * Centers the image on the point: a 20x10 image at (50, 50) gets its top-left corner at (40,
	 * 45) in content coordinates.
	 */
	public void drawImageCentered( Image image, int x, int y ) {
		Rectangle bounds = image.getBounds();
		drawImage(image, x - bounds.width / 2, y - bounds.height / 2);
	}

	/**
	 * Uses the rectangle's center, with integer division for odd sizes.
	 */
	public void drawImageCentered( Image image, Rectangle r ) {
		drawImageCentered(image, r.x + r.width / 2, r.y + r.height / 2);
	}
	
	public void setLineWidth( int lineWidth ) {
		mGraphics.setLineWidth(lineWidth);
	}
	
	/**
	 * The GC reports clipping in its own coordinates; adding the origin turns it back into content
	 * coordinates, the inverse of setClipping.
	 */
	public Rectangle getClipping() {
		Rectangle clipping = mGraphics.getClipping();
		clipping.x += mOriginX;
		clipping.y += mOriginY;
		return( clipping );
	}

	public void setClipping( Rectangle clipping ) {
		mGraphics.setClipping(clipping.x - mOriginX, clipping.y - mOriginY, 
									  clipping.width, clipping.height);
	}

	public void setClipping( int x, int y, int width, int height ) {
		mGraphics.setClipping(x - mOriginX, y - mOriginY, width, height);
	}

	public void setAdvanced(boolean advanced) {
		mGraphics.setAdvanced( advanced );
	}
	
	public void setAntialias(int swtOnOff) {
		mGraphics.setAntialias( swtOnOff );
	}
	
	public void setTextAntialias(int swtOnOff) {
		mGraphics.setTextAntialias( swtOnOff );
	}
	
	public int getAlpha() {
		return ( mGraphics.getAlpha() );
	}

	public void setAlpha(int alpha) {
		mGraphics.setAlpha( alpha );
	}
	
	public Font getFont() {
		return ( mGraphics.getFont() );
	}
	
	public Device getDevice() {
		return mGraphics.getDevice();
	}
	
	/**
	 * Returns a new rectangle converted to GC coordinates and leaves the input unchanged, for use
	 * with the raw GC from getGC.
	 */
	public Rectangle getAdjustedRectangle( Rectangle in ) {
		return ( new Rectangle(in.x - mOriginX, in.y - mOriginY, in.width, in.height) );
	}
	
	public void drawText( String text, int x, int y ) {
		mGraphics.drawText(text, x - mOriginX, y - mOriginY);
	}

	public int[] getLineDash() {
		return ( mGraphics.getLineDash() );
	}
	
	public void setLineDash( int[] dashes ) {
		mGraphics.setLineDash( dashes );
	}
	
	public Pattern getBackgroundPattern() {
		return ( mGraphics.getBackgroundPattern() );
	}
	
	public void setBackgroundPattern( Pattern pattern ) {
		mGraphics.setBackgroundPattern( pattern );
	}
	
	private GC mGraphics;
	private int mOriginX, mOriginY;
}
