/*
 * Declares the ARM configuration block of a board: top memory and vector catch settings, plus
 * three nested groups for stack and heap, vectors and semihosting, each reached through an
 * accessor named after its type. Every property comes as a getter, a setter, an isSet query and an
 * UnSet method, so "not set" is kept apart from any value, including false for booleans. Memory
 * values and sizes are passed as strings.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface ARMConfig
{
	public String getTopMemory();
	public void setTopMemory(String topMem);
	public boolean isSetTopMemory();
	/**
	 * UnSet methods start with a capital U, unlike the other accessors; implementations must match
	 * this spelling.
	 */
	public void UnSetTopMemory();
	
	public boolean isVectorCatch();
	public void setVectorCatch(boolean vCatch);
	public boolean isSetVectorCatch();
	public void UnSetVectorCatch();
	
	/**
	 * These accessors return the nested group objects; the groups cannot be replaced through this
	 * interface, only their properties changed.
	 */
	public StackHeap StackHeap();
	
	public Vectors Vectors();
	
	public Semihosting Semihosting();
	
	/**
	 * Summary query for the whole block, alongside the per-property isSet methods.
	 */
	public boolean isSet(); 
	public interface StackHeap{
		public String getStackBottom();
		public void setStackBottom(String bot);
		public boolean isSetStackBottom();
		public void UnSetStackBottom();
		
		public String getStackSize();
		public void setStackSize(String size);
		public boolean isSetStackSize();
		public void UnSetStackSize();
		
		public String getHeapBase();
		public void setHeapBase(String base);
		public boolean isSetHeapBase();
		public void UnSetHeapBase();
		
		public String getHeapSize();
		public void setHeapSize(String size);
		public boolean isSetHeapSize();
		public void UnSetHeapSize();
		
		public boolean isSet(); 
	}
	
	/**
	 * The nine vector flags share one four-method pattern, and each can be cleared independently
	 * of the others.
	 */
	public interface Vectors{
		public boolean isReset();
		public void setReset(boolean bool);
		public boolean isSetReset();
		public void UnSetReset();
	
		public boolean isUndefined();
		public void setUndefined(boolean bool);
		public boolean isSetUndefined();
		public void UnSetUndefined();
		
		public boolean isSVC();
		public void setSVC(boolean bool);
		public boolean isSetSVC();
		public void UnSetSVC();
		
		public boolean isP_Abort();
		public void setP_Abort(boolean bool);
		public boolean isSetP_Abort();
		public void UnSetP_Abort();
		
		public boolean isD_Abort();
		public void setD_Abort(boolean bool);
		public boolean isSetD_Abort();
		public void UnSetD_Abort();
		
		public boolean isAddress();
		public void setAddress(boolean bool);
		public boolean isSetAddress();
		public void UnSetAddress();
		
		public boolean isIRQ();
		public void setIRQ(boolean bool);
		public boolean isSetIRQ();
		public void UnSetIRQ();
		
		public boolean isFIQ();
		public void setFIQ(boolean bool);
		public boolean isSetFIQ();
		public void UnSetFIQ();
		
		public boolean isError();
		public void setError(boolean bool);
		public boolean isSetError();
		public void UnSetError();
		
		public boolean isSet(); 
	}

	public interface Semihosting
	{
		public boolean isEnabled();
		public void setEnabled(boolean enable);
		public boolean isSetEnabled();
		public void UnSetEnabled();
		
		/**
		 * Vector and both svc_num values are strings, unlike the boolean enable flag.
		 */
		public String getVector();
		public void setVector(String vector);
		public boolean isSetVector();
		public void UnSetVector();
		
		public String getArm_svc_num();
		public void setArm_svc_num(String svc_num);
		public boolean isSetArm_svc_num();
		public void UnSetArm_svc_num();
		
		public String getThumb_svc_num();
		public void setThumb_svc_num(String svc_num);
		public boolean isSetThumb_svc_num();
		public void UnSetThumb_svc_num();
		
		public boolean isSet();
	}
}
