/*
 * Reads the version and banner format strings once, at class initialization, from this class's
 * properties resources, layering locale-specific files over the base file. Keys found nowhere get
 * a warning text naming the key and class, so each field is non-null.
 */
package com.belbelio.eclipse.toolkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class PluginVersion_LS {

 static final String BANNER_FORMAT;
 static final String BUILD_FORMAT;
 static final String DEVELOPMENT;
 static final String UNKNOWN;
 static final String VERSION_FORMAT;

 static {
  // Suffixes are ordered broadest first; a locale such as de_CH gives .properties, _de.properties,
  // _de_CH.properties.
  String nl = Locale.getDefault().toString();
  ArrayList<String> postfixes = new ArrayList<String>(4);
  for(;;) {
   postfixes.add(0, "_" + nl + ".properties");
   int i = nl.lastIndexOf('_');
   if (i == -1) break;
   nl = nl.substring(0, i);
  }
  postfixes.add(0, ".properties");
  String root = PluginVersion_LS.class.getName().replace('.', '/');
  ClassLoader loader = PluginVersion_LS.class.getClassLoader();
  Properties properties = null;
  for (String postfix : postfixes) {
   String resource = root + postfix;
   InputStream input = loader != null ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource);
   if (input != null) {
    try {
     // Wrapping the previous chain as defaults lets the narrowest file answer first and broader
     // files fill gaps.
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
  // No resource found leaves an empty set, so all five fields take their warning text.
  if (properties == null) properties = new Properties();
  BANNER_FORMAT = getLocalizedMessage("BANNER_FORMAT", properties);
  BUILD_FORMAT = getLocalizedMessage("BUILD_FORMAT", properties);
  DEVELOPMENT = getLocalizedMessage("DEVELOPMENT", properties);
  UNKNOWN = getLocalizedMessage("UNKNOWN", properties);
  VERSION_FORMAT = getLocalizedMessage("VERSION_FORMAT", properties);
 }

 private static final String getLocalizedMessage (String key, Properties properties) {
  return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + PluginVersion_LS.class.getName());
 }
}
