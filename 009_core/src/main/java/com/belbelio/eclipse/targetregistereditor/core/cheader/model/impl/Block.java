/*
 * Holds an ordered list of child elements and keeps each child's parent link in step with
 * membership. Adding a child sets its parent to this block, and removing it clears the parent.
 * Start text, end text and the end line describe the block's extent. The string getters pass their
 * fields through Tools.getString, so they return whatever that method makes of an unset value.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;

import java.util.ArrayList;

public class Block extends CElement implements IBlock {
	
	/*===== instance variables ====================================*/
	private ArrayList<ICElement> childList = new ArrayList<ICElement>();
	private String blockStart;
	private String blockEnd;
	private int endLine;

	/*===== override super methods ================================*/
	public void addChild(ICElement child) {
		if (child == null) return;
		// The child is added before the cast below, so a child that is not a CElement stays in the
		// list when that cast throws ClassCastException.
		childList.add(child);
		((CElement) child).setParent(this);
	}

	/**
	 * pos follows ArrayList.add(int, E): it must be between 0 and the current size, or
	 * IndexOutOfBoundsException is thrown before anything changes.
	 */
	public void addChild(int pos, ICElement child) {
		if (child == null) return;
		childList.add(pos, child);
		((CElement) child).setParent(this);
	}

	public ICElement[] getChildren() {
		// Returns a new array, so editing it does not change the block and callers can add or
		// remove children while looping over it.
		return childList.toArray(new ICElement[0]);
	}

	public void removeChild(ICElement child) {
		// The parent is cleared only when the child was found; remove matches with equals and
		// drops only the first match.
		if (childList.remove(child)) {
			((CElement) child).setParent(null);
		}
	}

	public String getEndString() {
		return Tools.getString(blockEnd);
	}

	public String getStartString() {
		return Tools.getString(blockStart);
	}

	public void setEndString(String end) {
		blockEnd = end;
	}

	public void setStartString(String start) {
		blockStart = start;
	}

	public ElementType getElementType() {
		return ElementType.Block;
	}

	public boolean isEmpty() {
		return childList.isEmpty();
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	/**
	 * Empties the list but leaves each removed child's parent link pointing at this block.
	 */
	protected void clear() {
		childList.clear();
	}

	public int indexOf(ICElement et) {
		return childList.indexOf(et);
	}

}
