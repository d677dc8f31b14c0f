/*
 * Process-wide singleton that notifies registered ThemeResponders on the display thread after the
 * workbench theme changes. It listens to property changes on the current theme and moves that
 * listener to the new theme when the theme is switched. Bursts of changes are merged into a single
 * asynchronous run() through a pending flag. If the constructor finds the workbench unavailable,
 * it marks itself headless and never schedules notifications.
 */
package com.belbelio.eclipse.toolkit.widget;

import java.util.HashSet;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

/**
 * Keeps track of the theme, making sure listeners always get notified when theme changes.
 */
public class ThemeTracker implements Runnable, DisposeListener, IPropertyChangeListener {


  private static ThemeTracker INSTANCE;

  /**
   * Creates the tracker lazily; after dispose() clears the field, the next call builds a new one.
   */
  public static synchronized ThemeTracker getInstance() {
    if (INSTANCE == null)
      INSTANCE = new ThemeTracker();
    return INSTANCE;
  }

  private static synchronized void nullifyInstance() {
    INSTANCE = null;
  }

  private HashSet<ThemeResponder> mResponders = new HashSet<ThemeResponder>();

  private boolean mHeadless;
  private boolean mThemeChangePending;


  /**
   * Convenience to get the current theme.
   * @return ITheme the current theme
   */
  public static ITheme getCurrentTheme() {
    return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
  }

  private ThemeTracker() {
    // Throws an exception if we're running in headless mode.
    try {
      getCurrentTheme().addPropertyChangeListener(this);
    }
    catch (IllegalStateException e) {
      mHeadless = true;
    }
  }


  public synchronized void dispose() {
    if (!mHeadless) {
      getCurrentTheme().removePropertyChangeListener(this);
    }
    nullifyInstance();
  }


  public boolean isHeadless() {
    return mHeadless;
  }


  /**
   * The set ignores duplicate responders. Controls also get a dispose listener, so they are
   * removed automatically when disposed.
   */
  public synchronized void register(ThemeResponder responder) {
    mResponders.add(responder);
    if (responder instanceof Control) {
      Control control = (Control) responder;
      control.addDisposeListener(this);
    }
  }


  public synchronized void unregister(ThemeResponder responder) {
    mResponders.remove(responder);
  }


  @Override
  public void run() {
    ThemeResponder[] snapshot;
    synchronized(this) {
      mThemeChangePending = false;
      // Copies the responders under the lock and calls them outside it, so a responder may
      // register or unregister during themeChanged without disturbing the loop.
      snapshot = mResponders.toArray(new ThemeResponder[mResponders.size()]);
    }
    for (ThemeResponder responder : snapshot) {
      responder.themeChanged();
    }
  }


  @Override
  public void widgetDisposed(DisposeEvent event) {
    Object source = event.getSource();
    ((Control) source).removeDisposeListener(this);
    unregister((ThemeResponder) source);
  }


  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // On a theme switch, the listener leaves the old theme and joins the new one, so later changes
    // on the new theme are still heard.
    if ("CHANGE_CURRENT_THEME".equals(event.getProperty())) {
      Object value = event.getOldValue();
      if (value instanceof ITheme)
        ((ITheme) value).removePropertyChangeListener(this);
      getCurrentTheme().addPropertyChangeListener(this);
    }
    synchronized(this) {
      // Schedules at most one run() until it clears the flag; for example, five property changes
      // before the display runs produce a single notification.
      if (!mThemeChangePending && !mHeadless) {
        Display.getDefault().asyncExec(this);
        mThemeChangePending = true;
      }
    }
  }


}
