/*
 * Single shared instance standing for JSON null, printing as null.
 */
package com.belbelio.eclipse.toolkit.json;

/**
 * Represents JSON's “null.”
 */
public class JsonNull {

 public  static  final   JsonNull    INSTANCE = new JsonNull();

 private JsonNull () {
  // empty
 }

 /**
  * Java null counts as equal too.
  */
 public final boolean equals (Object other) {
  return (other == null || other == this) ? true : false;
 }

 public final String toString () {
  return "null";
 }
}
