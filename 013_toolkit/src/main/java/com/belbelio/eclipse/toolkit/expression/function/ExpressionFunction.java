package com.belbelio.eclipse.toolkit.expression.function;

/**
 * A named function that an expression may call.
 */
public abstract class ExpressionFunction {
}
