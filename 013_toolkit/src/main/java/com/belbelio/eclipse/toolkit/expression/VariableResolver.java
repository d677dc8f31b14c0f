/*
 * Callback that maps a variable name to its String value.
 */
package com.belbelio.eclipse.toolkit.expression;

public interface VariableResolver
{
   public String resolveVariable(String variable);
}
