package com.belbelio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of pairs; iteration gives them in the order they were added.
 */
public class TupleList<A, B> implements Iterable<Tuple<A, B>> {

	private final List<Tuple<A, B>> list = new ArrayList<Tuple<A, B>>();

	public void add(A a, B b) {
		list.add(new Tuple<A, B>(a, b));
	}

	public Iterator<Tuple<A, B>> iterator() {
		return list.iterator();
	}
}
