/*
 * Contract for a model element that holds an ordered list of child elements, plus its opening and
 * closing text and the line where it ends.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface IBlock extends ICElement {
	ICElement[]  getChildren();
	void addChild(ICElement elem);
	void addChild(int idx, ICElement elem);
	void removeChild(ICElement elem);

	String getStartString();
	void setStartString(String start);
	
	String getEndString();
	void setEndString(String end);
	
	int getEndLine();
	void setEndLine(int lineNo);

	boolean isEmpty();

	int indexOf(ICElement elem);

}
