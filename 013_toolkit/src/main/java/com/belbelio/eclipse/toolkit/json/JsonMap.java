package com.belbelio.eclipse.toolkit.json;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of names to JSON values, similar to a JavaScript object. (See {@link JsonArray} for a list.)
 */
public class JsonMap extends JsonData {

 private LinkedHashMap<String,Object> mMap;

 /**
  * Constructor: Create an empty map.
  */
 public JsonMap () {
  mMap = new LinkedHashMap<>();
 }

 public final void appendTo (Appendable appendable) {
  try {
   boolean comma = false;
   appendable.append('{');
   for (Map.Entry<String,Object> entry : mMap.entrySet()) {
    if (comma) {
     appendable.append(',');
    } else {
     comma = true;
    }
    appendable.append(Json.valueToString(entry.getKey()));
    appendable.append(':');
    Object x = entry.getValue();
    if (x instanceof JsonData) {
     ((JsonData)x).appendTo(appendable);
    } else {
     appendable.append(Json.valueToString(x));
    }
   }
   appendable.append('}');
  } catch (IOException e) {
   ToolkitPlugin.log(e);
   throw new RuntimeException(e);
  }
 }
}
