/*
 * Gives every target data object the shared parts it needs: a per-category error map, a container
 * link, an editable flag, conditional flags and an opaque attached object. Subclasses record
 * problems with reportError, and getErrors lists the most recent one first. Their edits reach the
 * owning container through valueChanged, which does nothing until setContainer has linked one. The
 * list helpers attach and detach containers as elements are added or removed.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is a top base implementation of the interface TargetData. 
 */
abstract class TargetDataImpl implements TargetData{

	/**
	 * Holds at most one error per category; a later report in the same category replaces the
	 * earlier one.
	 */
	private HashMap<String, ErrorType> errMap = new HashMap<String, ErrorType>();
	private IDataContainer container;
	private boolean canModify;
	private String latestErrCategory=null;
	/**
	 * Static, so a single language value is shared by all instances.
	 */
	protected static String currentLang = LangString.getDefaultLanguage();
	private boolean conditional = false;
	private boolean validConditional = false;
	
	private Object externalData;
	
	protected TargetDataImpl(){
	}

	public abstract String getName();
	
	public abstract String getGUIName();
	
	public abstract TargetDataType getDataType();

	/**
	 * Returns null rather than an empty array when there are no errors. Once any category is
	 * cleared, the latest marker is reset, so the order becomes the map's iteration order.
	 */
	public ErrorType[] getErrors() {
		int sz = errMap.size();
		if(sz > 0){
			if(latestErrCategory != null){
				// start with latest error, then, followed by others
				ErrorType[] errs = new ErrorType[sz];
				errs[0] = errMap.get(latestErrCategory);
				int idx = 1;
				for(String s : errMap.keySet()){
					if(s.equals(latestErrCategory) == false){
						errs[idx++] = errMap.get(s);
					}
				}
				return errs;
			}else{
				return errMap.values().toArray(new ErrorType[]{});
			}
		}		
		return null;
	}
	
	public boolean hasError(){
		if(errMap.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Passing a null error clears that category.
	 */
	protected void reportError(String category, ErrorType errType){
		if(errType == null){
			errMap.remove(category);
			latestErrCategory = null;
		}else{
			errMap.put(category, errType);
			latestErrCategory = category;
		}
	}
	
	/**
	 * The base version never matches, so without an override only identical instances are treated
	 * as duplicates by addOrUpdateElement.
	 */
	public boolean equalsTo(TargetDataImpl t){
		return false;
	}
	
	public boolean isEditable() {		
		return canModify;
	}

	void setEditable(boolean b){
		canModify = b; 
	}
	
	/**
	 * add data to the list unless the same or an equal element is already in it.
	 * @param data  
	 * @return true if it is added to the list, false if the same or an equal element already exists.
	 */	
	protected <T extends TargetData> boolean addOrUpdateElement(ArrayList<T> list, T data){		
		// An identical instance leaves the list as it was and returns false. equalsTo is called on
		// the listed element, so its class decides what counts as equal.
		int sz = list.size();
		TargetData o;
		for(int i=0;i<sz;i++){
			o = list.get(i);
			if(o == data){
				list.set(i, data); 
				return false;
			}
			if(o.equalsTo(data)){
				return false;
			}
		}
		list.add(data);
		return true;
	}

	/**
	 * The container is set before the duplicate check, so it is set even when the element is not
	 * added.
	 */
	protected <T extends TargetData> boolean addOrUpdateElement(ArrayList<T> list, T data, IDataContainer container){		
		if(data == null) return false;
		
		setContainer(data,container);
		return addOrUpdateElement(list,data);
	}

	/**
	 * The container is cleared in finally, even when the element was not in the list.
	 */
	protected boolean removeElement(ArrayList<? extends TargetData> list, TargetData data) {
		if(data == null) return false;
		
		try{
			return list.remove(data);			
		}finally{
			setContainer(data, null);
		}
	}

	
	protected void setContainer(TargetData data, IDataContainer container){
		try{
			((TargetDataImpl)data).setContainer(container);
		}catch(Exception e){
			// ignored
		}
	}
	public boolean isConditional() {
		return conditional;
	}

	/**
	 * validConditional latches: once set true, setting conditional back to false does not clear
	 * it.
	 */
	public void setConditional(boolean conditional) {
		this.conditional = conditional;
		if(conditional){
			validConditional = true;
		}
	}

	public boolean isSetConditional() {
		return validConditional;
	}
	
	void setContainer(IDataContainer container){
		this.container = container;
	}
	
	public IDataContainer getContainer(){
		return container;
	}
		
	/**
	 * Changes are dropped when no container is linked.
	 */
	void valueChanged(TargetData data,Object field){
		if(container != null){
			container.dataChanged(data, field);
		}    
	} 		
	public void setExtData(Object data) {
		this.externalData = data;
	}

	public Object getExtData() {
		return this.externalData;
	}
	
}
