package com.belbelio.eclipse.toolkit.json;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A List containing JSON values. (See {@link JsonMap} for a map similar to a JavaScript object.)
 */
public class JsonArray extends JsonData {

 /**
  * Every element has passed through Json.wrap, and gaps left by an indexed put hold
  * JsonNull.INSTANCE rather than null.
  */
 private ArrayList<Object> mList;

 /**
  * Constructor: Create an empty array.
  */
 public JsonArray () {
  mList = new ArrayList<>();
 }

 /**
  * Get the object at the given index.
  * @param i - the index
  * @returns the value at that index, or <code>null</code> if out-of-bounds.
  */
 public final Object get (int i) {
  // A negative or too-large index returns null instead of throwing, so every typed getter below
  // falls back to its default for it.
  return (i >= 0 && i < size()) ? mList.get(i) : null;
 }

 /**
  * Convert the value at the given position to a string.
  * @param i - the index
  * @returns the string value, or <code>""</code> if <code>null</code>.  Inverse = {@link Json#wrap}.
  */
 public final String getString (int i) {
  Object x = get(i);
  return x == null ? "" : x.toString();
 }

 /**
  * Convert the value at the given position to a boolean.
  * @param i - the index
  * @returns <code>true</code> if the value is <code>true</code> or a string with content "true" (case-insensitive).
  *          <code>false</code> if not <code>true</code>.  Inverse = {@link Json#wrap}.
  */
 public final boolean getBoolean (int i) {
  Object x = get(i);
  // Only Boolean.TRUE or the string "true" in any letter case count as true; a number such as 1
  // gives false.
  return Boolean.TRUE.equals(x) || x instanceof String && Boolean.TRUE.toString().equalsIgnoreCase((String)x);
 }

 /**
  * Convert the value at the given position to a short integer -- if necessary.
  * @param i - the index
  * @returns the number value, or <code>0</code> if not a number or null.  Inverse = {@link Json#wrap}.
  */
 public final short getShort (int i) {
  Object x = get(i);
  try {
   // A value that is neither Number nor String fails the cast, and null fails the parse; both are
   // caught and give 0. A Number is narrowed, so a Long 70000 becomes 4464, while the string
   // "70000" fails to parse and gives 0.
   return x instanceof Number ? ((Number)x).shortValue() : Short.parseShort((String)x);
  } catch (Exception e) {
   return 0;
  }
 }

 /**
  * Convert the value at the given position to an integer -- if necessary.
  * @param i - the index
  * @returns the number value, or <code>0</code> if not a number or null.  Inverse = {@link Json#wrap}.
  */
 public final int getInt (int i) {
  Object x = get(i);
  try {
   // A Double 3.9 truncates to 3, but the string "3.9" does not parse as an int and gives 0.
   return x instanceof Number ? ((Number)x).intValue() : Integer.parseInt((String)x);
  } catch (Exception e) {
   return 0;
  }
 }

 /**
  * Convert the value at the given position to a long integer -- if necessary.
  * @param i - the index
  * @returns the number value, or <code>0</code> if not a number or null.  Inverse = {@link Json#wrap}.
  */
 public final long getLong (int i) {
  Object x = get(i);
  try {
   return x instanceof Number ? ((Number)x).longValue() : Long.parseLong((String)x);
  } catch (Exception e) {
   return 0;
  }
 }

 /**
  * Convert the value at the given position to a floating point number -- if necessary.
  * @param i - the index
  * @returns the number value, or <code>0</code> if not a number or null.  Inverse = {@link Json#wrap}.
  */
 public final float getFloat (int i) {
  Object x = get(i);
  try {
   return x instanceof Number ? ((Number)x).floatValue() : Float.valueOf((String)x).floatValue();
  } catch (Exception e) {
   return 0;
  }
 }

 /**
  * Convert the value at the given position to a double precision value -- if necessary.
  * @param i - the index
  * @returns the number value, or <code>0</code> if not a number or null.  Inverse = {@link Json#wrap}.
  */
 public final double getDouble (int i) {
  Object x = get(i);
  try {
   return x instanceof Number ? ((Number)x).doubleValue() : Double.valueOf((String)x).doubleValue();
  } catch (Exception e) {
   return 0;
  }
 }

 /**
  * Get the object at the given position, converted to an array.
  * @param i - the index
  * @returns the value, if it is a {@link JsonArray}, or an empty array.
  */
 public final JsonArray getArray (int i) {
  Object x = get(i);
  // A missing or mismatched value yields a fresh, detached array, so changes made to it are not
  // stored back here.
  return x instanceof JsonArray ? (JsonArray) x : new JsonArray();
 }

 /**
  * Get the object at the given position, converted to a map.
  * @param i - the index
  * @returns the value, if it is a {@link JsonMap}, or an empty map.
  */
 public final JsonMap getMap (int i) {
  Object x = get(i);
  return x instanceof JsonMap ? (JsonMap) x : new JsonMap();
 }

 /**
  * Get the number of items in the array.
  * @returns the size
  */
 public final int size () {
  return mList.size();
 }

 /**
  * Append a new value (at the end).
  * @param x - the content
  */
 public final void put (Object x) {
  // The stored value is whatever Json.wrap returns, not necessarily the argument itself.
  mList.add(Json.wrap(x));
 }

 /**
  * Append a boolean value (at the end).  Inverse = {@link Json#wrap}.
  * @param x - the new value
  */
 public final void put (boolean x) {
  put(Boolean.valueOf(x));
 }

 /**
  * Append a short value (at the end).  Inverse = {@link Json#wrap}.
  * @param x - the new value
  */
 public final void put (short x) {
  put(Short.valueOf(x));
 }

 /**
  * Append an integer value (at the end).  Inverse = {@link Json#wrap}.
  * @param x - the new value
  */
 public final void put (int x) {
  put(Integer.valueOf(x));
 }

 /**
  * Append a long integer value (at the end).  Inverse = {@link Json#wrap}.
  * @param x - the new value
  */
 public final void put (long x) {
  put(Long.valueOf(x));
 }

 /**
  * Append a floating point value (at the end).  Inverse = {@link Json#wrap}.
  * @param x - the new value
  */
 public final void put (float x) {
  put(Float.valueOf(x));
 }

 /**
  * Append a double precision value (at the end).  Inverse = {@link Json#wrap}.
  * @param x - the new value
  */
 public final void put (double x) {
  put(Double.valueOf(x));
 }

 /**
  * Put an object at the given position -- expanding the array if necessary.
  * @param i - the index
  * @param x - the content
  */
 public final void put (int i, Object x) {
  // A negative index is ignored without error.
  if (i >= 0) {
   x = Json.wrap(x);
   if (i >= size()) {
    // Pads with JsonNull up to the target slot: with size 2 and i = 5, slots 2 to 4 get JsonNull
    // and x lands in slot 5.
    while (i != size()) {
     put(JsonNull.INSTANCE);
    }
    put(x);
   } else {
    mList.set(i,x);
   }
  }
 }

 /**
  * Put a boolean object at the given position -- expanding the array if necessary.  Inverse = {@link Json#wrap}.
  * @param i - the index
  * @param x - the content
  */
 public final void put (int i, boolean x) {
  put(i,Boolean.valueOf(x));
 }

 /**
  * Put a short object at the given position -- expanding the array if necessary.  Inverse = {@link Json#wrap}.
  * @param i - the index
  * @param x - the content
  */
 public final void put (int i, short x) {
  put(i,Short.valueOf(x));
 }

 /**
  * Put an integer object at the given position -- expanding the array if necessary.  Inverse = {@link Json#wrap}.
  * @param i - the index
  * @param x - the content
  */
 public final void put (int i, int x) {
  put(i,Integer.valueOf(x));
 }

 /**
  * Put a long integer object at the given position -- expanding the array if necessary.  Inverse = {@link Json#wrap}.
  * @param i - the index
  * @param x - the content
  */
 public final void put (int i, long x) {
  put(i,Long.valueOf(x));
 }

 /**
  * Put a float object at the given position -- expanding the array if necessary.  Inverse = {@link Json#wrap}.
  * @param i - the index
  * @param x - the content
  */
 public final void put (int i, float x) {
  put(i,Float.valueOf(x));
 }

 /**
  * Put a double object at the given position -- expanding the array if necessary.  Inverse = {@link Json#wrap}.
  * @param i - the index
  * @param x - the content
  */
 public final void put (int i, double x) {
  put(i,Double.valueOf(x));
 }

 public final void appendTo (Appendable appendable) {
  try {
   boolean comma = false;
   int     i, l = size();
   appendable.append('[');
   for (i = 0; i < l; ++i) {
    // The separator goes before every element but the first, so an empty array writes "[]".
    if (comma) {
     appendable.append(',');
    } else {
     comma = true;
    }
    Object  x = mList.get(i);
    // Nested maps and arrays write straight into the same appendable instead of building their own
    // strings.
    if (x instanceof JsonData) {
     ((JsonData)x).appendTo(appendable);
    } else {
     appendable.append(Json.valueToString(x));
    }
   }
   appendable.append(']');
  } catch (IOException e) {
   // The error is logged and passed on, since the appendable may hold partial output; a
   // StringBuilder never causes this.
   ToolkitPlugin.log(e);
   throw new RuntimeException(e);
  }
 }
}
