/*
 * Groups a function object with its raw argument text and a unary operator. The arguments are kept
 * as an unparsed String, and all three fields are set by the constructor.
 */
package com.belbelio.eclipse.toolkit.expression;

import com.belbelio.eclipse.toolkit.expression.function.ExpressionFunction;
import com.belbelio.eclipse.toolkit.expression.operator.Operator;

class ParsedFunction
{
   ExpressionFunction mFunction;
   String mArguments;
   Operator mUnaryOperator;
   
   ParsedFunction(ExpressionFunction function, String arguments, Operator unaryOperator)
   {
      mFunction = function;
      mArguments = arguments;
      mUnaryOperator = unaryOperator;
   }
}
