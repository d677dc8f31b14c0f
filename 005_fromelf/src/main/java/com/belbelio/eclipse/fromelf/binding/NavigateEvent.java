/*
 * Immutable navigation request. When isOffset is true, lines is an absolute byte offset; when
 * false, it is a relative number of lines to scroll.
 */
package com.belbelio.eclipse.fromelf.binding;

public class NavigateEvent
{
  public boolean isOffset()
  {
    return this.isOffset;
  }

  public Number getLines()
  {
    return this.lines;
  }

  private final boolean isOffset;

  private final Number lines;

  public NavigateEvent(final boolean isOffset, final Number lines)
  {
    this.isOffset = isOffset;
    this.lines = lines;
  }

}
