/*
 * Holds an operator together with an accompanying unary operator, both package-visible and filled
 * in by the constructor.
 */
package com.belbelio.eclipse.toolkit.expression;

import com.belbelio.eclipse.toolkit.expression.operator.Operator;

class ExpressionOperator
{
   Operator mOperator;
   Operator mUnaryOperator;

   
   ExpressionOperator(Operator operator, Operator unaryOperator)
   {
      mOperator = operator;
      mUnaryOperator = unaryOperator;
   }
   
}
