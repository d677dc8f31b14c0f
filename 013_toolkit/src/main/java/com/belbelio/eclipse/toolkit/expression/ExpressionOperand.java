/*
 * Pairs an operand's text with the unary operator that applies to it, both set by the constructor.
 */
package com.belbelio.eclipse.toolkit.expression;

import com.belbelio.eclipse.toolkit.expression.operator.Operator;

class ExpressionOperand
{
   String mValue;
   Operator mUnaryOperator;

   public ExpressionOperand(String value, Operator unaryOperator)
   {
      mValue = value;
      mUnaryOperator = unaryOperator;
   }
}
