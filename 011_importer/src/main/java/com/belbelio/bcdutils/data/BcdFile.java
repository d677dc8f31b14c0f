package com.belbelio.bcdutils.data;

import com.belbelio.bcdutils.results.BaseReporter;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The boards of one BCD file, in file order, and the reporter its problems go to.
 */
public class BcdFile {
	private BaseReporter reporter;
	private LinkedHashMap<String, BcdBoard> boards = new LinkedHashMap<String, BcdBoard>();

	public BcdFile(BaseReporter reporter) {
		this.reporter = reporter;
	}

	public BaseReporter getReporter() {
		return reporter;
	}

	public Set<BcdBoard> getBcdBoardSet() {
		return new LinkedHashSet<BcdBoard>(boards.values());
	}

	/**
	 * @return the board of that name, made on first use; a repeated section adds to it
	 */
	public BcdBoard getBoard(String name, BcdPosition pos) {
		BcdBoard b = boards.get(name);
		if (b == null) {
			b = new BcdBoard(pos, name);
			boards.put(name, b);
		}
		return b;
	}
}
