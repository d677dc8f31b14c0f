/*
 * Reads the JSON message strings once, at class initialization, from properties resources beside
 * this class, chaining the base file under each locale file found so narrower locales win. A key
 * found in no file yields a warning text naming the key and class, never null.
 */
package com.belbelio.eclipse.toolkit.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class Json_LS {

 static final String DUPLICATE_KEY;
 static final String EXPECTED_1;
 static final String EXPECTED_2;
 static final String EXPECTED_COLON;
 static final String ILLEGAL_ESCAPE;
 static final String LOCATION;
 static final String MISSING_ARRAY_START;
 static final String MISSING_VALUE;
 static final String MUST_BEGIN_WITH;
 static final String MUST_END_WITH;
 static final String STEPPING_BACKWARD_TWICE_UNSUPPORTED;
 static final String SUBSTRING_OUT_OF_BOUNDS;
 static final String UNTERMINATED_STRING;

 static {
  // Builds suffixes from broadest to narrowest by inserting at the front while trimming the last
  // underscore part: for locale en_US the list becomes .properties, _en.properties,
  // _en_US.properties.
  String nl = Locale.getDefault().toString();
  ArrayList<String> postfixes = new ArrayList<String>(4);
  for(;;) {
   postfixes.add(0, "_" + nl + ".properties");
   int i = nl.lastIndexOf('_');
   if (i == -1) break;
   nl = nl.substring(0, i);
  }
  postfixes.add(0, ".properties");
  // Dots become slashes because class loaders look up resources by path, e.g.
  // com/belbelio/eclipse/toolkit/json/Json_LS.properties.
  String root = Json_LS.class.getName().replace('.', '/');
  ClassLoader loader = Json_LS.class.getClassLoader();
  Properties properties = null;
  for (String postfix : postfixes) {
   String resource = root + postfix;
   // A null loader means bootstrap loading, so the system loader is used.
   InputStream input = loader != null ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource);
   if (input != null) {
    try {
     // Each loaded file wraps the previous chain as defaults, so lookups try the most specific
     // file first and fall back to broader ones.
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
  // With no file found, every field gets its warning text.
  if (properties == null) properties = new Properties();
  DUPLICATE_KEY = getLocalizedMessage("DUPLICATE_KEY", properties);
  EXPECTED_1 = getLocalizedMessage("EXPECTED_1", properties);
  EXPECTED_2 = getLocalizedMessage("EXPECTED_2", properties);
  EXPECTED_COLON = getLocalizedMessage("EXPECTED_COLON", properties);
  ILLEGAL_ESCAPE = getLocalizedMessage("ILLEGAL_ESCAPE", properties);
  LOCATION = getLocalizedMessage("LOCATION", properties);
  MISSING_ARRAY_START = getLocalizedMessage("MISSING_ARRAY_START", properties);
  MISSING_VALUE = getLocalizedMessage("MISSING_VALUE", properties);
  MUST_BEGIN_WITH = getLocalizedMessage("MUST_BEGIN_WITH", properties);
  MUST_END_WITH = getLocalizedMessage("MUST_END_WITH", properties);
  STEPPING_BACKWARD_TWICE_UNSUPPORTED = getLocalizedMessage("STEPPING_BACKWARD_TWICE_UNSUPPORTED", properties);
  SUBSTRING_OUT_OF_BOUNDS = getLocalizedMessage("SUBSTRING_OUT_OF_BOUNDS", properties);
  UNTERMINATED_STRING = getLocalizedMessage("UNTERMINATED_STRING", properties);
 }

 private static final String getLocalizedMessage (String key, Properties properties) {
  return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + Json_LS.class.getName());
 }
}
