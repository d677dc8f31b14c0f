package com.belbelio.eclipse.fromelf.binding;

/**
 * Pairs a message with an underlying cause.
 */
public class FromElfException extends Exception
{
  /**
   * Constructor for the FromElf Exception.
   * 
   * @param message
   *          of the exception
   * @param inner
   *          throwable
   */
  public FromElfException(final String message, final Throwable inner)
  {
    super(message, inner);
  }
}
