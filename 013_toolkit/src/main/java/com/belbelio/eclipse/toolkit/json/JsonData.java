package com.belbelio.eclipse.toolkit.json;

/**
 * An abstract base-class for JSON map and array objects.
 */
abstract class JsonData {

 /**
  * @returns a JSON-parseable string.
  */
 public final String toString () {
  StringBuilder   buffer = new StringBuilder();
  // Each subclass's appendTo must write complete JSON text, because this is the only path to its
  // string form.
  appendTo(buffer);
  return buffer.toString();
 }

 public abstract void appendTo (Appendable appendable);
}
