package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;

/**
 * Base for items with an offset, size, width and access. offsetValue is the absolute offset: the
 * item's own hex offset plus the offsetValue of the item it is relative to.
 */
abstract class AddressableData extends NamableData implements IMemoryData
{
	// Offset is specified in hex
	private String offset;
	// Size is specified in hex
	private String size;
	private String width;
	private String access;
	// offset as a long
	private long offsetValue;
	// size as a long
	private long sizeValue;
	private IMemoryData RelativeToData;
	// if model has used expressions there for we cascade changes
	private String expression;
	// if expressions are used then we need to work out if we can compute the offset
	private boolean canOffsetCompute = true;
	// if expressions are used then inherited nodes will also use expressions
	private boolean isExpression = false;
	// track the power domain owner for this item. This is only relevant to registers
	// but is defined here so that we don't get runaway checks during the parse phase.
	private PowerDomain refPowerDomain;

	@Override
	public IMemoryData getRelativeToData()
	{
		return RelativeToData;
	}

	/**
	 * Links this item to the one its offset is measured from and recomputes offsetValue. For
	 * example, an offset of 0x10 relative to an item at 0x1000 gives 0x1010. Address and base
	 * errors are reported again on every call, even when nothing changed.
	 */
	@Override
	public void setRelativeToData(IMemoryData relativeToData)
	{
		// We are going to set this as being relative to ourselves, better null instead
		if (relativeToData == this)
			return;
		// See if we have already run this 
		if (RelativeToData != relativeToData)
		{
			RelativeToData = relativeToData;
			// offsetCanCompute is inherited from the target, so an unresolved offset further up
			// marks this item as unresolved too.
			if (relativeToData != null)
			{
				// Check to see if our offset can compute or if our target can
				if (!relativeToData.offsetCanCompute())
					setOffsetCanCompute(false);
				else if (!canOffsetCompute)
					setOffsetCanCompute(true);
			}
			else
			// this item has no relative to (not really accurate but generally true)
			{
				// If the source item has an error in offset then clear it
				if (!offsetCanCompute())
					setOffsetCanCompute(true);
			}
			// changing this contributor can cascade through to anyone including us
			valueChanged(this, null);
		}
		// If we are null and our offset cannot compute then the model must have corrupted
		else if (relativeToData == null)
		{
			if (!offsetCanCompute())
				setOffsetCanCompute(true);
		}
		long temp = Validator.getLongValue(offset != null ? checkDS5Prefix(offset) : offset);
		if (relativeToData != null)
			temp += relativeToData.getOffsetValue();
		// Listeners hear about the offset only when the absolute value actually moves.
		if (offsetValue != temp)
		{
			offsetValue = temp;
			// changing this contributor can cascade through to anyone including us
			valueChanged(this, DataField.Offset);
		}

		// Manage address errors
		reportError("address", Validator.validateAddress(this, offset, size));
		// Manage base errors
		reportError("base", Validator.validateBase(this.getContainer(), this));
	}

	public String getOffset()
	{
		return (Tools.getString(offset));
	}

	public void setOffset(String offset)
	{
		offset = Tools.getHexString(offset);
		if (Tools.isChanged(this.offset, offset))
		{
			changeOffset(offset);
			// changing this contributor can cascade through to anyone including us
			valueChanged(this, DataField.Offset);
		}
		changeOffset(offset);
		reportError("address", Validator.validateAddress(this, offset, size));
	}

	/**
	 * It is possible for users to type the offset into the .svd file with the DS-5 prefix, in order to allow the user to input the offset value that is displayed by DS5,
	 * we have this function which will remove the DS-5 prefix and calculate the value.
	 *
	 * @param offset the offset of the item
	 */
	private void changeOffset(String offset)
	{
		// The raw text is kept as entered, prefix included. Only offsetValue is computed from the
		// stripped form.
		this.offset = offset;
		// Calculate the offset with a tmp value as it is being used and cascaded back to the caller upon
		// errors
		offset = checkDS5Prefix(offset);
		offsetValue = Validator.getLongValue(offset);
		if (RelativeToData != null)
			offsetValue += RelativeToData.getOffsetValue();

	}

	/**
	 * Strips a DS-5 address space prefix, so "apb:0x40" becomes "0X40". Any string containing a
	 * colon comes back upper-cased even when no prefix matched. Strings without a colon are
	 * returned unchanged.
	 */
	private String checkDS5Prefix(String offset)
	{
		// Check if the string is using a prefix with colon contained in it
		if (offset.contains(":"))
		{
			// Make the offset into all capitals so the prefix checks ignore case
			offset = offset.toUpperCase();
			// Hostmem and Programmemory
			if (offset.startsWith("H:") || offset.startsWith("P:"))
			{
				// Skip past 2 character
				offset = offset.substring(2);
			}
			// External memory
			else if (offset.startsWith("XS:") || offset.startsWith("XP:") || offset.startsWith("XH:") || offset.startsWith("XN:"))
			{
				// Skip past 3 characters
				offset = offset.substring(3);
			}
			// APB address space
			else if (offset.startsWith("APB:") || offset.startsWith("AHB:"))
			{
				// Skip past 4 characters
				offset = offset.substring(4);
			}
			else if (offset.startsWith("XAPB:") || offset.startsWith("XAHB:"))
			{
				// Skip past 5 characters
				offset = offset.substring(5);
			}
		}
		return offset;
	}


	public String getSize()
	{
		return (Tools.getString(size));
	}

	public void setSize(String size)
	{
		size = Tools.getHexString(size);
		if (Tools.isChanged(this.size, size))
		{
			this.size = size;
			sizeValue = Validator.getLongValue(size);
			// changing this contributor can cascade through to anyone including us
			valueChanged(this, DataField.Size);
		}
		this.size = size;
		// sizeValue is always derived from the normalised hex text.
		sizeValue = Validator.getLongValue(size);
		reportError("address", Validator.validateAddress(this, offset, size));
	}

	public String getWidth()
	{
		return (Tools.getString(width));
	}

	public void setWidth(String width)
	{
		if (Tools.isChanged(this.width, width))
		{
			this.width = width;
			// changing this contributor can cascade through to anyone including us
			valueChanged(this, null);
		}
	}

	public String getAccess()
	{
		return Tools.getString(access);
	}

	public void setAccess(String access)
	{
		// The stored access is what Tools.getResult returns for IDataConstants.ACCESS with
		// DefaultAccess as the fallback. The change check therefore compares that result, not the
		// raw argument.
		String result = Tools.getResult(IDataConstants.ACCESS, access, IDataConstants.DefaultAccess);
		if (Tools.isChanged(this.access, result))
		{
			this.access = result;
			// changing this contributor can cascade through to anyone including us
			valueChanged(this, DataField.Access);
		}
	}

	@Override
	public long getOffsetValue()
	{
		return offsetValue;
	}

	@Override
	public long getSizeValue()
	{
		return sizeValue;
	}

	// Power domains are only defined for registers and stored in this
	// dataItem as we often perform loop back checks via items 
	// (for example offset check) and we don't want run away loops to start.
	protected void setRefPowerDomain(PowerDomain powerDomain)
	{
		refPowerDomain = powerDomain;
	}



	@Override
	public PowerDomain getRefPowerDomain()
	{
		return refPowerDomain;
	}

	@Override
	public void setIsExpression(boolean isExpression)
	{
		// When toggling between an expression and non expression then we will pass the change
		// to any listeners each way
		if (this.isExpression != isExpression)
		{
			// changing this contributor can cascade through to anyone including us
			valueChanged(this, null);
		}
		// The field is assigned after valueChanged, so listeners reached during the cascade still
		// see the previous flag.
		this.isExpression = isExpression;
	}

	@Override
	public boolean isExpression()
	{
		return isExpression;
	}

	/**
	 * Order matters here. Clearing the relative item can set offsetCanCompute back to true, so it
	 * must come before setOffsetCanCompute(false) below. That call leaves the offset unresolved
	 * until a node computes it.
	 */
	@Override
	public void setExpression(String expression)
	{
		// The means that if we have an expression and a relative to node it requires corcing back to null or it clashes with the loop back check
		if (getRelativeToData() != null)
			setRelativeToData(null);
		// Special case, when we switch from normal to expression we will recascade to force the data to roll through and be fixed up as an expression
		if (getRelativeToData() == null && getExpression() != null && !getExpression().equals(expression))
			valueChanged(this, null);
		// Initialse the offset to cannot compute as it is only proper when a node resolves it
		setOffsetCanCompute(false);
		this.expression = expression;
	}

	@Override
	public String getExpression()
	{
		// Null is reported as an empty string, so callers cannot tell an unset expression from an
		// empty one.
		if (expression != null)
			return expression;
		else
			return "";
	}

	@Override
	public boolean offsetCanCompute()
	{
		return canOffsetCompute;
	}

	@Override
	public void setOffsetCanCompute(boolean canCompute)
	{
		canOffsetCompute = canCompute;

	}
}
