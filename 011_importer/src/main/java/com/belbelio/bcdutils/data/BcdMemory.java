/*
 * Holds the optional attributes of one Memory_block item read from a BCD file: placement, access,
 * sharing, flags, wait states, flash type and a tz world index. Each attribute is a boxed field
 * that is null until its setter runs, and every setter marks the item non-empty. The getters turn
 * null into 0, false or null.
 */
package com.belbelio.bcdutils.data;

/**
 * Memory_block item. Enumerated fields hold the index of their value in the matching
 * IDataConstants table.
 */
public class BcdMemory extends BcdItem {
	private String description;
	/**
	 * start and length are longs, so a block above 0x7FFFFFFF stays positive. Both read as 0 when
	 * absent, so check isSetStart and isSetLength before taking 0 as real.
	 */
	private Long start;
	private Long length;
	private Integer access;
	private Long accessSize;
	private Integer accessRule;
	/**
	 * Each Boolean field has three states: absent, false and true. The getters fold absent into
	 * false, so only isSetInternal and its peers show whether the file named the flag.
	 */
	private Boolean internal;
	private Boolean noSwBkpts;
	private Integer shared;
	private Long sharedId;
	private Boolean volatileMemory;
	private Long waitStates;
	private String flashType;
	private Integer tzWorld;

	public BcdMemory(BcdPosition position, String name) {
		super(position, name);
	}

	public boolean isSetDescription() { return description != null; }
	public String getDescription() { return description; }
	public void setDescription(String v) { description = v; set(); }

	public boolean isSetStart() { return start != null; }
	public long getStart() { return start == null ? 0 : start; }
	public void setStart(long v) { start = v; set(); }

	public boolean isSetLength() { return length != null; }
	public long getLength() { return length == null ? 0 : length; }
	public void setLength(long v) { length = v; set(); }

	public boolean isSetAccess() { return access != null; }
	public int getAccess() { return access == null ? 0 : access; }
	public void setAccess(int v) { access = v; set(); }

	public boolean isSetAccessSize() { return accessSize != null; }
	public long getAccessSize() { return accessSize == null ? 0 : accessSize; }
	public void setAccessSize(long v) { accessSize = v; set(); }

	public boolean isSetAccessRule() { return accessRule != null; }
	public int getAccessRule() { return accessRule == null ? 0 : accessRule; }
	public void setAccessRule(int v) { accessRule = v; set(); }

	public boolean isSetInternal() { return internal != null; }
	/**
	 * Writing internal != null && internal avoids unboxing a null Boolean, which would throw a
	 * NullPointerException.
	 */
	public boolean getInternal() { return internal != null && internal; }
	public void setInternal(boolean v) { internal = v; set(); }

	public boolean isSetNoSwBkpts() { return noSwBkpts != null; }
	public boolean getNoSwBkpts() { return noSwBkpts != null && noSwBkpts; }
	public void setNoSwBkpts(boolean v) { noSwBkpts = v; set(); }

	public boolean isSetShared() { return shared != null; }
	public int getShared() { return shared == null ? 0 : shared; }
	public void setShared(int v) { shared = v; set(); }

	public boolean isSetSharedId() { return sharedId != null; }
	public long getSharedId() { return sharedId == null ? 0 : sharedId; }
	public void setSharedId(long v) { sharedId = v; set(); }

	/**
	 * The flag is stored in volatileMemory because volatile is a Java keyword; its methods keep
	 * the short name.
	 */
	public boolean isSetVolatile() { return volatileMemory != null; }
	public boolean getVolatile() { return volatileMemory != null && volatileMemory; }
	public void setVolatile(boolean v) { volatileMemory = v; set(); }

	public boolean isSetWaitStates() { return waitStates != null; }
	public long getWaitStates() { return waitStates == null ? 0 : waitStates; }
	public void setWaitStates(long v) { waitStates = v; set(); }

	public boolean isSetFlashType() { return flashType != null; }
	public String getFlashType() { return flashType; }
	public void setFlashType(String v) { flashType = v; set(); }

	public boolean isSetTzWorld() { return tzWorld != null; }
	public int getTzWorld() { return tzWorld == null ? 0 : tzWorld; }
	public void setTzWorld(int v) { tzWorld = v; set(); }
}
