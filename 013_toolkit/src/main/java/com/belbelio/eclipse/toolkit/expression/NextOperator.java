/*
 * Records an operator together with an int position paired with it by the caller.
 */
package com.belbelio.eclipse.toolkit.expression;

import com.belbelio.eclipse.toolkit.expression.operator.Operator;

class NextOperator
{
   Operator mOperator;
   int mIndex;   
   
   NextOperator(Operator operator, int index)
   {
      mOperator = operator;
      mIndex = index;
   }
   
}
