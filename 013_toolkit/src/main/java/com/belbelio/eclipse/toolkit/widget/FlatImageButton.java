/*
 * Flat push button drawn on a canvas that shows an image and reports a click to registered
 * listeners when a press that began on it ends inside it. Mouse down, move, enter and exit drive a
 * three-state field, and paintControl reads it to draw a shadow fill only while the pointer is
 * held down inside. Normal and disabled images are built lazily from their descriptors, picked by
 * the enabled state, and released when the widget is disposed.
 */
package com.belbelio.eclipse.toolkit.widget;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FlatImageButton extends Canvas implements DisposeListener, PaintListener, MouseListener, MouseMoveListener, MouseTrackListener
{
    /**
     * Pixels added on each side of the image when sizing, so a 16 by 16 image asks for 22 by 22.
     */
    private static final int MARGIN = 3;

    public interface ButtonClickListener 
    {
        public void buttonClicked(FlatImageButton button);
    }
    
    /**
     * NONE means no press is in progress, PRESSED means the button is held with the pointer
     * inside, and OUTSIDE means it is held with the pointer dragged out.
     */
    private enum State 
    {
        NONE,
        PRESSED,
        OUTSIDE,
    };
    
    private ArrayList<ButtonClickListener> mListeners = new ArrayList<ButtonClickListener>(1);
    private ImageDescriptor mImageDescriptor;
    private Image mImage;
    private ImageDescriptor mDisabledImageDescriptor;
    private Image mDisabledImage;
    private State mState = State.NONE;
    
    public FlatImageButton(Composite parent, ImageDescriptor imageDescriptor)
    {
        // The disabled image defaults to a grayed copy of the normal descriptor.
        this(parent, imageDescriptor, ImageDescriptor.createWithFlags(imageDescriptor, SWT.IMAGE_GRAY));
    }
    
    public FlatImageButton(Composite parent, ImageDescriptor imageDescriptor, ImageDescriptor disabledImageDescriptor)
    {
        super(parent, SWT.NONE);
        addMouseListener(this);
        addMouseMoveListener(this);
        addMouseTrackListener(this);
        addDisposeListener(this);
        addPaintListener(this);
        mImageDescriptor = imageDescriptor;
        mDisabledImageDescriptor = disabledImageDescriptor;
    }
    
    public Image getImage()
    {
        // Each image is created at most once and cached until dispose, so after enable toggles
        // both may be held at the same time.
        if (isEnabled())
        {
            if (mImage == null)
                mImage = (Image)this.mImageDescriptor.createResource(getDisplay());
            return mImage;
        }
        if (mDisabledImage == null)
            mDisabledImage = (Image)this.mDisabledImageDescriptor.createResource(getDisplay());
        return mDisabledImage;
    }
    
    @Override
    public void widgetDisposed(DisposeEvent event)
    {
        // Each image goes back through the descriptor that created it.
        if (mImage != null)
        {
            this.mImageDescriptor.destroyResource(mImage);
            mImage = null;
        }
        if (mDisabledImage != null)
        {
            this.mDisabledImageDescriptor.destroyResource(mDisabledImage);
            mDisabledImage = null;
        }
    }
    
    public void addButtonClickListener(ButtonClickListener listener)
    {
        mListeners.add(listener);
    }
    
    public void removeButtonClickListener(ButtonClickListener listener)
    {
        mListeners.remove(listener);
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // The image is only created when a hint is missing, and a given hint is returned
        // unchanged.
        if (wHint == SWT.DEFAULT || hHint == SWT.DEFAULT)
        {
            Rectangle bounds = getImage().getBounds();
            if (wHint == SWT.DEFAULT)
                wHint = bounds.width + MARGIN * 2;
            if (hHint == SWT.DEFAULT)
                hHint = bounds.height + MARGIN * 2;
        }
        return new Point(wHint, hHint);
    }
    
    @Override
    public void paintControl(PaintEvent event)
    {
        GC gc = event.gc;
        Rectangle bounds = getClientArea();
        // Only PRESSED gets the shadow fill, so dragging out clears the pressed look even though
        // the press is still tracked.
        if (mState == State.PRESSED)
        {
            gc.setBackground(Colors.getSystemWidgetNormalShadow());
            gc.fillRectangle(bounds);
        }
        // Image caching and paint in the centre of the surface.
        Image image = getImage();
        Rectangle imgBounds = image.getBounds();
        // Centring example: a 30 by 30 area and a 16 by 16 image draw at (7, 7), and a smaller
        // area gives negative offsets.
        gc.drawImage(image, (bounds.width - imgBounds.width) / 2, (bounds.height - imgBounds.height) / 2);
    }
    
    @Override
    public void mouseDoubleClick(MouseEvent event)
    {
        
    }

    @Override
    public void mouseDown(MouseEvent event)
    {
        // A disabled button never leaves NONE, so its mouseUp does nothing and no click is sent.
        if (isEnabled())
        {
            mState = State.PRESSED;
            redraw();
        }
    }

    @Override
    public void mouseUp(MouseEvent event)
    {
        // Any state but NONE means the press started on this button, and the click fires only when
        // the release lands inside the client area.
        if (mState != State.NONE)
        {
            mState = State.NONE;
            Rectangle bounds = getClientArea();
            if (bounds.contains(event.x, event.y))
            {
                // Iterating over a copy lets a listener add or remove listeners during the
                // callback.
                for (ButtonClickListener listener : new ArrayList<ButtonClickListener>(mListeners))
                    listener.buttonClicked(this);
            }
            // A listener may have disposed the button, and redraw on a disposed widget would fail.
            if (!isDisposed())
                redraw();
        }
    }
    
    @Override
    public void mouseMove(MouseEvent event)
    {
        // Moves only matter while a press is held, and a redraw happens only when inside/outside
        // changes.
        if (mState != State.NONE)
        {
            State old = mState;
            Rectangle bounds = getClientArea();
            if (bounds.contains(event.x, event.y))
                mState = State.PRESSED;
            else
                mState = State.OUTSIDE;
            if (old != mState)
                redraw();
        }
    }
    
    @Override
    public void mouseEnter(MouseEvent event)
    {
        // Enter and exit give the same PRESSED and OUTSIDE switching as mouseMove, from track
        // events.
        if (mState == State.OUTSIDE)
        {
            mState = State.PRESSED;
            redraw();
        }
    }
    
    @Override
    public void mouseExit(MouseEvent event)
    {
        if (mState == State.PRESSED)
        {
            mState = State.OUTSIDE;
            redraw();
        }
    }
    
    @Override
    public void mouseHover(MouseEvent event)
    {
        
    }
}
