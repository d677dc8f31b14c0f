/*
 * Holds the ARM debug configuration of one board: a top-of-memory address, a vector-catch switch,
 * and three grouped sub-objects for stack/heap addresses, per-exception vector catches and
 * semihosting settings. Every setter compares the new value with the stored one and calls
 * board.dataChanged with DataField.ARMCfg only when it differs, so the owning board hears of each
 * real edit once. Beside each value sits a boolean set flag that the setter recomputes on every
 * call and the UnSet method clears. Each group's isSet ORs those flags and the outer isSet
 * combines the groups, so callers can tell which settings were given explicitly.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;

public class ARMConfigImpl implements ARMConfig
{
	/**
	 * Owning board; the non-static inner classes reach it through the enclosing instance to report
	 * changes, so every setter depends on it being non-null.
	 */
	private BoardDataImpl board;
	private String TopMemory;
	/**
	 * Starts true, so validVectorCatch is only raised once the switch is turned off.
	 */
	private boolean VectorCatch = true;
	private StackHeap stackHeap;
	private Vectors vectors;
	private Semihosting semihosting;
	/**
	 * Set flags start false: a freshly built configuration reports nothing as set until a setter
	 * runs.
	 */
	private boolean validTopMemory = false;
	private boolean validVectorCatch = false;

	/**
	 * The three sub-objects are created once here, and the accessors below hand out these same
	 * instances for the object's lifetime.
	 */
	ARMConfigImpl(BoardDataImpl board)
	{
		this.board = board;
		stackHeap = new StackHeapImpl();
		vectors = new VectorsImpl();
		semihosting = new SemihostingImpl();
	}

	@Override
	public String getTopMemory()
	{
		return (Tools.getString(TopMemory));
	}

	@Override
	public void setTopMemory(String memory)
	{
		// The string is normalised before the comparison, so two inputs that Tools.getHexString
		// maps to the same text raise no change event.
		memory = Tools.getHexString(memory);
		if (Tools.isChanged(TopMemory, memory))
		{
			this.TopMemory = memory;
			board.dataChanged(board, DataField.ARMCfg);
		}
		// Recomputed even when nothing changed, so calling the setter again with the same value
		// restores the flag after UnSetTopMemory.
		validTopMemory = Tools.isSolid(TopMemory);
	}

	@Override
	public boolean isSetTopMemory()
	{
		return validTopMemory;
	}
	
	/**
	 * Clears only the flag; the stored address and getTopMemory's result stay as they were, and
	 * the board is not notified.
	 */
	@Override
	public void UnSetTopMemory()
	{
		validTopMemory = false;
	}

	@Override
	public boolean isVectorCatch()
	{
		return VectorCatch;
	}

	@Override
	public void setVectorCatch(boolean vectorCatch)
	{
		if (this.VectorCatch != vectorCatch)
		{
			this.VectorCatch = vectorCatch;
			board.dataChanged(board, DataField.ARMCfg);
		}
		// The flag records a departure from the default true. setVectorCatch(false) on a fresh
		// object fires one ARMCfg change and raises the flag; a second setVectorCatch(false) fires
		// nothing and keeps it raised; setVectorCatch(true) fires again and lowers it.
		validVectorCatch = !VectorCatch;
	}

	@Override
	public boolean isSetVectorCatch()
	{
		return validVectorCatch;
	}
	
	@Override
	public void UnSetVectorCatch()
	{
		validVectorCatch = false;
	}

	/**
	 * Returns the live instance created in the constructor, so edits made through it notify this
	 * object's board.
	 */
	@Override
	public StackHeap StackHeap()
	{
		return stackHeap;
	}

	@Override
	public Vectors Vectors()
	{
		return vectors;
	}

	@Override
	public Semihosting Semihosting()
	{
		return semihosting;
	}

	// private classes

	private class StackHeapImpl implements StackHeap
	{
		/**
		 * Raw address and size strings; the getters pass them through Tools.getString, and the
		 * setters store them after Tools.getHexString.
		 */
		private String Stackbottom;
		private String Stacksize;
		private String Heapbase;
		private String Heapsize;

		@Override
		public String getStackBottom()
		{
			return (Tools.getString(Stackbottom));
		}

		@Override
		public void setStackBottom(String stackbottom)
		{
			stackbottom = Tools.getHexString(stackbottom);
			if (Tools.isChanged(Stackbottom, stackbottom))
			{
				this.Stackbottom = stackbottom;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validStackBottom = Tools.isSolid(stackbottom);
		}

		@Override
		public boolean isSetStackBottom()
		{
			return validStackBottom;
		}
		
		@Override
		public void UnSetStackBottom()
		{
			validStackBottom = false;
		}

		@Override
		public String getStackSize()
		{
			return Tools.getString(Stacksize);
		}

		@Override
		public void setStackSize(String stacksize)
		{
			stacksize = Tools.getHexString(stacksize);
			if (Tools.isChanged(Stacksize, stacksize))
			{
				this.Stacksize = stacksize;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validStackSize = Tools.isSolid(Stacksize);
		}

		@Override
		public boolean isSetStackSize()
		{
			return validStackSize;
		}

		@Override
		public void UnSetStackSize()
		{
			validStackSize = false;
		}

		@Override
		public String getHeapBase()
		{
			return Tools.getString(Heapbase);
		}

		@Override
		public void setHeapBase(String Heapbase)
		{
			Heapbase = Tools.getHexString(Heapbase);
			if (Tools.isChanged(this.Heapbase, Heapbase))
			{
				this.Heapbase = Heapbase;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validHeapBase = Tools.isSolid(this.Heapbase);

		}

		@Override
		public boolean isSetHeapBase()
		{
			return validHeapBase;
		}

		@Override
		public void UnSetHeapBase()
		{
			validHeapBase = false;
		}

		@Override
		public String getHeapSize()
		{
			return Tools.getString(Heapsize);
		}

		@Override
		public void setHeapSize(String Heapsize)
		{
			Heapsize = Tools.getHexString(Heapsize);
			if (Tools.isChanged(this.Heapsize, Heapsize))
			{
				this.Heapsize = Heapsize;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validHeapSize = Tools.isSolid(this.Heapsize);
		}

		@Override
		public boolean isSetHeapSize()
		{
			return validHeapSize;
		}

		@Override
		public void UnSetHeapSize()
		{
			validHeapSize = false;
		}

		/**
		 * True when any of the four set flags is raised; the stored strings themselves are not
		 * consulted here.
		 */
		@Override
		public boolean isSet()
		{
			if (validStackBottom || validStackSize || validHeapBase || validHeapSize)
				return true;
			else
				return false;
		}

		/**
		 * Declared at the end of the class but, like all instance fields, initialised before any
		 * method can run.
		 */
		private boolean validStackBottom = false;
		private boolean validStackSize = false;
		private boolean validHeapBase = false;
		private boolean validHeapSize = false;
	}

	/**
	 * Each field starts at its default catch state, and a value's set flag is raised only while it
	 * differs from that default.
	 */
	private class VectorsImpl implements Vectors
	{
		private boolean Reset = true;
		private boolean Undefined = true;
		private boolean SVC = false;
		private boolean P_Abort = true;
		private boolean D_Abort = true;
		private boolean Address = true;
		private boolean IRQ = false;
		private boolean FIQ = false;
		private boolean Error = true;

		@Override
		public boolean isReset()
		{
			return Reset;
		}

		@Override
		public void setReset(boolean Reset)
		{
			if (this.Reset != Reset)
			{
				this.Reset = Reset;
				board.dataChanged(board, DataField.ARMCfg);
			}
			// Reset defaults to true, so the flag is the inverse of the value; the same holds for
			// Undefined, P_Abort, D_Abort, Address and Error.
			validReset = !this.Reset;
		}

		@Override
		public boolean isSetReset()
		{
			return validReset;
		}

		@Override
		public void UnSetReset()
		{
			validReset = false;
		}

		@Override
		public boolean isUndefined()
		{
			return Undefined;
		}

		@Override
		public void setUndefined(boolean Undefined)
		{
			if (this.Undefined != Undefined)
			{
				this.Undefined = Undefined;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validUndefined = !this.Undefined;
		}

		@Override
		public boolean isSetUndefined()
		{
			return validUndefined;
		}

		@Override
		public void UnSetUndefined()
		{
			validUndefined = false;
		}

		@Override
		public boolean isSVC()
		{
			return SVC;
		}

		@Override
		public void setSVC(boolean SVC)
		{
			if (this.SVC != SVC)
			{
				this.SVC = SVC;
				board.dataChanged(board, DataField.ARMCfg);
			}
			// SVC defaults to false, so here the flag equals the value, as it does for IRQ and
			// FIQ; setSVC(true) raises it and setSVC(false) lowers it.
			validSVC = this.SVC;
		}

		@Override
		public boolean isSetSVC()
		{
			return validSVC;
		}

		@Override
		public void UnSetSVC()
		{
			validSVC = false;
		}

		@Override
		public boolean isP_Abort()
		{
			return P_Abort;
		}

		@Override
		public void setP_Abort(boolean P_Abort)
		{
			if (this.P_Abort != P_Abort)
			{
				this.P_Abort = P_Abort;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validP_Abort = !this.P_Abort;
		}

		@Override
		public boolean isSetP_Abort()
		{
			return validP_Abort;
		}

		@Override
		public void UnSetP_Abort()
		{
			validP_Abort = false;
		}

		@Override
		public boolean isD_Abort()
		{
			return D_Abort;
		}

		@Override
		public void setD_Abort(boolean D_Abort)
		{
			if (this.D_Abort != D_Abort)
			{
				this.D_Abort = D_Abort;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validD_Abort = !this.D_Abort;
		}

		@Override
		public boolean isSetD_Abort()
		{
			return validD_Abort;
		}

		@Override
		public void UnSetD_Abort()
		{
			validD_Abort = false;
		}

		@Override
		public boolean isAddress()
		{
			return Address;
		}

		@Override
		public void setAddress(boolean Address)
		{
			if (this.Address != Address)
			{
				this.Address = Address;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validAddress = !this.Address;
		}

		@Override
		public boolean isSetAddress()
		{
			return validAddress;
		}

		@Override
		public void UnSetAddress()
		{
			validAddress = false;
		}

		@Override
		public boolean isIRQ()
		{
			return IRQ;
		}

		@Override
		public void setIRQ(boolean IRQ)
		{
			if (this.IRQ != IRQ)
			{
				this.IRQ = IRQ;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validIRQ = this.IRQ;
		}

		@Override
		public boolean isSetIRQ()
		{
			return validIRQ;
		}

		@Override
		public void UnSetIRQ()
		{
			validIRQ = false;
		}

		@Override
		public boolean isFIQ()
		{
			return FIQ;
		}

		@Override
		public void setFIQ(boolean FIQ)
		{
			if (this.FIQ != FIQ)
			{
				this.FIQ = FIQ;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validFIQ = this.FIQ;
		}

		@Override
		public boolean isSetFIQ()
		{
			return validFIQ;
		}

		@Override
		public void UnSetFIQ()
		{
			validFIQ = false;
		}

		@Override
		public boolean isError()
		{
			return (Error);
		}

		@Override
		public void setError(boolean Error)
		{
			if (this.Error != Error)
			{
				this.Error = Error;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validError = !this.Error;
		}

		@Override
		public boolean isSetError()
		{
			return validError;
		}

		@Override
		public void UnSetError()
		{
			validError = false;
		}

		/**
		 * Any one of the nine vector flags is enough to make the whole group count as set.
		 */
		@Override
		public boolean isSet()
		{
			if (validReset || validUndefined || validSVC || validP_Abort || validD_Abort || validAddress || validIRQ || validFIQ || validError)
				return true;
			else
				return false;
		}

		private boolean validReset = false;
		private boolean validUndefined = false;
		private boolean validSVC = false;
		private boolean validP_Abort = false;
		private boolean validD_Abort = false;
		private boolean validAddress = false;
		private boolean validIRQ = false;
		private boolean validFIQ = false;
		private boolean validError = false;
	}

	/**
	 * Semihosting settings: an on/off switch plus three strings kept in the same hex-normalised
	 * form as the stack and heap values.
	 */
	private class SemihostingImpl implements Semihosting
	{
		private boolean enabled = true;
		private String vector;
		private String arm_svc_num;
		private String thumb_svc_num;

		@Override
		public boolean isEnabled()
		{
			return this.enabled;
		}

		@Override
		public void setEnabled(boolean enabled)
		{
			if (this.enabled != enabled)
			{
				this.enabled = enabled;
				board.dataChanged(board, DataField.ARMCfg);
			}
			// Enabled defaults to true, so the flag is raised only while semihosting is switched
			// off through this setter.
			validEnabled = !this.enabled;
		}

		@Override
		public boolean isSetEnabled()
		{
			return validEnabled;
		}

		@Override
		public void UnSetEnabled()
		{
			validEnabled = false;
		}

		@Override
		public String getVector()
		{
			return Tools.getString(this.vector);
		}

		/**
		 * Same pattern as the other string setters: normalise, compare, notify on a change, then
		 * recompute the flag from the stored value.
		 */
		@Override
		public void setVector(String vector)
		{
			vector = Tools.getHexString(vector);
			if (Tools.isChanged(this.vector, vector))
			{
				this.vector = vector;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validVector = Tools.isSolid(this.vector);
		}

		@Override
		public boolean isSetVector()
		{
			return validVector;
		}

		@Override
		public void UnSetVector()
		{
			validVector = false;
		}

		@Override
		public String getArm_svc_num()
		{
			return Tools.getString(this.arm_svc_num);
		}

		@Override
		public void setArm_svc_num(String arm_svc_num)
		{
			arm_svc_num = Tools.getHexString(arm_svc_num);
			if (Tools.isChanged(this.arm_svc_num, arm_svc_num))
			{
				this.arm_svc_num = arm_svc_num;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validArm_svc_num = Tools.isSolid(this.arm_svc_num);
		}

		@Override
		public boolean isSetArm_svc_num()
		{
			return validArm_svc_num;
		}

		@Override
		public void UnSetArm_svc_num()
		{
			validArm_svc_num = false;
		}

		@Override
		public String getThumb_svc_num()
		{
			return Tools.getString(thumb_svc_num);
		}

		@Override
		public void setThumb_svc_num(String thumb_svc_num)
		{
			thumb_svc_num = Tools.getHexString(thumb_svc_num);
			if (Tools.isChanged(this.thumb_svc_num, thumb_svc_num))
			{
				this.thumb_svc_num = thumb_svc_num;
				board.dataChanged(board, DataField.ARMCfg);
			}
			validThumb_svc_num = Tools.isSolid(this.thumb_svc_num);
		}

		@Override
		public boolean isSetThumb_svc_num()
		{
			return validThumb_svc_num;
		}

		@Override
		public void UnSetThumb_svc_num()
		{
			validThumb_svc_num = false;
		}

		/**
		 * Covers the switch and the three strings; one raised flag is enough.
		 */
		@Override
		public boolean isSet()
		{
			if (validEnabled || validVector || validArm_svc_num || validThumb_svc_num)
				return true;
			else
				return false;
		}
		
		private boolean validEnabled = false;
		private boolean validVector = false;
		private boolean validArm_svc_num = false;
		private boolean validThumb_svc_num = false;
	}

	@Override
	public boolean isSet()
	{
		// Top memory is judged by Tools.isSolid on its stored string rather than by
		// validTopMemory, so UnSetTopMemory alone does not make this return false. The three
		// groups are judged by their own isSet, and the vector-catch flag is not consulted.
		if (Tools.isSolid(TopMemory) || stackHeap.isSet() || vectors.isSet() || semihosting.isSet())
			return true;
		else
			return false;
	}
}
