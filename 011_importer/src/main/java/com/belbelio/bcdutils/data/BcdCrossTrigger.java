package com.belbelio.bcdutils.data;

/**
 * One Cross_trigger setting, named after its field, such as trig_in_ena.
 */
public class BcdCrossTrigger extends BcdItem {

	public BcdCrossTrigger(BcdPosition position, String name) {
		super(position, name);
	}
}
