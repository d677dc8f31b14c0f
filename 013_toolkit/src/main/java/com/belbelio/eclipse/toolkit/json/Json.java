package com.belbelio.eclipse.toolkit.json;

/**
 * Conversions between Java values and JSON values.
 */
public class Json {

 /**
  * Turn a Java value into the value stored in a JSON container: <code>null</code> becomes
  * {@link JsonNull#INSTANCE}; booleans, numbers, strings, maps and arrays are kept; anything else
  * is stored as its string.
  * @param x - the value
  * @returns the JSON value
  */
 public static Object wrap (Object x) {
  if (x == null) {
   return JsonNull.INSTANCE;
  }
  if (x instanceof Boolean || x instanceof Number || x instanceof String || x instanceof JsonData || x instanceof JsonNull) {
   return x;
  }
  return x.toString();
 }

 /**
  * Write a simple JSON value as JSON text.
  * @param x - a value returned by {@link #wrap}
  * @returns the JSON text: strings quoted and escaped, numbers that are not finite as "null"
  */
 public static String valueToString (Object x) {
  if (x == null || x instanceof JsonNull) {
   return "null";
  }
  if (x instanceof Double || x instanceof Float) {
   double d = ((Number)x).doubleValue();
   return Double.isNaN(d) || Double.isInfinite(d) ? "null" : x.toString();
  }
  if (x instanceof Boolean || x instanceof Number || x instanceof JsonData) {
   return x.toString();
  }
  String s = x.toString();
  StringBuilder buffer = new StringBuilder(s.length() + 2);
  buffer.append('"');
  for (int i = 0, l = s.length(); i < l; ++i) {
   char c = s.charAt(i);
   switch (c) {
   case '"':  buffer.append("\\\""); break;
   case '\\': buffer.append("\\\\"); break;
   case '\b': buffer.append("\\b"); break;
   case '\f': buffer.append("\\f"); break;
   case '\n': buffer.append("\\n"); break;
   case '\r': buffer.append("\\r"); break;
   case '\t': buffer.append("\\t"); break;
   default:
    if (c < ' ') {
     buffer.append(String.format("\\u%04x", (int)c));
    } else {
     buffer.append(c);
    }
   }
  }
  buffer.append('"');
  return buffer.toString();
 }
}
