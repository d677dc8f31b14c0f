/*
 * Holds one column's settings for the table: id, heading, tooltip, alignment and mandatory flags,
 * auto-size flag, and a width model. The width model falls back to a default until a width is set,
 * and any width set is raised to a minimum.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

public class BigTableColumn implements IBigTableColumn {

	/* Column text. */
	private String mText;

	/* Column tooltip */
	private String mToolTipText;

	/* Default width. */
	private int mDefaultWidth;

	/* Mandatory? */
	private boolean mMandatory = false;

	/* Centered? */
	private boolean mCentered = true;

	/* Column ID. */
	private int mId;

	/* Current user width. */
	private volatile int mWidth = -1;

	/* Minimum width. */
	private int mMinimumWidth = 0;

	/* Sizing */
	private boolean mAutoSizeColumn = false;

	/**
	 * The user width starts at -1, so getWidth returns the default until setWidth is called.
	 * Columns default to centered, not mandatory and not auto-sized.
	 */
	public BigTableColumn(int id, String text, String toolTipText, int defaultWidth, int minimumWidth) {
		mId = id;
		mText = text;
		mToolTipText = toolTipText;
		mDefaultWidth = defaultWidth;
		mMinimumWidth = minimumWidth;
	}

	public void setMinimumWidth(int minimumWidth) {
		// This does not re-clamp a width that was already set. The new minimum applies only from
		// the next setWidth call.
		mMinimumWidth = minimumWidth;
	}

	@Override
	public int getId() {
		return mId;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setToolTipText(String toolTipText) {
		mToolTipText = toolTipText;
	}

	public void setDefaultWidth(int defaultWidth) {
		mDefaultWidth = defaultWidth;
	}

	@Override
	public void setWidth(int width) {
		// Widths below the minimum are raised to it. For example, with a minimum of 20,
		// setWidth(12) stores 20. If the minimum is 0, no width can go negative again, so getWidth
		// keeps the stored width.
		if (width < mMinimumWidth) {
			mWidth = mMinimumWidth;
		} else {
			mWidth = width;
		}
	}

	@Override
	public int getWidth() {
		if (mWidth >= 0)
			return mWidth;
		return mDefaultWidth;
	}

	public void setMandatory(boolean mandatory) {
		mMandatory = mandatory;
	}

	public void setCentered(boolean centered) {
		mCentered = centered;
	}

	@Override
	public String getText() {
		return mText;
	}

	@Override
	public String getToolTipText() {
		return mToolTipText;
	}

	@Override
	public boolean isMandatory() {
		return mMandatory;
	}

	@Override
	public boolean getCentered() {
		return mCentered;
	}

	/**
	 * @param autoSizeColumn the autoSizeColumn to set
	 */
	public void setAutoSizeColumn(boolean autoSizeColumn) {
		this.mAutoSizeColumn = autoSizeColumn;
	}

	/**
	 * @return the autoSizeColumn
	 */
	@Override
	public boolean isAutoSizeColumn() {
		return mAutoSizeColumn;
	}

	@Override
	public String toString() {
		// Reports the default width, not the current one.
		return new StringBuilder(String.valueOf(mId)).append(":: ").append(mText).append("::").append(mToolTipText).append("::w=").append(mDefaultWidth).toString();
	}

}
