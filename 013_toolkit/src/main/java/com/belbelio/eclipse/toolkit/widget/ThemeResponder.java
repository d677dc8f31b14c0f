package com.belbelio.eclipse.toolkit.widget;

/**
 * Implemented by objects registered with ThemeTracker to hear of theme changes.
 */
public interface ThemeResponder { 


  /**
   * Called on the UI thread after the current theme has been changed.
   */
  void themeChanged();


}
