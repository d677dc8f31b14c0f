package com.belbelio.bcdutils.data;

/**
 * Register_enum item: names holds the value names, as in "off=0,on=1".
 */
public class BcdEnum extends BcdItem {
	private String names;

	public BcdEnum(BcdPosition position, String name) {
		super(position, name);
	}

	public boolean isSetNames() {
		return names != null;
	}

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
		set();
	}
}
