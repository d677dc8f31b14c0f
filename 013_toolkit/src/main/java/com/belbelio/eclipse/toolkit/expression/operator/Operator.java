package com.belbelio.eclipse.toolkit.expression.operator;

/**
 * An operator of an expression, binary or unary.
 */
public abstract class Operator {
}
