package com.belbelio.bcdutils.data;

/**
 * Base of every BCD item: its name and the position of the line that first named it. An item is
 * empty until a name or a field is set.
 */
public abstract class BcdItem {
	public BcdPosition position;
	private String name;
	private boolean empty = true;

	protected BcdItem(BcdPosition position, String name) {
		this.position = position;
		this.name = name;
		if (name != null) {
			set();
		}
	}

	/**
	 * Called by every setter.
	 */
	protected void set() {
		empty = false;
	}

	public boolean isEmpty() {
		return empty;
	}

	public boolean isSetName() {
		return name != null;
	}

	public String getName() {
		return name;
	}
}
