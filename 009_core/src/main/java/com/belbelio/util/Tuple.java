package com.belbelio.util;

/**
 * A pair of values, read through the public fields ta and tb.
 */
public class Tuple<A, B> {

	public final A ta;
	public final B tb;

	public Tuple(A ta, B tb) {
		this.ta = ta;
		this.tb = tb;
	}
}
