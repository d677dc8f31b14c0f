/*
 * Supplies the localized checkbox label for the preference page, read once at class initialization
 * from properties resources beside this class, with a warning text used if the key is absent
 * everywhere.
 */
package com.belbelio.eclipse.toolkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class PreferencePage_LS {

 static final String ALLOW_ANALYTICS;

 static {
  // For locale fr_FR the suffix list becomes .properties, _fr.properties, _fr_FR.properties,
  // broadest first.
  String nl = Locale.getDefault().toString();
  ArrayList<String> postfixes = new ArrayList<String>(4);
  for(;;) {
   postfixes.add(0, "_" + nl + ".properties");
   int i = nl.lastIndexOf('_');
   if (i == -1) break;
   nl = nl.substring(0, i);
  }
  postfixes.add(0, ".properties");
  String root = PreferencePage_LS.class.getName().replace('.', '/');
  ClassLoader loader = PreferencePage_LS.class.getClassLoader();
  Properties properties = null;
  for (String postfix : postfixes) {
   String resource = root + postfix;
   InputStream input = loader != null ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource);
   if (input != null) {
    try {
     // Each file found becomes the top of a chain whose defaults are the files before it, so the
     // narrowest locale wins.
     properties = new Properties(properties);
     properties.load(input);
    }
    catch (IOException e) {
     System.err.println("Error: Unable to load resource bundle: " + resource);
    }
    finally {
     try {
      input.close();
     }
     catch (IOException e) {
      // ignore
     }
    }
   }
  }
  // Empty set when nothing loaded.
  if (properties == null) properties = new Properties();
  ALLOW_ANALYTICS = getLocalizedMessage("ALLOW_ANALYTICS", properties);
 }

 private static final String getLocalizedMessage (String key, Properties properties) {
  return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + PreferencePage_LS.class.getName());
 }
}
