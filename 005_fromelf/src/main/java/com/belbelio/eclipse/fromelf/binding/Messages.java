/*
 * Looks up UI strings by key in the package's messages resource bundle, which is loaded once when
 * the class is first used.
 */
package com.belbelio.eclipse.fromelf.binding;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "com.belbelio.eclipse.fromelf.binding.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back wrapped in exclamation marks, such as
      // !BigFileViewer.nonBigFileModel!, so it shows up in the UI instead of throwing.
      return new StringBuilder("!").append(key).append('!').toString(); //$NON-NLS-1$
    }
  }
}
